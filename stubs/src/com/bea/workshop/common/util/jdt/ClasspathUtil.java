/* Stand-in for the maker's JDT utilities: a Java project's class path as file system paths. */
package com.bea.workshop.common.util.jdt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public final class ClasspathUtil {

    private ClasspathUtil() {
    }

    /**
     * The resolved class path of the project as absolute file system paths, in class path order
     * and without duplicates: a source folder gives its output folder (or the project's default
     * output folder), a library its location (workspace libraries are resolved, external ones are
     * taken as they are), and a required project its own output folders and exported entries, as
     * the Java builder sees them.
     */
    public static List<IPath> createClasspath(IJavaProject project) throws JavaModelException {
        Set<IPath> result = new LinkedHashSet<IPath>();
        addEntries(project, false, new LinkedHashSet<IProject>(), result);
        return new ArrayList<IPath>(result);
    }

    private static void addEntries(IJavaProject project, boolean exportedOnly, Set<IProject> visited,
        Set<IPath> result) throws JavaModelException {
        if (!visited.add(project.getProject())) {
            return;
        }
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        for (IClasspathEntry entry : project.getResolvedClasspath(true)) {
            switch (entry.getEntryKind()) {
            case IClasspathEntry.CPE_SOURCE:
                IPath output = entry.getOutputLocation() != null
                    ? entry.getOutputLocation() : project.getOutputLocation();
                result.add(workspaceLocation(root, output));
                break;
            case IClasspathEntry.CPE_PROJECT:
                IProject required = root.getProject(entry.getPath().lastSegment());
                if ((!exportedOnly || entry.isExported()) && required.isAccessible()) {
                    addEntries(JavaCore.create(required), true, visited, result);
                }
                break;
            default:
                if (!exportedOnly || entry.isExported()) {
                    IResource member = root.findMember(entry.getPath());
                    result.add(member != null ? member.getLocation() : entry.getPath());
                }
            }
        }
    }

    /**
     * The file system location of a workspace folder path (a project or a folder in one), whether
     * or not the folder exists yet.
     */
    private static IPath workspaceLocation(IWorkspaceRoot root, IPath path) {
        return path.segmentCount() == 1
            ? root.getProject(path.segment(0)).getLocation()
            : root.getFolder(path).getLocation();
    }
}
