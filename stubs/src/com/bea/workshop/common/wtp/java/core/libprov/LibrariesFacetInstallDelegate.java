/* Stand-in for the maker's library provider framework: the library step of a facet install (install record and class path jar). */
package com.bea.workshop.common.wtp.java.core.libprov;

import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Installs the library of a facet by writing the facet's library install record. The install
 * records of a project are kept in its project preferences node "com.bea.workshop.common.libprov"
 * (the file .settings/com.bea.workshop.common.libprov.prefs), three keys per facet id:
 * <ul>
 * <li>"&lt;facetId&gt;.version": the installed facet version, e.g. "1.0.1";</li>
 * <li>"&lt;facetId&gt;.provider": the id of the library provider that installed the library; the
 * install writes "library-provider-&lt;facetId&gt;-&lt;version&gt;", an upgrade may set another id;</li>
 * <li>"&lt;facetId&gt;.alternative": the id of an alternative provider; absent when there is none
 * (no install or version change writes one).</li>
 * </ul>
 * Uninstall removes the record; a version change rewrites it for the new version. Besides the
 * record, the facet's jar from the project's WebLogic runtime (see {@link #JARS}) is put on the
 * project's class path; uninstall takes it off. With no runtime set, the class path is left as it
 * is. Subclasses call {@link #execute} first and then do the rest of the facet's install.
 */
public class LibrariesFacetInstallDelegate implements IDelegate {

    static final String NODE = "com.bea.workshop.common.libprov"; //$NON-NLS-1$

    /**
     * The library jar of each facet, relative to the WebLogic home.
     */
    private static final Map<String, String> JARS = Map.of(
        "workshop.beehive.controls", "beehive/apache-beehive-svn-snapshot/lib/controls/beehive-controls.jar", //$NON-NLS-1$ //$NON-NLS-2$
        "wls.controls", "beehive/weblogic-beehive/weblogic-controls.jar"); //$NON-NLS-1$ //$NON-NLS-2$

    public void execute(IProject project, IProjectFacetVersion fv, Object cfg,
        IProgressMonitor monitor) throws CoreException {
        writeRecord(project, fv);
        setJar(project, fv, true);
    }

    /**
     * Puts the facet's jar from the project's WebLogic runtime on the project's class path, once,
     * or takes it off.
     */
    static void setJar(IProject project, IProjectFacetVersion fv, boolean add) throws CoreException {
        String jar = JARS.get(fv.getProjectFacet().getId());
        File home = WlsRuntimeUtil.getWlsRuntimePath(project);
        if (jar == null || home == null) {
            return;
        }
        IPath path = new Path(new File(home, jar).getAbsolutePath());
        IJavaProject javaProject = JavaCore.create(project);
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        for (IClasspathEntry entry : javaProject.getRawClasspath()) {
            if (!entry.getPath().equals(path)) {
                entries.add(entry);
            }
        }
        if (add) {
            entries.add(JavaCore.newLibraryEntry(path, null, null));
        }
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
    }

    /**
     * Writes the install record of the facet version, replacing any record of the same facet.
     */
    static void writeRecord(IProject project, IProjectFacetVersion fv) throws CoreException {
        String facetId = fv.getProjectFacet().getId();
        IEclipsePreferences node = new ProjectScope(project).getNode(NODE);
        node.put(facetId + ".version", fv.getVersionString()); //$NON-NLS-1$
        node.put(facetId + ".provider", //$NON-NLS-1$
            "library-provider-" + facetId + "-" + fv.getVersionString()); //$NON-NLS-1$ //$NON-NLS-2$
        node.remove(facetId + ".alternative"); //$NON-NLS-1$
        flush(node, project);
    }

    /**
     * Removes the install record of the facet.
     */
    static void removeRecord(IProject project, IProjectFacetVersion fv) throws CoreException {
        String facetId = fv.getProjectFacet().getId();
        IEclipsePreferences node = new ProjectScope(project).getNode(NODE);
        node.remove(facetId + ".version"); //$NON-NLS-1$
        node.remove(facetId + ".provider"); //$NON-NLS-1$
        node.remove(facetId + ".alternative"); //$NON-NLS-1$
        flush(node, project);
    }

    private static void flush(IEclipsePreferences node, IProject project) throws CoreException {
        try {
            node.flush();
        } catch (BackingStoreException e) {
            throw new CoreException(new Status(IStatus.ERROR, NODE,
                "Cannot save the library install record of " + project.getName(), e));
        }
    }
}
