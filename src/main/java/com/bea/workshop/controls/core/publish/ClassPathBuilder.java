/*
 * Collects classpath strings for a Java project and, recursively, for each project it depends on.
 * For each project it first adds the XMLBeans source folders in use, then walks the resolved
 * classpath. Project entries recurse into that project; every other entry goes through
 * qualifyPath, which yields a filesystem path. A set of visited project entries, shared across the
 * recursion, stops dependency cycles. Results are gathered in an unordered set, so repeated paths
 * appear once.
 */
package com.bea.workshop.controls.core.publish;

import com.bea.workshop.xmlbeans.core.XMLBeansPrefs;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Builds a classpath for a project.
 */
public class ClassPathBuilder {

	/**
	 * Builds a classpath for jp.
	 * @param jp the java project to build the classpath for.
	 * @return a set of the classpaths.
	 * @throws AssemblyException
	 */
	public Set<String> buildClassPath(IJavaProject jp) throws AssemblyException {
		// Each top-level call starts with an empty visited set, so separate builds do not affect
		// each other.
		return buildClassPathImpl(jp, new HashSet<IClasspathEntry>());
	}
	private Set<String> buildClassPathImpl(IJavaProject jp, Set<IClasspathEntry> circularCheck) throws AssemblyException {
		Set<String> classpaths = new HashSet<String>();
		IProject proj = jp.getProject();
		try {
					// XMLBeans source directories
					XMLBeansPrefs prefs = new XMLBeansPrefs(proj);
					prefs.load();
					IClasspathEntry[] xbeanSrcPaths = prefs.getPathsInUse();
					for (int i=0; i < xbeanSrcPaths.length; i++) {
						IClasspathEntry entry = xbeanSrcPaths[i];
						if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
							IPath entryPath = entry.getPath();
							// findMember returns null for a path outside the workspace, and then
							// the raw path is used as it stands.
							IResource entryResource = ResourcesPlugin.getWorkspace().getRoot().findMember(entryPath);
							if (entryResource != null) {
								classpaths.add(entryResource.getLocation().toString());
							} else {
								classpaths.add(entryPath.toString());
							}
						}
					}
					// Eclipse classpaths
					IClasspathEntry[] entries = jp.getResolvedClasspath(true);
					for (int i=0; i < entries.length; i++) {
						IClasspathEntry entry = entries[i];
						if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
							// With A depending on B and B on A, B's entry is expanded once and the
							// later entry for A inside B is expanded once more; after that both
							// entries are in the set and the recursion stops.
							if (!circularCheck.contains(entry)) {
								circularCheck.add(entry);
								classpaths.addAll(buildClassPathImpl(getJavaProjectForEntry(entry), circularCheck));
							}
						} else {
							// Source, library and other non-project entries are qualified here; a
							// null path is skipped.
							IPath path = qualifyPath(entry, jp, proj);
							if (path != null) {
								classpaths.add(path.toString());
							}
					    }
					}
		} catch (JavaModelException e) {
			throw new AssemblyException(e);
		}


		return classpaths;
	}

	private IJavaProject getJavaProjectForEntry(IClasspathEntry entry) {
		// A project entry's path is "/Name", so its last segment is the project name.
		String projectName = entry.getPath().lastSegment();

		IProject project =ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

		return JavaCore.create(project);
	}

	// Source and project entries resolve to their output location, others to their path;
	// workspace paths are turned into absolute locations.
	private IPath qualifyPath(IClasspathEntry entry, IJavaProject javaProject, IProject project) throws JavaModelException {
		IPath path = null;
		int kind = entry.getEntryKind();
		if ((kind == IClasspathEntry.CPE_SOURCE) ||
				(kind == IClasspathEntry.CPE_PROJECT))  {
			// A source folder without its own output folder falls back to the project's default
			// output folder.
			path= entry.getOutputLocation();
			if (path == null) {
				path = javaProject.getOutputLocation();
			}
		} else {
			path= entry.getPath();
		}
		// For example, a workspace output path "/Proj/bin" becomes its absolute disk location,
		// while an external jar is not a workspace member and is returned unchanged.
		IResource entryResource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		if (entryResource != null) {
			return entryResource.getLocation();
		}
		return path;
	}
}
