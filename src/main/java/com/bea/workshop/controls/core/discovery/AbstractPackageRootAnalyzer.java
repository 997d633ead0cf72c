/*
 * Base class for analyzers of one package fragment root. It lazily computes the controls found in
 * that root, caches them, and keeps the cache current as Java element deltas, type hierarchy
 * changes and type refreshes arrive. Subclasses supply computeControlsTo plus three update hooks
 * that edit the list returned by getControlsForEdit. Each update path copies the list, runs its
 * hook, and marks all projects in the ControlsDelta if the list differs afterwards. Until
 * addControlsTo has filled the cache, every update path returns at once; invalidateControls
 * detaches the cached controls from their hierarchies and drops the cache.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.controls.core.ControlsCorePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;

public abstract class AbstractPackageRootAnalyzer implements IPackageFragmentRootAnalyzer {
    
    private IPackageFragmentRoot _packageRoot;
    /**
     * Null means not computed yet or invalidated; an empty list means computed and no controls
     * were found.
     */
    private List<ControlStructure> _controls;

    protected AbstractPackageRootAnalyzer(IPackageFragmentRoot pkgRoot) {
        _packageRoot = pkgRoot;
        invalidateControls();
    }

    public IPackageFragmentRoot getPackageRoot() {
        return _packageRoot;
    }

    /**
     * Creates an empty list when none exists, which also makes the cache count as computed even
     * though computeControlsTo never ran.
     */
    protected Collection<ControlStructure> getControlsForEdit() {
        if (_controls == null) {
             _controls = new ArrayList<ControlStructure>();
        }
        return _controls;
    }
    
    /**
     * Each control stops hierarchy listening before the list is dropped, so discarded controls no
     * longer react to hierarchy notifications.
     */
    public void invalidateControls() {
        if (_controls != null) {
            for (ControlStructure control : _controls) {
                control.stopListeningToHierarchy();
            }
        _controls = null;
        }
    }

    public void addControlsTo(Collection<ControlStructure> result) throws CoreException {
        // Computed only on the first call; later calls reuse the cached list until
        // invalidateControls. A computation that fails is not cached.
        if (_controls == null) {
            List<ControlStructure> controls = new ArrayList<ControlStructure>();
            computeControlsTo(controls);
            _controls = controls;
        }
        result.addAll(_controls); 
    }

    
    public void processDelta(IJavaElementDelta delta, ControlsDelta controlDelta) {
        if (_controls == null) {
            return;
        }
        try {
            // The copy is needed because hooks edit _controls in place; without it the comparison
            // below would compare the list with itself and never see a change.
            Collection<ControlStructure> oldControls = new ArrayList<ControlStructure>(_controls);                
            applyDelta(delta, controlDelta);
            Collection<ControlStructure> newControls = _controls;
            if (!isSame(oldControls, newControls)) {
                // Any difference marks every project, not only those using this package root.
                controlDelta.addAllProjects();
            }
        } catch (CoreException e) {
            // A failing hook is only logged; no project is marked, even if the hook altered the
            // list before throwing.
            ControlsCorePlugin.log(e);
        }
    }

    public void processHierarchyChange(ITypeHierarchy hierarchy, ControlsDelta controlDelta) {
        if (_controls == null) {
            return;
        }
        try {
            Collection<ControlStructure> oldControls = new ArrayList<ControlStructure>(_controls);                
            applyTypeHierarchyChange(hierarchy);
            Collection<ControlStructure> newControls = _controls;
            if (!isSame(oldControls, newControls)) {
                controlDelta.addAllProjects();
            }
        } catch (CoreException e) {
            ControlsCorePlugin.log(e);
        }
    }

    public void refreshControlsAffectedBy(IType type, String typeName, ControlsDelta controlDelta) {
        // An empty cache also returns early, since no cached control can be affected.
        if (_controls == null || _controls.isEmpty()) {
            return;
        }
        Collection<ControlStructure> oldControls = new ArrayList<ControlStructure>(_controls);                
        refreshControlsAffectedBy(type, typeName);
        Collection<ControlStructure> newControls = _controls;
        if (!isSame(oldControls, newControls)) {
            controlDelta.addAllProjects();
        }
    }

    /**
     * Returns, in list order, the cached controls whose isAffectedByType matches; an empty result
     * when the cache is unset or empty.
     */
    protected Collection<ControlStructure> getControlsAffectedBy(IType type, String typeName) {
        if (_controls == null || _controls.isEmpty()) {
            return Collections.emptyList();
        }
        Collection<ControlStructure> results = new ArrayList<ControlStructure>();
        Collection<ControlStructure> controls = getControlsForEdit();
        for (ControlStructure control : controls) {
            if (control.isAffectedByType(type, typeName)) {
                results.add(control);
            }
        }
        return results;
    }

    /**
     * Order-sensitive equality: the same list object is equal, null against non-null is not, and
     * equal sizes are compared pairwise with equals, so [A, B] against [B, A] counts as a change.
     */
    private static boolean isSame(Collection<ControlStructure> controls1, Collection<ControlStructure> controls2) {
        if (controls1 == controls2) {
            return true;
        }
        if (controls1 == null || controls2 == null) {
            return false;
        }
        if (controls1.size() != controls2.size()) {
            return false;
        }
        Iterator<ControlStructure> iter1 = controls1.iterator();
        Iterator<ControlStructure> iter2 = controls2.iterator();
        while (iter1.hasNext() && iter2.hasNext()) {
            ControlStructure control1 = iter1.next();
            ControlStructure control2 = iter2.next();
            if (!control1.equals(control2)) {
                return false;
            }
        }
        return true;
        
    }

    protected abstract void computeControlsTo(Collection<ControlStructure> controls) throws CoreException;

    protected abstract void applyDelta(IJavaElementDelta delta, ControlsDelta controlDelta) throws CoreException;
    
    protected abstract void applyTypeHierarchyChange(ITypeHierarchy hierarchy) throws CoreException;

    protected abstract void refreshControlsAffectedBy(IType type, String typeName);
}
