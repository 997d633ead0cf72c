/*
 * Carries state between the inserting code and an insertion delegate: the control and compilation
 * unit are fixed at construction, while the type name, field name and insertion sibling start null
 * and are filled through setters by the caller or the delegate. A null sibling means the new
 * element is appended at the end. Getters return whatever was last set, with no checks.
 */
package com.bea.workshop.controls.core.model;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;

public class DefaultControlInsertionDelegateContext
        implements IControlInsertionDelegateContext
{
    private IControl _control;
    private ICompilationUnit _icu;
    private String _controlTypeName;
    private String _fieldName;
    private IJavaElement _sibling;
    
    /**
     * The null checks are assertions, active only when the JVM enables them; otherwise null is
     * stored as given.
     */
    public DefaultControlInsertionDelegateContext (IControl control, ICompilationUnit icu)
    {
        assert (control != null) : "Control was null."; //$NON-NLS-1$
        assert (icu != null) : "Compilation unit was null."; //$NON-NLS-1$
        _control = control;        
        _icu = icu;
    }
    
    public IControl getControl ()
    {
        return _control;
    }

    public ICompilationUnit getCompilationUnit ()
    {
        return _icu;
    }

    public void setControlTypeName (String controlTypeName)
    {
        _controlTypeName = controlTypeName;
    }

    public String getControlTypeName ()
    {
        return _controlTypeName;
    }

    public void setFieldName (String fieldName)
    {
        _fieldName = fieldName;
    }

    public String getFieldName ()
    {
        return _fieldName;
    }
    
    public void setInsertionElementSibling (IJavaElement sibling)
    {
        _sibling = sibling;
    }
    
    public IJavaElement getInsertionElementSibling ()
    {
        return _sibling;
    }
}
