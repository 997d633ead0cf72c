package com.bea.workshop.controls.core.model;

import com.bea.workshop.common.model.IModelObject;

import java.util.List;

/**
 * This class represents the Controls Java interface methods.
 * 
 */
public interface IControlMethod
        extends IModelObject<IControlModel>
{
    /**
     * Each key is this interface's qualified name plus a suffix, for example
     * com.bea.workshop.controls.core.model.IControlMethod.ReturnType, so it never equals the
     * IEventSetMethod key with the same suffix.
     */
    static final String PROP_ReturnType = IControlMethod.class.getName() + ".ReturnType"; //$NON-NLS-1$
    static final String PROP_ParameterTypes = IControlMethod.class.getName() + ".ParameterTypes"; //$NON-NLS-1$
    static final String PROP_ParameterNames = IControlMethod.class.getName() + ".ParameterNames"; //$NON-NLS-1$
    static final String PROP_ExceptionTypes = IControlMethod.class.getName() + ".ExceptionTypes"; //$NON-NLS-1$
    static final String PROP_MethodName = IControlMethod.class.getName() + ".MethodName"; //$NON-NLS-1$
    /**
     * Only control methods carry a callback flag; IEventSetMethod has no matching key.
     */
    static final String PROP_Callback = IControlMethod.class.getName() + ".Callback"; //$NON-NLS-1$
    /**
     * Holds the name of the top-level declaring class, which can be absent when no IType backs the
     * method.
     */
    static final String PROP_DeclaringType = IControlMethod.class.getName() + ".DeclaringType"; //$NON-NLS-1$

    /**
     * This method will return the parent Control for this method.
     * @return An IControl object representing the parent Control
     */
    public IControl getControl ();
    
    /**
     * Return return type for this method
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
     * Return true if this method's parameter types have been resolved.
     *
     * @return boolean True if this method's parameter types have been resolved.
     */
    public boolean areParameterTypesResolved();
    
    
    /**
     * Return a list of the parameter names for this method.
     *
     * @return A List of java.lang.String objects representing the method's
     *  parameter names.
     */
    public List<String> getParameterNames();
    
    /**
     * Return true if this method's exception types have been resolved.
     *
     * @return boolean True if this method's exception types have been resolved.
     */
    public boolean areExceptionTypesResolved();
    
    /**
     * Return a list of the exception types for this method.
     *
     * @return A List of type names representing the method's
     *  exception types.
     */
    public List<String> getExceptionTypes();
    
    /**
     * Returns true if the types have been resolved
     * @return true if the types are resolved
     */
    public boolean areTypesResolved();

    /**
     * Return the name of this method.
     *
     * @return The method name
     */
    public String getMethodName();
    
    /**
     * Return true if this method is a callback method;
     */
    public boolean isCallback();
    
    /**
     * Return the fully qualified name of the top level class that declares this
     * method. This can be none if there is no corresponding IType for this
     * method.
     */
    public String getDeclaringType();
}
