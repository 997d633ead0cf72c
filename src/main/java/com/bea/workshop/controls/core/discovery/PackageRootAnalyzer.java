/*
 * Finds controls in a non-archive package root and keeps them current as the Java model changes.
 * computeControlsTo walks the root's packages, compilation units and class files. It hands each
 * unit to a SourceFileAnalyzer, and each class file that has a workspace resource to a
 * PackageClassFileAnalyzer; both add ControlStructure objects to a collection. Later, applyDelta
 * walks element deltas recursively and removes or re-analyzes entries in the superclass's editable
 * collection. After each such edit it asks the shared PackageRootCache to refresh dependent
 * controls in every cached root. Hierarchy changes and type refreshes drop a control and rebuild
 * it from its interface type's source or class file.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.controls.core.ControlsCorePlugin;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;

/**
 * PackageRootAnalyzer is responsible for analyzing a non-archive 
 * IPackageFragmentRoot and returning any Control objects that are defined
 * in it. This class provides only behavior that is specific to the
 * analysis of an IPackageFragmentRoot.
 *
 */
public class PackageRootAnalyzer extends AbstractPackageRootAnalyzer {
  
  /**
   * Constructs a PackageRootAnalyzer that analyzes the contents of the given
   * package root.
   * 
   * @param packageRoot The package root to analyze.
   * 
   */
  public PackageRootAnalyzer(IPackageFragmentRoot packageRoot) {
    super(packageRoot);
  }
  
  /**
   * Implements a method required by the superclass. Delegates to the protected 
   * method analyzePackageRoot() to compute the controls defined in the
   * IPackageFragmentRoot.
   * 
   * @param result 
   * The Collection into which all recognized ControlStructure objects 
   * should be inserted. 
   * 
   * @throws CoreException if the method is unable to read the Java model.
   * 
   */
  @Override
  public void computeControlsTo(Collection<ControlStructure> result) throws CoreException {
    // Unlike the delta methods, this fills the caller's collection rather than the collection
    // returned by getControlsForEdit().
    analyzePackageRoot(result, getPackageRoot());
  }
  
  @Override
  protected void applyDelta(IJavaElementDelta delta, ControlsDelta controlDelta) throws CoreException {
    // Each element-type branch below returns once it has handled its element, so only other
    // element kinds, such as the package root itself, fall through to the recursion into affected
    // children at the end.
    int kind = delta.getKind();
    int flags = delta.getFlags();
    IJavaElement element = delta.getElement();
    int type = element.getElementType();
    
    // A removed package drops every control whose interface's package name equals the package's
    // dotted name. A changed package defers to the deltas of its children.
    if (type == IJavaElement.PACKAGE_FRAGMENT) {
      IPackageFragment pkg = (IPackageFragment) element;
      
      if (kind == IJavaElementDelta.ADDED) {
        analyzePackage(getControlsForEdit(), pkg);
      } else if (kind == IJavaElementDelta.REMOVED) {
        removeControlsInPackage(pkg.getElementName());
      } else if (kind == IJavaElementDelta.CHANGED) {
        applyDeltaChildren(delta, controlDelta);
      }
      
      return;
    }
    
    if (type == IJavaElement.COMPILATION_UNIT) {
      ICompilationUnit unit = (ICompilationUnit) element;
      
      // Working copies are ignored for additions and removals, so opening or discarding an editor
      // buffer neither adds nor drops a control.
      if (kind == IJavaElementDelta.ADDED && !unit.isWorkingCopy()) {
        analyzeCompilationUnit(getControlsForEdit(), unit);
        refreshAffectedControlsInWorkspace(unit, controlDelta);
      } else if (kind == IJavaElementDelta.REMOVED
        && !unit.isWorkingCopy()) {
        removeControl(getQualifiedName(unit));
        refreshAffectedControlsInWorkspace(unit, controlDelta);
      } else if (kind == IJavaElementDelta.CHANGED) {
        // Because && binds tighter than ||, this reads as: F_PRIMARY_RESOURCE set, or F_CONTENT
        // clear with F_CHILDREN set. For example, flags holding F_CHILDREN alone trigger
        // re-analysis, while F_CONTENT plus F_CHILDREN do not.
        if (((flags & IJavaElementDelta.F_PRIMARY_RESOURCE) != 0)
          || ((flags & IJavaElementDelta.F_CONTENT) == 0)
          && ((flags & IJavaElementDelta.F_CHILDREN) != 0)) {
          // The old entry is removed before re-analysis so that a rebuilt control does not sit
          // beside its stale copy.
          removeControl(getQualifiedName(unit));
          analyzeCompilationUnit(getControlsForEdit(), unit);
          refreshAffectedControlsInWorkspace(unit, controlDelta);
        }
      }
      
      return;
    }
    
    // Class files are re-analyzed on every CHANGED delta, with no flag test.
    if (type == IJavaElement.CLASS_FILE) {
      IClassFile classFile = (IClassFile) element;
      
      if (kind == IJavaElementDelta.ADDED) {
        analyzeClassFile(getControlsForEdit(), classFile);
        refreshAffectedControlsInWorkspace(classFile, controlDelta);
      } else if (kind == IJavaElementDelta.REMOVED) {
        removeControl(getQualifiedName(classFile));
        refreshAffectedControlsInWorkspace(classFile, controlDelta);
      } else if (kind == IJavaElementDelta.CHANGED) {
        removeControl(getQualifiedName(classFile));
        analyzeClassFile(getControlsForEdit(), classFile);
        refreshAffectedControlsInWorkspace(classFile, controlDelta);
      }
      
      return;
    }
    applyDeltaChildren(delta, controlDelta);
  }
  
  protected void refreshAffectedControlsInWorkspace(ICompilationUnit icu, ControlsDelta controlDelta) {
    // The refresh is skipped unless the unit's name is a valid compilation unit name, such as
    // Foo.java.
    if (JavaConventions.validateCompilationUnitName(icu.getElementName())
      .isOK()) {
      IType primaryType = icu.findPrimaryType();
      
      // The qualified name is derived from the file and package names, independent of whether
      // findPrimaryType located a type.
      String name = getTypeName(icu);
      refreshAffectedControlsInWorkspace(primaryType, name, controlDelta);
    }
  }
  
  protected void refreshAffectedControlsInWorkspace(IClassFile classFile, ControlsDelta controlDelta) throws JavaModelException {
    IType primaryType = classFile.getType();
    String name = getTypeName(classFile);
    refreshAffectedControlsInWorkspace(primaryType, name, controlDelta);
  }
  
  /**
   * Strips off the file extension and prefixes the names of the enclosing
   * package fragments.
   */
  protected String getTypeName(IJavaElement elt) {
    // Trace: Foo.java inside package fragment com.acme first becomes Foo, then the loop prepends
    // "com.acme.", giving com.acme.Foo. The loop stops at the first parent that is not a package
    // fragment, such as the root. With i > 0, a name whose only dot is at index 0 keeps its full
    // text.
    String name = elt.getElementName();
    int i = name.lastIndexOf('.');
    
    if (i > 0)
      name = name.substring(0, i);
    
    StringBuilder sb = new StringBuilder(name);
    
    IJavaElement parent = elt.getParent();
    
    while (parent != null
      && parent.getElementType() == IJavaElement.PACKAGE_FRAGMENT) {
      sb.insert(0, '.').insert(0, parent.getElementName());
      parent = parent.getParent();
    }
    
    return sb.toString();
  }
  
  protected void applyDeltaChildren(IJavaElementDelta delta, ControlsDelta controlDelta)
    throws CoreException {
    IJavaElementDelta[] children = delta.getAffectedChildren();
    
    for (IJavaElementDelta child: children)
      applyDelta(child, controlDelta);
  }
  
  /**
   * Only the first control with this interface name is removed, because the loop breaks after the
   * match. Hierarchy listening stops so that the discarded control no longer reacts to hierarchy
   * events.
   */
  private void removeControl(String iface) {
    Iterator<ControlStructure> iter = getControlsForEdit().iterator();
    
    while (iter.hasNext()) {
      ControlStructure control = iter.next();
      
      String name = control.getInterfaceType();
      if (name.equals(iface)) {
        iter.remove();
        control.stopListeningToHierarchy();
        break;
      }
    }
  }
  
  private void removeControlsInPackage(String pkgToRemove) {
    Iterator<ControlStructure> iter = getControlsForEdit().iterator();
    
    while (iter.hasNext()) {
      ControlStructure control = iter.next();
      
      String name = control.getInterfaceType();
      String pkg = StringUtil.getPackage(name);
      
      if (ObjectUtil.areEqual(pkg, pkgToRemove)) {
        iter.remove();
        control.stopListeningToHierarchy();
      }
    }
  }
  
  /**
   * Cuts at the first dot, whereas getTypeName cuts at the last one. So Foo.java in com.acme gives
   * com.acme.Foo, and a class in the default package, or with no package ancestor, keeps just the
   * bare name.
   */
  private static String getQualifiedName(IJavaElement element) {
    String name = element.getElementName();
    
    int dotIndex = name.indexOf('.');
    
    if (dotIndex >= 0)
      name = name.substring(0, dotIndex);
    
    IPackageFragment pkg = (IPackageFragment) element
      .getAncestor(IJavaElement.PACKAGE_FRAGMENT);
    
    if (pkg == null)
      return name;
    
    if (pkg.isDefaultPackage())
      return name;
    
    return pkg.getElementName() + '.' + name;
  }
  
  protected void analyzePackageRoot(Collection<ControlStructure> result, IPackageFragmentRoot packageRoot)
    throws CoreException {
    
    // Children are dispatched by element type, and any kind other than these three is ignored.
    IJavaElement[] children = packageRoot.getChildren();
    
    for (IJavaElement child: children) {      
      int elementType = child.getElementType();
      
      if (elementType == IJavaElement.PACKAGE_FRAGMENT) {
        analyzePackage(result, (IPackageFragment) child);
      } else if (elementType == IJavaElement.COMPILATION_UNIT) {
        analyzeCompilationUnit(result, (ICompilationUnit) child);
      } else if (elementType == IJavaElement.CLASS_FILE) {        
        analyzeClassFile(result, (IClassFile) child);
      }
    }
  }

  protected void analyzePackage(Collection<ControlStructure> result, IPackageFragment pkg) throws CoreException {    
    // Source units are analyzed before class files, and both append to the same result collection.
    ICompilationUnit[] units = pkg.getCompilationUnits();
    
    for (ICompilationUnit unit: units) {      
      analyzeCompilationUnit(result, unit);
    }
        
    IClassFile[] classFiles = pkg.getClassFiles();
    
    for (IClassFile classFile: classFiles) {      
      analyzeClassFile(result, classFile);
    }
  }

  protected void analyzeCompilationUnit(Collection <ControlStructure> result, ICompilationUnit unit) {
    SourceFileAnalyzer analyzer = new SourceFileAnalyzer(unit);
    analyzer.addControlsTo(result);
  }

  protected void analyzeClassFile(Collection<ControlStructure> result, IClassFile classFileHandle) throws CoreException {   
    // A class file with no corresponding workspace resource, or with no enclosing package root,
    // contributes no controls.
    IFile file = (IFile) classFileHandle.getCorrespondingResource();
    
    if (file == null) {
      return;
    }
    
    IPackageFragmentRoot packageRoot = (IPackageFragmentRoot) classFileHandle.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
    
    if (packageRoot == null) {
      return;
    }
    
    ClassFileAnalyzer analyzer = new PackageClassFileAnalyzer(packageRoot, file);
    analyzer.addControlsTo(result);
  }
  
  @Override
  public void refreshControlsAffectedBy(IType type, String typeName) {            
    // A CoreException during the refresh is logged rather than thrown, so one failed rebuild does
    // not abort the caller.
    Collection<ControlStructure> results = getControlsAffectedBy(type, typeName);
    
    if (!results.isEmpty()) {
      try {
        refresh(results);
      } catch (CoreException e) {
        ControlsCorePlugin.log(e);
      }
    }
  }
  
  public void refreshAffectedControlsInWorkspace(IType type, String name, ControlsDelta delta) {    
    // The refresh goes through the global cache, so every cached analyzer, this one included,
    // receives refreshControlsAffectedBy with the same delta.
    PackageRootCache rootCache = ControlsCache.getDefault().getPackageRootCache();
    rootCache.refreshControlsAffectedBy(type, name, delta);    
  }

  @Override
  protected void applyTypeHierarchyChange(ITypeHierarchy hierarchy) throws CoreException {    
    // Only the first control whose interface or implementation hierarchy equals the changed
    // hierarchy is refreshed. The loop breaks before refresh runs because refresh removes from and
    // adds to this same collection, which would disturb iteration.
    Collection<ControlStructure> controls = getControlsForEdit();
    ControlStructure affected = null;
    
    for (ControlStructure control: controls) {
      if (ObjectUtil.areEqual(control.getIfaceHierarchy(), hierarchy)
        || ObjectUtil.areEqual(control.getImplHierarchy(), hierarchy)) {
        affected = control;
        break;
      }
    }
    
    if (affected != null) {
      refresh(affected, controls);
    }
  }
  
  private void refresh(Collection<ControlStructure> affected) throws CoreException {
    Collection<ControlStructure> controls = getControlsForEdit();
    
    for (ControlStructure control: affected) {
      // Each affected control is dropped from the editable collection and rebuilt from its
      // interface type.
      refresh(control, controls);
    }
  }

  private void refresh(ControlStructure control, Collection<ControlStructure> controls)
    throws CoreException {    
    // The control is detached and removed before re-analysis, so the rebuilt control replaces it.
    // If the interface type no longer exists, the control is simply dropped.
    control.stopListeningToHierarchy();
    controls.remove(control);
    
    IType ifaceType = control.getIfaceType();
    
    if (ifaceType.exists()) {
      // A binary interface type is rebuilt from its class file and a source type from its
      // compilation unit; a null handle leaves the control removed.
      if (ifaceType.isBinary()) {
        IClassFile ifaceClassFile = ifaceType.getClassFile();
        
        if (ifaceClassFile != null) {          
          analyzeClassFile(controls, ifaceClassFile);
        }
      } else {
        ICompilationUnit ifaceIcu = ifaceType.getCompilationUnit();
        
        if (ifaceIcu != null) {          
          analyzeCompilationUnit(controls, ifaceIcu);
        }
      }
    }
  }
}
