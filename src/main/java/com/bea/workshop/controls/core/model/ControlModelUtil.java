package com.bea.workshop.controls.core.model;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;

import java.util.List;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

public class ControlModelUtil {
    /**
     * Find an IMethod given an IControlMethod.
     * @param controlMethod the control method to look up
     * @param controlType the type to search in
     * @return IMethod object. Could be null if not found.
     */
    public static IMethod findMethod (IControlMethod controlMethod, IType controlType) {
        // Now try to find the ControlMethod in the Java Element Tree
        List<String> ctrlMethParamTypes = controlMethod.getParameterTypes();
        // The match uses the method name together with the parameter type names; the result is
        // null when the type has no such method.
        return ReaderUtil.findMethod(controlType, controlMethod.getMethodName(), ctrlMethParamTypes);
    }
    /**
     * Find an IMethod given an IEventSetMethod.
     * @param eventSetMethod the event set method to look up
     * @return IMethod object. Could be null if not found.
     */
    public static IMethod findMethod (IEventSetMethod eventSetMethod) {
        IControl control = eventSetMethod.getControl();
        String typeName = eventSetMethod.getDeclaringType();
        IType controlType = ClassUtil.getType(typeName,
                control.getModel().getArtifact().getProject());
        List<String> paramTypes = eventSetMethod.getParameterTypes();
        // The declaring type is looked up in the Java project that owns the control's model.
        return ReaderUtil.findMethod(controlType, eventSetMethod.getMethodName(), paramTypes);
    }
}
