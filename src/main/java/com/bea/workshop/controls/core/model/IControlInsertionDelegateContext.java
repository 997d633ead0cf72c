package com.bea.workshop.controls.core.model;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;

/**
 * Context passed to the control insertion delegate.
 */
public interface IControlInsertionDelegateContext
{
    /**
     * Return the Control that is being inserted.
     */
    public IControl getControl();
    
    /**
     * Return the compilation unit in which the Control
     * is being inserted in.
     */
    public ICompilationUnit getCompilationUnit();
    
    /**
     * Set the name that represents the control to be inserted.
     * 
     * <p>If no names has been set for the control the delegate should 
     * decide on a name to use and set it 
     * 
     * @param controlTypeName The control type name
     */
    public void setControlTypeName(String controlTypeName);

    /**
     * Return the name that represents the control to be inserted.
     */
    public String getControlTypeName();

    /**
     * Set the name that represents the field holding the control instance.
     * 
     * <p>If no name has been set for the field the delegate should set 
     * a default name
     * 
     * @param fieldName The field name
     */
    public void setFieldName(String fieldName);

    /**
     * Return the name that represents the field holding the control instance.
     */
    public String getFieldName();

    /**
     * Return the sibling that the new element should be inserted before.
     * 
     * @return Sibling element or possibly <strong>null</strong> if the
     * element should be appended to the end of the containing part
     */
    public IJavaElement getInsertionElementSibling();
    
    /**
     * Set a sibling element for the new element that is to be added.
     * This is effectively passed to the <tt>createField</tt> and 
     * <tt>createMethod</tt> methods on ICompilationUnit and IType.
     * 
     * @param sibling Element or possibly <strong>null</strong> if there 
     * is no specific sibling
     */
    public void setInsertionElementSibling (IJavaElement sibling);
}
