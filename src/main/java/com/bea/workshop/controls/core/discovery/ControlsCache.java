/*
 * Keeps a single process-wide instance that listens to Java element changes, extension-registry
 * changes, type-hierarchy changes and workspace resource changes, turns each into a ControlsDelta
 * and passes non-empty deltas to registered IControlsListener objects. Controls for a project are
 * gathered by addControlsTo: clones of the lazily loaded contributed controls, then build-path
 * controls from the PackageRootCache, then duplicates collapsed by interface name, then build-path
 * controls matching exclusion patterns dropped. _lock guards the lazily loaded caches and
 * serialises event handling with gathering; the listener list has its own monitor. A registry
 * change for this plugin's "controls" point clears both lazy caches so the next read reloads them.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.controls.core.model.IControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.ITypeHierarchyChangedListener;
import org.eclipse.jdt.core.JavaCore;

/**
 * Stores and manages control information. This class is a singleton.
 * 
 */
public class ControlsCache implements IElementChangedListener, IRegistryChangeListener,
        ITypeHierarchyChangedListener, IResourceChangeListener {

    /**
     * Created eagerly when the class loads, so the constructor's start() registers the platform
     * listeners immediately.
     */
    private static ControlsCache Instance = new ControlsCache();

    private Object _lock = new Object();

    /**
     * Guarded by its own monitor rather than _lock, so adding or removing listeners does not wait
     * for a running delta computation.
     */
    private List<IControlsListener> _listeners = new ArrayList<IControlsListener>(1);

    private Map<String, ControlStructure> _contributedControls = null;
    private Collection<Pattern> _excludedClassPatterns = null;

    private PackageRootCache _packageRootCache = new PackageRootCache();

    private ControlsCache() {
        // Instance fields are initialised before this body, but no listener can be registered yet,
        // so the all-projects delta from this first start reaches nobody.
        start();
    }

    public static ControlsCache getDefault() {
        return Instance;
    }

    public void start() {
        Platform.getExtensionRegistry().addRegistryChangeListener(this);
        JavaCore.addElementChangedListener(this);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
        // After a stop, what the models were built from is gone: have them all rebuilt.
        ControlsDelta controlDelta = new ControlsDelta();
        controlDelta.addAllProjects();
        notifyListeners(controlDelta);
    }

    public void stop() {
        Platform.getExtensionRegistry().removeRegistryChangeListener(this);
        JavaCore.removeElementChangedListener(this);
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        _packageRootCache.dispose();
    }

    public void elementChanged(ElementChangedEvent event) {
        // Listeners are called while this thread holds _lock; Java monitors are reentrant, so a
        // listener that calls addControlsTo on the same thread does not block.
        synchronized (_lock) {
            ControlsDelta controlDelta = new ControlsDelta();
            _packageRootCache.processDelta(event.getDelta(), controlDelta);
            if (!controlDelta.isEmpty()) {
                LoggingService.logDebug(ControlsCorePlugin.getDefault(), "Recorded delta: "
                        + event.getDelta());
            }
            notifyListeners(controlDelta);
        }
    }

    public void typeHierarchyChanged(ITypeHierarchy typeHierarchy) {
        synchronized (_lock) {
            ControlsDelta controlDelta = new ControlsDelta();
            _packageRootCache.processHierarchyChange(typeHierarchy, controlDelta);
            if (!controlDelta.isEmpty()) {
                LoggingService.logDebug(ControlsCorePlugin.getDefault(),
                        "Recorded type hierarchy change: " + typeHierarchy);
            }
            notifyListeners(controlDelta);
        }
    }

    public void registryChanged(IRegistryChangeEvent event) {
        synchronized (_lock) {
            ControlsDelta controlDelta = new ControlsDelta();
            // Only changes to this plugin's "controls" extension point count; deltas for other
            // points leave the delta empty and nothing is sent.
            IExtensionDelta[] deltas = event.getExtensionDeltas(ControlsCorePlugin.getDefault()
                    .getBundle().getSymbolicName(), "controls");
            if (deltas.length > 0) {
                // Any change to the contributed controls affects all projects
                controlDelta.addAllProjects();
                // Dropping both caches makes getContributedControls and getExcludedClassPatterns
                // reload from the extension reader on their next call.
                _contributedControls = null;
                _excludedClassPatterns = null;
            }
            notifyListeners(controlDelta);
        }
    }

    private void notifyListeners(ControlsDelta controlDelta) {
        // Empty deltas stop here, so each handler can call this unconditionally.
        if (controlDelta.isEmpty()) {
            return;
        }
        ControlsChangedEvent event = new ControlsChangedEvent(controlDelta);
        IControlsListener[] listeners;
        synchronized (_listeners) {
            // Dispatching over a snapshot lets a listener add or remove listeners during changed()
            // without a ConcurrentModificationException.
            listeners = _listeners.toArray(new IControlsListener[_listeners.size()]);
        }
        for (IControlsListener listener : listeners) {
            listener.changed(event);
        }
    }

    public void addListener(IControlsListener listener) {
        synchronized (_listeners) {
            _listeners.add(listener);
        }
    }

    public void removeListener(IControlsListener listener) {
        synchronized (_listeners) {
            _listeners.remove(listener);
        }
    }

    final PackageRootCache getPackageRootCache() {
        return _packageRootCache;
    }

    public void addControlsTo(Collection<ControlStructure> result, IJavaProject javaProject,
            IProgressMonitor monitor) throws CoreException {

        // Fetched before taking _lock; a CoreException here leaves the result collection
        // untouched.
        IPackageFragmentRoot[] roots = javaProject.getAllPackageFragmentRoots();

        List<ControlStructure> controls = new ArrayList<ControlStructure>();

        /* Contributed and build-path controls are gathered under one lock */
        synchronized (_lock) {

            // Contributed controls go first, so for a shared interface name collapseControls keeps
            // the contributed entry and drops the build-path one.
            addContributedControlsTo(controls);
            monitor.worked(1);

            addBuildPathControlsTo(controls, roots);
        }
        monitor.worked(1);

        /* Always run collapseControls() before removeExcludedControls() */
        collapseControls(controls);
        monitor.worked(1);
        // Reversing the order changes the result: with a plugin control X and a build-path X
        // matching an exclusion pattern, collapsing first lets plugin X take build-path X's
        // methods; excluding first removes build-path X and plugin X keeps its own.
        removeExcludedControls(controls);
        monitor.worked(1);
        result.addAll(controls);
    }

    private void addContributedControlsTo(Collection<ControlStructure> result) {
        Map<String, ControlStructure> contributed = getContributedControls();
        Iterator<ControlStructure> iter = contributed.values().iterator();
        while (iter.hasNext()) {
            // Clones are handed out, so merging below marks and edits copies and never the cached
            // map.
            result.add(iter.next().clone());
        }
    }

    Map<String, ControlStructure> getContributedControls() {
        synchronized (_lock) {
            if (_contributedControls == null) {
                // A TreeMap keeps the contributed controls in key order, which fixes their order
                // in every result list.
                _contributedControls = new TreeMap<String, ControlStructure>();
                ControlsExtensionReader.addControlsTo(_contributedControls);
            }
            // Callers get a read-only view of the live cache, not a snapshot.
            return Collections.unmodifiableMap(_contributedControls);
        }
    }

    private Collection<Pattern> getExcludedClassPatterns() {
        // Loaded lazily under _lock; registryChanged resets it to null.
        synchronized (_lock) {
            if (_excludedClassPatterns == null) {
                _excludedClassPatterns = new ArrayList<Pattern>();
                ControlsExtensionReader.addExcludedClassPatternsTo(_excludedClassPatterns);
            }
            return _excludedClassPatterns;
        }
    }

    private void addBuildPathControlsTo(Collection<ControlStructure> result,
            IPackageFragmentRoot[] roots) throws CoreException {
        for (IPackageFragmentRoot root : roots) {
            _packageRootCache.addControlsTo(result, root);
        }
    }

    private static void collapseControls(List<ControlStructure> controls) {
        // Maps interface name to the first control seen with it; later ones are duplicates.
        Map<String, ControlStructure> firstControls = new HashMap<String, ControlStructure>();

        Iterator<ControlStructure> iter = controls.iterator();
        while (iter.hasNext()) {
            ControlStructure thisControl = iter.next();
            String thisControlName = thisControl.getInterfaceType();
            ControlStructure firstControl = firstControls.get(thisControlName);
            if (firstControl == null) {
                firstControls.put(thisControlName, thisControl);
            } else { // collapse (combine) with first control...
                iter.remove(); // always remove dups
                // only plugin controls take over the methods and event sets of the duplicate
                if (firstControl.getOrigin() == IControl.ControlOrigin.PLUGIN && !firstControl.hasBeenMerged()) {
                    firstControl.setHasBeenMerged(true);
                    List<ControlMethodStructure> revisedMethods = new ArrayList<ControlMethodStructure>();
                    
                    List<ControlMethodStructure> methodsToAdd = thisControl.getMethods();
                    for (ControlMethodStructure method : methodsToAdd ) {
                        revisedMethods.add(method.clone());
                    }
                    // This replaces rather than appends: the plugin control ends with clones of
                    // the duplicate's methods and event sets only, and the merge flag stops a
                    // third entry from replacing them again.
                    firstControl.setMethods(revisedMethods);

                    List<EventSetStructure> revisedEventSets = new ArrayList<EventSetStructure>();
                    List<EventSetStructure> eventSetsToAdd = thisControl.getEventSets();
                    for (EventSetStructure eventSet : eventSetsToAdd) {
                        revisedEventSets.add(eventSet.clone());
                    }
                    firstControl.setEventSets(revisedEventSets);
                }
            }
        }
    }

    private void removeExcludedControls(List<ControlStructure> controls) {
        Iterator<ControlStructure> iter = controls.iterator();
        while (iter.hasNext()) {
            ControlStructure control = iter.next();
            if (isExcludedControl(control)) {
                iter.remove();
            }
        }
    }

    private boolean isExcludedControl(ControlStructure control) {
        // Plugin-origin controls are never excluded, whatever the patterns say.
        if (control.getOrigin() == IControl.ControlOrigin.PLUGIN) {
            return false;
        }

        String type = control.getInterfaceType();
        Collection<Pattern> classPatterns = getExcludedClassPatterns();
        for (Pattern classPattern : classPatterns) {
            Matcher m = classPattern.matcher(type);
            // matches() needs the whole interface name to fit the pattern; a pattern matching only
            // part of the name does not exclude it.
            if (m.matches()) {
                return true;
            }
        }
        return false;
    }

    public void resourceChanged(IResourceChangeEvent event) {
        synchronized (_lock) {
            // Only POST_CHANGE events update the package root cache, and no controls delta is sent
            // from here.
            if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
                _packageRootCache.processResourceDelta(event.getDelta());
            }
        }
    }

}
