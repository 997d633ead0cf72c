package com.bea.workshop.controls.core.model;

import com.bea.workshop.common.model.IComponentModel;

import java.util.Collection;

import org.eclipse.jdt.core.IJavaProject;

/**
 * ControlManager creates one instance per project and caches it; the artifact is the IJavaProject
 * the model was built for.
 */
public interface IControlModel 
        extends IComponentModel<IJavaProject>
{
    /**
     * Every control that this project's model holds; use getControl or findControlByTypeName to
     * look one up by name.
     */
    Collection<IControl> getControls();
    
    /**
     * Get a ControlBean by name.
     * @param name The fully qualified ControlBean class
     * @return Returns an IControl having the given name or null.
     */
    IControl getControl (String name);
    
    /**
     * Returns the IControl associated with a given Java interface type name.
     * 
     * @param name Fully qualified name of a Java class
     * @return Returns the IControl associated with the given type name.
     */
    IControl findControlByTypeName (String name);
}
