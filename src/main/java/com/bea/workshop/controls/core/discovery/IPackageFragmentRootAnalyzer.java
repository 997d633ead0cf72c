package com.bea.workshop.controls.core.discovery;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;

/**
 * An analyzer for a package fragment root.
 */
public interface IPackageFragmentRootAnalyzer {

    /**
     * Computes the controls in the IPackageFragmentRoot for this analyzer.
     * 
     * @param result
     *        Location in which to put the controls.
     * 
     * @throws CoreException
     */
    public void addControlsTo(Collection<ControlStructure> result) throws CoreException;

    /**
     * Applies a delta to the IPackageFragmentRoot.
     * 
     * @param delta
     *        The delta.
     * @param controlDelta
     *        A place at which to record changes in the controls.
     */
    public void processDelta(IJavaElementDelta delta, ControlsDelta controlDelta);

    /**
     * Process a type hierarchy change.
     * 
     * @param hierarchy
     *        The changed hierarchy.
     * @param controlDelta
     *        A location in which to record deltas.
     */
    public void processHierarchyChange(ITypeHierarchy hierarchy, ControlsDelta controlDelta);

    /**
     * Invalidates all of the controls in the package fragment root.
     */
    public void invalidateControls();

    /**
     * Handles the possibility that the specified control class might have a dependency on this control.
     * 
     * @param controlClass
     *        The <code>IType</code> for the control class, can be <code>null</code>.
     * @param fqcn
     *        The fully qualified class name for the control class.
     * @param controlDelta
     *        The edit to update with changes.
     */
    public void refreshControlsAffectedBy(IType controlClass, String fqcn, ControlsDelta controlDelta);
}
