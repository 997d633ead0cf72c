/*
 * Records a single fact, whether a change affects all projects; a new delta is empty until
 * addAllProjects is called.
 */
package com.bea.workshop.controls.core.discovery;

import org.eclipse.jdt.core.IJavaProject;

/**
 * Delta recording whether a change affects all projects.
 * 
 */
public class ControlsDelta implements IControlsDelta {
	private boolean _affectsAllProjects;
	
	public ControlsDelta() {
	    _affectsAllProjects = false;
	}
	
	public boolean isEmpty() {
        return !_affectsAllProjects;
	}

    public void addAllProjects() {
        _affectsAllProjects = true;
    }
	
	/**
	 * The project argument is not consulted: the answer is the same for every project.
	 */
	public boolean affectsProject(IJavaProject javaProject) {
		return !isEmpty();
	}
}
