/*
 * Finds controls inside one jar on a class path. A control bean is named by a manifest section, in
 * the jar manifest or in a ".class.manifest" entry, whose Beehive-Control attribute is "true". For
 * each such name ending in "Bean.class", the matching interface class is read with a
 * JarClassFileAnalyzer. Changes are handled coarsely: archive content changes, hierarchy changes
 * that touch a cached control, and dependency changes all invalidate every control of the root
 * instead of updating single ones.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.controls.core.ControlsCorePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;

public class JarPackageRootAnalyzer extends AbstractPackageRootAnalyzer {

    private final static String CLASS_SUFFIX = ".class";

    private final static String BEAN_CLASS_TAIL = "Bean" + CLASS_SUFFIX;
    private final static int BEAN_CLASS_TAIL_LENGTH = BEAN_CLASS_TAIL.length();
    /**
     * The upper-case copies let suffix checks ignore case, so "TimerBean.CLASS" still matches.
     */
    private final static String BEAN_CLASS_TAIL_UPPER = BEAN_CLASS_TAIL.toUpperCase();

    private final static String BEAN_CLASS_MANIFEST_TAIL = BEAN_CLASS_TAIL + ".manifest";
    private final static String BEAN_CLASS_MANIFEST_TAIL_UPPER = BEAN_CLASS_MANIFEST_TAIL.toUpperCase();

    /**
     * @param pkgRoot
     *        Not null.
     */
    public JarPackageRootAnalyzer(IPackageFragmentRoot pkgRoot) {
        super(pkgRoot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void computeControlsTo(Collection<ControlStructure> result) throws CoreException {
        try {
            final IPackageFragmentRoot pkgRoot = getPackageRoot();
            // Workspace jars are opened through their resource's file-system location and external
            // ones through their own path. A null location yields no controls.
            final IPath path = pkgRoot.isExternal() ? pkgRoot.getPath() : pkgRoot.getResource().getLocation();
            if (path == null) {
                return;
            }

            final JarFile jarFile = new JarFile(path.toFile());
            try {
                analyzeJarFile(result, getPackageRoot(), jarFile);
            } finally {
                // The jar is closed even when analysis throws. An IOException is logged, and
                // result keeps whatever was added before it.
                jarFile.close();
            }
        } catch (IOException e) {
            ControlsCorePlugin.log(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyDelta(IJavaElementDelta delta, ControlsDelta controlDelta) {
        // Only a change to the archive's content matters here. Other delta flags leave cached
        // controls as they are.
        if ((delta.getFlags() & IJavaElementDelta.F_ARCHIVE_CONTENT_CHANGED) != 0) {
            invalidateControls();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyTypeHierarchyChange(ITypeHierarchy hierarchy) throws CoreException {
        final Collection<ControlStructure> controls = getControlsForEdit();

        boolean affected = false;
        // One control whose interface or implementation hierarchy equals the changed hierarchy is
        // enough to invalidate all controls of the root.
        for (ControlStructure control : controls) {
            if (ObjectUtil.areEqual(control.getIfaceHierarchy(), hierarchy)
                    || ObjectUtil.areEqual(control.getImplHierarchy(), hierarchy)) {
                affected = true;
                break;
            }
        }

        if (affected) {
            invalidateControls();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshControlsAffectedBy(IType type, String fqcn) {
        final Collection<ControlStructure> results = getControlsAffectedBy(type, fqcn);

        if (!results.isEmpty()) {
            invalidateControls();
        }
    }

    private static void analyzeJarFile(Collection<ControlStructure> result, IPackageFragmentRoot packageRoot, JarFile jarFile)
            throws IOException {
        // A set holds the names, so a bean listed both in the jar manifest and in a
        // ".class.manifest" entry is analyzed once.
        final Collection<String> controlBeanNames = new HashSet<String>();

        // Add control bean names from the jar manifest.
        analyzeManifest(controlBeanNames, jarFile.getManifest());

        // Look for .class.manifest files.
        analyzeEntries(controlBeanNames, jarFile);

        // Analyze the control interface class of each control bean.
        for (String controlBeanName : controlBeanNames) {
            analyzeClassFile(result, packageRoot, jarFile.getName(), controlBeanName);
        }
    }

    private static void analyzeClassFile(Collection<ControlStructure> result, IPackageFragmentRoot packageRoot, String jarFileName,
            String controlBeanName) {
        if (!controlBeanName.toUpperCase().endsWith(BEAN_CLASS_TAIL_UPPER)) {
            return;
        }
        // "Bean.class" is 10 characters, so "com/x/TimerBean.class" becomes "com/x/Timer" plus
        // ".class", giving "com/x/Timer.class". Names without that tail are skipped.
        final String controlInterfaceName = controlBeanName.substring(0, controlBeanName.length() - BEAN_CLASS_TAIL_LENGTH)
                + CLASS_SUFFIX;

        final ClassFileAnalyzer analyzer = new JarClassFileAnalyzer(packageRoot, jarFileName, controlInterfaceName);
        analyzer.addControlsTo(result);
    }

    private static void analyzeManifest(Collection<String> controlBeanNames, Manifest mf) {
        if (mf == null) {
            return;
        }

        // Only the named per-entry sections are scanned, not the main attributes. A section's name
        // is taken as the bean's entry name, and "true" is matched ignoring case.
        final Set<Map.Entry<String, Attributes>> entries = mf.getEntries().entrySet();
        for (Map.Entry<String, Attributes> entry : entries) {
            final Attributes attrs = entry.getValue();
            final String controlValue = attrs.getValue("Beehive-Control");
            if (controlValue != null && controlValue.equalsIgnoreCase("true")) {
                controlBeanNames.add(entry.getKey());
            }
        }
    }

    private static void analyzeEntries(Collection<String> controlBeanNames, JarFile jarFile) throws IOException {
        final Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            final JarEntry entry = entries.nextElement();
            // Each matching entry is parsed as a separate manifest, and its stream is closed even
            // if parsing fails.
            if (entry.getName().toUpperCase().endsWith(BEAN_CLASS_MANIFEST_TAIL_UPPER)) {
                final InputStream stream = jarFile.getInputStream(entry);
                try {
                    final Manifest mf = new Manifest(stream);
                    analyzeManifest(controlBeanNames, mf);
                } finally {
                    stream.close();
                }
            }
        }
    }
}
