package com.bea.workshop.controls.core.discovery;

import org.eclipse.jdt.core.IJavaProject;

/**
 * A wrapper for an IJavaElementDelta tree.
 */
public interface IControlsDelta {

    /**
     * Determines whether the delta affects the given project.
     * 
     * @param project
     *        The project in question.
     * @return <code>true</code> if the delta affects the project.
     */
    public boolean affectsProject(IJavaProject project);
}
