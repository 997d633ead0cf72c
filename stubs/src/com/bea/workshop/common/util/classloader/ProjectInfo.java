/* Stand-in for the maker's class loader framework: a project's jar files, the key of a loader cache. */
package com.bea.workshop.common.util.classloader;

import com.bea.workshop.common.util.jdt.ClasspathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The jar files on a Java project's resolved class path (the entries that are files), kept only
 * when the optional filter accepts them. Two ProjectInfos are equal when they have the same
 * project, filters of the same class (filters are stateless tests) and the same jar files, so a
 * loader cached for one is found again for the other, whatever parent loader each was given.
 */
public class ProjectInfo {

    /**
     * Decides whether a jar file of the project is taken.
     */
    public interface JarFilter {
        boolean test(File f);
    }

    private final IJavaProject project;
    private final JarFilter filter;
    private final List<File> jarFiles = new ArrayList<File>();

    public ProjectInfo(IJavaProject project, ClassLoader parent) throws JavaModelException {
        this(project, parent, null);
    }

    public ProjectInfo(IJavaProject project, ClassLoader parent, JarFilter filter)
        throws JavaModelException {
        this.project = project;
        this.filter = filter;
        for (IPath path : ClasspathUtil.createClasspath(project)) {
            File f = path.toFile();
            if (f.isFile() && (filter == null || filter.test(f))) {
                jarFiles.add(f);
            }
        }
    }

    public List<File> getJarFiles() {
        return jarFiles;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProjectInfo)) {
            return false;
        }
        ProjectInfo other = (ProjectInfo) o;
        return project.equals(other.project) && filterClass() == other.filterClass()
            && jarFiles.equals(other.jarFiles);
    }

    @Override
    public int hashCode() {
        return Objects.hash(project, filterClass(), jarFiles);
    }

    private Class<?> filterClass() {
        return filter == null ? null : filter.getClass();
    }
}
