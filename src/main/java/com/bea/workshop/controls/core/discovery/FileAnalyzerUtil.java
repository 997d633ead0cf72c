/*
 * Static helpers that control discovery uses to walk Java types through the JDT model. For a given
 * type, createAnalyzerFor picks a file analyzer by where the type lives: a source folder, a
 * workspace class folder or an archive. Other helpers use those analyzers to gather methods and
 * event sets from super interfaces and event-set methods from supertypes, and take icon paths from
 * contributed controls held by ControlsCache. The rest derive implementation class names and
 * types, test a hierarchy for the Beehive Extensible interface, drop repeated event-set method
 * names and build display labels.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.common.util.SingleValueReference;
import com.bea.workshop.common.util.jdt.ClassUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.PlatformUI;

public class FileAnalyzerUtil {

    private FileAnalyzerUtil() {
        // Nothing.
    }

    private final static String EXTENSIBLE_INTERFACE = "org.apache.beehive.controls.api.bean.Extensible";

    public final static String DEFAULT_IMPL_SUFFIX = "Impl";

    /**
     * Every super interface in the hierarchy, indirect ones included, that has an analyzer adds
     * its local methods and event sets. While iconPath is still null, each super interface whose
     * name matches a contributed control copies that control's icon path. The first non-null path
     * found therefore sticks.
     */
    public static void addSuperStuffTo(Collection<ControlMethodStructure> result, Collection<EventSetStructure> eventSetResult,
            SingleValueReference<String> iconPath, IType primaryType, ITypeHierarchy hierarchy) throws JavaModelException {
        final Collection<ControlStructure> controls = new ArrayList<ControlStructure>();
        final Map<String, ControlStructure> contributedControls = ControlsCache.getDefault().getContributedControls();

        final IType[] superInterfaces = hierarchy.getAllSuperInterfaces(primaryType);
        for (IType superInterface : superInterfaces) {
            final IFileAnalyzer analyzer = createAnalyzerFor(superInterface);
            if (analyzer != null) {
                analyzer.addLocalStuffTo(result, eventSetResult);
            }

            // Inherit the icon of a contributed super interface if none is set yet.
            if (iconPath.get() == null) {
                final ControlStructure superIface = contributedControls.get(superInterface.getFullyQualifiedName());
                if (superIface != null) {
                    iconPath.set(superIface.getIconPath());
                }
            }
        }

        for (ControlStructure control : controls) {
            result.addAll(control.getMethods());
        }
    }

    /**
     * A null name gives null without touching the project. Otherwise the name passes through
     * ClassUtil's stripping helpers before the lookup in the project.
     */
    public static IType getImplType(String implClassName, IProject project) {
        if (implClassName == null) {
            return null;
        }

        implClassName = ClassUtil.stripTypeParameters(ClassUtil.stripArrayDimensions(implClassName));
        return ClassUtil.safeGetType(implClassName, project);
    }

    public static boolean isExtensible(ITypeHierarchy implHierarchy, IProject project) {
        assert implHierarchy != null;
        assert project != null;

        // When no Extensible type is found for the project, the answer is false rather than an
        // error.
        final IType extensibleType = ClassUtil.getType(EXTENSIBLE_INTERFACE, project);
        if (extensibleType == null) {
            return false;
        }

        return implHierarchy.contains(extensibleType);
    }

    /**
     * Appends the suffix, so "com.x.Timer" gives "com.x.TimerImpl".
     */
    public static String getDefaultImplClassName(String interfaceName) {
        assert interfaceName != null;
        return interfaceName + DEFAULT_IMPL_SUFFIX;
    }

    /**
     * Builds a fresh supertype hierarchy, then adds methods only from super interfaces whose
     * analyzer reports the Beehive EventSet annotation. Super interfaces with no analyzer are
     * skipped.
     */
    public static void addSuperEventSetMethods(Collection<ControlMethodStructure> result, IType eventSetType) throws JavaModelException {
        final ITypeHierarchy hierarchy = eventSetType.newSupertypeHierarchy(new NullProgressMonitor());

        final IType[] superInterfaces = hierarchy.getAllSuperInterfaces(eventSetType);
        for (IType superInterface : superInterfaces) {
            final IFileAnalyzer analyzer = createAnalyzerFor(superInterface);
            if ((analyzer != null && analyzer.hasAnnotation("org.apache.beehive.controls.api.events.EventSet"))) {
                analyzer.addMethodsTo(result);
            }
        }
    }

    /**
     * Removes methods in place, so each list must support Iterator.remove. Across all sets in list
     * order, the first method of a given name for each declaring type is kept and later ones are
     * removed, even across different sets. Only names are compared, so overloads collapse too. For
     * example, sets A [T.onX, T.onY] and B [T.onX] leave B empty.
     */
    public static void filterRedundantEventSetMethods(List<EventSetStructure> eventSets) {
        Map<String, List<String>> foundMethods = new HashMap<String, List<String>>();
        for (EventSetStructure struct : eventSets) {
            List<ControlMethodStructure> methodList = struct.getMethods();
            if (methodList != null) {
                Iterator<ControlMethodStructure> methods = methodList.iterator();
                while (methods.hasNext()) {
                    ControlMethodStructure method = methods.next();
                    String type = method.getDeclaringType();
                    List<String> methodsInType = foundMethods.get(type);
                    if (methodsInType == null) {
                        methodsInType = new ArrayList<String>();
                        foundMethods.put(type, methodsInType);
                    }

                    if (methodsInType.contains(method.getMethodName())) {
                        methods.remove();
                    } else {
                        methodsInType.add(method.getMethodName());
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null type, a type with no package fragment root, or a type with no
     * backing file the chosen analyzer can read.
     */
    private static IFileAnalyzer createAnalyzerFor(IType type) throws JavaModelException {
        if (type == null) {
            return null;
        }

        final IPackageFragmentRoot pkgRoot = (IPackageFragmentRoot) type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
        if (pkgRoot == null) {
            return null;
        }

        final int kind = pkgRoot.getKind();
        if (kind == IPackageFragmentRoot.K_SOURCE) {
            final ICompilationUnit unit = type.getCompilationUnit();
            if (unit == null) {
                return null;
            }

            return new SourceFileAnalyzer(type.getCompilationUnit(), type.getElementName());
        } else if (!pkgRoot.isArchive()) {
            final IClassFile classFile = type.getClassFile();
            if (classFile == null)
                return null;
            final IResource resource = classFile.getCorrespondingResource();
            boolean ok = resource != null && resource.getType() == IResource.FILE;
            if (!ok) {
                return null;
            }
            return new PackageClassFileAnalyzer(pkgRoot, (IFile) resource);
        } else {
            // Archives inside the workspace are resolved through the raw location of their resource.
            IPath location = pkgRoot.getPath();
            if (location == null) {
                return null;
            }

            // A workspace archive's getPath is relative to the workspace, so the raw file-system
            // location of its resource is used instead. External archives keep getPath.
            if (!pkgRoot.isExternal()) {
                location = pkgRoot.getResource().getRawLocation();
            }

            // getFullyQualifiedName joins member types with '$', so "a.b.Outer$Inner" becomes the
            // entry "a/b/Outer$Inner.class".
            final String entryName = type.getFullyQualifiedName().replace('.', '/') + ".class";
            return new JarClassFileAnalyzer(pkgRoot, location.toOSString(), entryName);
        }
    }

    public static String createLabel(final IType type) {
        // When no workbench is running, the label falls back to the plain fully qualified name.
        if (!PlatformUI.isWorkbenchRunning()) {
            return type.getFullyQualifiedName();
        }
        final ILabelProvider labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT
                | JavaElementLabelProvider.SHOW_POST_QUALIFIED);

        // The label provider is created per call and disposed in finally, even when getText
        // throws.
        try {
            return labelProvider.getText(type);
        } finally {
            labelProvider.dispose();
        }
    }
}
