package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.controls.core.ControlsCorePlugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;

/**
 * PackageRootCache is an internal class that manages access to the analyzer 
 * objects that are cached for returning Control objects associated with
 * package roots in the workspace.
 *
 */
public class PackageRootCache {
    
  /**
   * Analyzers are created lazily by addControlsTo. A root with no entry has no cached controls.
   */
  private Map<IPackageFragmentRoot, IPackageFragmentRootAnalyzer> _analyzers;
  /**
   * This is set by processResourceDelta and cleared once a Java project event is handled below.
   * While it is set, any CHANGED project event drops that project's source analyzers.
   */
  private boolean dontIgnoreChangeEvents;
  
  /**
   * Constructs the package root cache.
   * 
   */
  public PackageRootCache() {
    _analyzers = new HashMap<IPackageFragmentRoot, IPackageFragmentRootAnalyzer>();
    dontIgnoreChangeEvents = false;
  }
  
  
  /**
   * Retrieves all of the controls associated with the given package root.
   * If an analyzer is not currently cached for the package root,
   * a new one is created and cached.
   * 
   * @param result 
   * The Collection into which all ControlStructure objects should be inserted.
   * 
   * @param root The IPackageFragmentRoot to analyze.
   * 
   * @throws CoreException if we cannot read the Java model
   * 
   */
  public void addControlsTo(Collection<ControlStructure> result, IPackageFragmentRoot root) throws CoreException {    
    IPackageFragmentRootAnalyzer analyzer = _analyzers.get(root);
    
    if (analyzer == null) {
      analyzer = createAnalyzerFor(root);
      _analyzers.put(root, analyzer);
    }
    
    analyzer.addControlsTo(result);
  }
  
  /**
   * Tells the appropriate analyzer how to update itself based on the
   * given delta.
   * 
   * @param delta 
   * The delta that explains what about the model has changed.
   * 
   * @param controlDelta 
   * Represents a delta relevant to Controls. The delta may be updated with
   * this call.
   * 
   */
  public void processDelta(IJavaElementDelta delta, ControlsDelta controlDelta) {
    IJavaElement element = delta.getElement();
    int kind = delta.getKind();
    int flags = delta.getFlags();
    int elementType = element.getElementType();
    
    if (elementType == IJavaElement.JAVA_PROJECT) {
      // && binds tighter than ||, so a plain CHANGED event counts only while the flag is set.
      // REMOVED, open, close and classpath flags always count. A project event matching none of
      // these falls through and recurses into its children.
      if (kind == IJavaElementDelta.REMOVED
        || kind == IJavaElementDelta.CHANGED && dontIgnoreChangeEvents
        || (flags & IJavaElementDelta.F_CLOSED) != 0
        || (flags & IJavaElementDelta.F_OPENED) != 0
        || (flags & IJavaElementDelta.F_CLASSPATH_CHANGED) != 0) {
        removeSourceAnalyzersFor((IJavaProject) element);
        controlDelta.addAllProjects();
        dontIgnoreChangeEvents = false;
        return;
      }
    } else if (elementType == IJavaElement.PACKAGE_FRAGMENT_ROOT) {
      // No analyzer is created for a new root here. One is built on the next addControlsTo for it.
      if (kind == IJavaElementDelta.ADDED) {
        controlDelta.addAllProjects();
        return;
      } else if (kind == IJavaElementDelta.REMOVED) {
        controlDelta.addAllProjects();
        _analyzers.remove(element);
        return;
      } else if ((flags & IJavaElementDelta.F_ADDED_TO_CLASSPATH) != 0) {
        controlDelta.addAllProjects();
        return;
      } else if ((flags & IJavaElementDelta.F_REMOVED_FROM_CLASSPATH) != 0) {
        controlDelta.addAllProjects();
        return;
      }
      
      // Other root changes go to the cached analyzer. Without one the delta is ignored, since
      // nothing is cached to update.
      processPackageFragmentRootDelta(delta, controlDelta, (IPackageFragmentRoot) element);
      
      return;
    }
    
    // Elements inside a root are routed straight to that root's analyzer instead of walking
    // further.
    IPackageFragmentRoot pkgRoot = (IPackageFragmentRoot) element.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
    
    if (pkgRoot != null) {
      processPackageFragmentRootDelta(delta, controlDelta, pkgRoot);
      return;
    }
    
    // Only elements above the root level, such as the model or a project, reach this recursion.
    IJavaElementDelta[] children = delta.getAffectedChildren();
    
    for (IJavaElementDelta child: children) {
      processDelta(child, controlDelta);
    }
  }
  
  private void processPackageFragmentRootDelta(IJavaElementDelta delta, ControlsDelta controlDelta, IPackageFragmentRoot pkgRoot) {
    IPackageFragmentRootAnalyzer analyzer = _analyzers.get(pkgRoot);
    
    if (analyzer != null) {
      analyzer.processDelta(delta, controlDelta);
    }
  }

  /**
   * Processes an ITypeHierarchy change event.
   * 
   * @param hierarchy The hierarchy that may have changed.
   * 
   * @param controlDelta 
   * Represents a delta relevant to Controls. The delta may be updated with
   * this call.
   * 
   */
  void processHierarchyChange(ITypeHierarchy hierarchy, ControlsDelta controlDelta) {    
    // Analyzers are notified only when the hierarchy check reports a real change. When they are,
    // every cached analyzer is told.
    if (ClassUtil.hierarchyReallyChanged(hierarchy)) {
      for (IPackageFragmentRootAnalyzer analyzer: _analyzers.values()) {
        analyzer.processHierarchyChange(hierarchy, controlDelta);
      }
    }
  }
  
  /**
   * Causes all cached analyzers to refresh their controls to reflect
   * changes implied by the change to <type>.
   * 
   * @param type 
   * the IType that may have changed, which may affect cached Controls.
   * 
   * @param name The qualified name of the IType.
   * 
   * @param controlDelta 
   * Represents a delta relevant to Controls. The delta may be updated with
   * this call.
   * 
   */
  void refreshControlsAffectedBy(IType type, String name, ControlsDelta controlDelta) {
    for (IPackageFragmentRootAnalyzer analyzer: _analyzers.values()) {
      analyzer.refreshControlsAffectedBy(type, name, controlDelta);
    }
  }
  
  /**
   * Removes the analyzers associated with the given IJavaProject.
   * 
   * @param javaProject The IJavaProject whose outdated analyzers should be removed.
   * 
   */
  private void removeSourceAnalyzersFor(IJavaProject javaProject) {
    // An existing project can have its classpath resolved, so only its own source roots are
    // dropped. A removed project cannot, so every analyzer whose root no longer exists is dropped
    // instead.
    if (javaProject.exists()) {
      removeSourceAnalyzersForExisting(javaProject);
    } else {
      removeDeadSourceAnalyzers();
    }
  }
  
  /**
   * Removes the source analyzers for the given IJavaProject existing in the workspace.
   * 
   * @param javaProject 
   * The IJavaProject whose outdated analyzers should be removed.
   * 
   */
  private void removeSourceAnalyzersForExisting(IJavaProject javaProject) {
    IClasspathEntry[] entries;
    
    try {
      // Unresolvable entries are skipped. If resolving fails, nothing is removed.
      entries = javaProject.getResolvedClasspath(true);
    } catch (JavaModelException e) {
      ControlsCorePlugin.log(e);
      return;
    }
    
    for (IClasspathEntry entry: entries) {
      // Only source entries are dropped. Library and archive analyzers stay cached across the
      // project change.
      if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
        IPath path = entry.getPath();
        
        try {
          IPackageFragmentRoot pkgRoot = javaProject
            .findPackageFragmentRoot(path);
          
          if (pkgRoot != null) {
            _analyzers.remove(pkgRoot);
          }
        } catch (JavaModelException e) {
          // A lookup failure for one entry is logged and the remaining entries are still
          // processed.
          ControlsCorePlugin.log(e);
        }
      }
    }
  }
  
  /**
   * Removes the analyzers whose package roots no longer exist.
   */
  private void removeDeadSourceAnalyzers() {
    Iterator<IPackageFragmentRoot> it = _analyzers.keySet().iterator();
    
    while (it.hasNext())
    {
      IPackageFragmentRoot pkgRoot = it.next();
      
      if (!pkgRoot.exists()) {
        // Removing through the iterator keeps the key set iteration valid.
        it.remove();
      }
    }
  }

  /**
   * Creates an Analyzer for the given package root.  
   * 
   * @param pkgRoot The IPackageFragmentRoot for which we need an analyzer.
   * 
   * @return A created IPackageFragmentRootAnalyzer for the given IPackageFragmentRoot.
   * 
   * @throws CoreException if we cannot read the Java model
   * 
   */
  private static IPackageFragmentRootAnalyzer createAnalyzerFor(IPackageFragmentRoot pkgRoot) throws CoreException {
    int kind = pkgRoot.getKind();
    
    // Only archive binary roots get the jar analyzer. Binary folders and source roots get
    // PackageRootAnalyzer.
    if (kind == IPackageFragmentRoot.K_BINARY && pkgRoot.isArchive()) {
      return new JarPackageRootAnalyzer(pkgRoot);
    }
    
    return new PackageRootAnalyzer(pkgRoot);
  }
  
  /**
   * Invalidates all cached package root analyzers, causing them to discard
   * any Control information they were maintaining.
   */
  void dispose() {    
    Iterator<IPackageFragmentRoot> it = _analyzers.keySet().iterator();
    
    while (it.hasNext()) {
      IPackageFragmentRoot pkgRoot = it.next();      
      IPackageFragmentRootAnalyzer analyzer = _analyzers.get(pkgRoot);
      // Each entry is removed before its analyzer is invalidated, so the map is empty when the
      // loop ends.
      it.remove();
      analyzer.invalidateControls();
    }
  }
  
  /**
   * Watches for changes to a project's module manifest or component settings
   * file. When one is found, the next change event on a Java project is
   * handled like a classpath change, so the cached analyzers of that project
   * are dropped and rebuilt.
   * 
   * @param delta 
   * A workspace resource delta that may contain a manifest or component
   * settings change.
   * 
   */
  public void processResourceDelta(IResourceDelta delta) {    
    if (delta.getKind() != IResourceDelta.CHANGED) {
      return;
    }
    
    // Only CHANGED deltas rooted at the workspace root are examined. Each child project is checked
    // for either settings file.
    if (!(delta.getResource() instanceof IWorkspaceRoot)) {
      return;
    }
    
    IResourceDelta[] children = delta.getAffectedChildren();
    
    for (IResourceDelta child: children) {
      if (child.getResource() instanceof IProject) {
        IResourceDelta rd = child.findMember(new Path("WebContent/META-INF/MANIFEST.MF"));
        
        if (rd == null) {
          rd = child.findMember(new Path(".settings/org.eclipse.wst.common.component"));
        }
        
        if (rd != null) {
          // The first project found sets the flag and stops the scan. The flag is cleared only
          // after a project event is handled in processDelta.
          dontIgnoreChangeEvents = true;
          return;
        }
      }
    }
  }
}
