package com.bea.workshop.controls.core.model;

import org.eclipse.jdt.core.IJavaElement;

/**
 * <p>Allows the control to overwrite the default method of inserting
 * the artifact representing the instance of the control instance in
 * the class.
 * 
 */
public interface IControlInsertionDelegate
{
	/**
	 * <p>Returns an <tt>IJavaElement</tt> representing the artifact
     * to be inserted for representing the control instance.
     * 
	 * @param context Context representing the control and the compilation
     * unit in which the control is being inserted
	 * @return Returns an <tt>IJavaElement</tt> representing 
     * the artifact to be inserted into the class.
	 */
	public IJavaElement insertControl (IControlInsertionDelegateContext context);
}
