package com.bea.workshop.controls.core.model;

import java.util.List;

/**
 * This class represents a Control class' regular(non-ControlMethod) methods.
 * This class has a link back to the ControlInterface and ControlClass that it is
 * associated with.
 * 
 */
public interface IEventSetMethod {
    /**
     * Keys are prefixed with this interface's qualified name, for example
     * com.bea.workshop.controls.core.model.IEventSetMethod.ReturnType, so they stay distinct from
     * the IControlMethod keys that share the same suffixes.
     */
    static final String PROP_ReturnType = IEventSetMethod.class.getName() + ".ReturnType"; //$NON-NLS-1$
    static final String PROP_ParameterTypes = IEventSetMethod.class.getName() + ".ParameterTypes"; //$NON-NLS-1$
    static final String PROP_ParameterNames = IEventSetMethod.class.getName() + ".ParameterNames"; //$NON-NLS-1$
    static final String PROP_ExceptionTypes = IEventSetMethod.class.getName() + ".ExceptionTypes"; //$NON-NLS-1$
    /**
     * Together with the parameter types, the method name is what ControlModelUtil.findMethod uses
     * to find the matching IMethod.
     */
    static final String PROP_MethodName = IEventSetMethod.class.getName() + ".MethodName"; //$NON-NLS-1$
    /**
     * The declaring class is resolved in the model's Java project to find the IMethod. It can be
     * absent when no IType backs the method.
     */
    static final String PROP_DeclaringType = IEventSetMethod.class.getName() + ".DeclaringType"; //$NON-NLS-1$
    
    /**
     * This method will return the Control object associated with the ControlClass
     * and event set interface associated with this EventSetMethod
     * @return A Control object.
     */
    public IControl getControl();
    
    /**
     * This method will return the EventSet interface class associated with
     * this EventSetMethod
     * @return An EventSet interface class associated with this EventSetMethod
     */
    public IEventSet getEventSet();
    
    /**
     * Return the Method return type for this method
     *
     * @return The name of the method return type
     */
    public String getReturnType ();
    
    /**
     * Return a list of the parameter types for this method.
     *
     * @return A List of type names representing the method's
     *  parameter types.
     */
    public List<String> getParameterTypes();
    
    /**
     * Return a list of the parameter names for this method.
     *
     * @return A List of java.lang.String objects representing the method's
     *  parameter names.
     */
    public List<String> getParameterNames();
    
    /**
     * Return a list of the exception types for this method.
     *
     * @return A List of type names representing the method's
     *  exception types.
     */
    public List<String> getExceptionTypes();

    /**
     * Return the name of this method.
     *
     * @return The method name
     */
    public String getMethodName();
    
    /**
     * Return the fully qualified name of the top level class that declares this
     * method. This can be none if there is no corresponding IType for this
     * method.
     */
    public String getDeclaringType();
}
