/*
 * Adapts an Eclipse project to ProjectClasspath. It finds the BEA home from the project's WebLogic
 * runtime and searches the Java build classpath for a jar by name. It sends warnings and
 * exceptions to the plugin's logging service and reads installed facet versions. Every method
 * queries the project afresh on each call; nothing is cached.
 */
package com.bea.workshop.controls.core.apt.classpath;

import com.bea.workshop.common.util.jdt.ClasspathUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class EclipseProjectClasspath extends ProjectClasspath {

    private IProject project;

    public EclipseProjectClasspath(IProject project) {
        this.project = project;
    }

    @Override
    public File getBeaHome() {
        // Get wlhome from standard wls stuff
        File wlhome = WlsRuntimeUtil.getWlsRuntimePath(project.getProject());
        if (wlhome == null) {
            return null;
        }
        // The BEA home is taken to be the parent directory of the WebLogic runtime path; with no
        // runtime configured the answer is null.
        return wlhome.getParentFile();
    }

    @Override
    public File getFromClassPath(String keystoneJarName) {

        // Check for a jar with the given name in the project classpath, if
        // found return that jar file
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null)
            return null;

        List<IPath> cpEntries = null;
        try
        {
            cpEntries = ClasspathUtil.createClasspath(javaProject);
        }
        catch (JavaModelException e)
        {
            // A classpath failure is logged and reported as "not found" (null) instead of being
            // thrown to the caller.
            LoggingService.logException(ControlsCorePlugin.getDefault(),e,"Exception getting classpath from " + javaProject.getProject().getName());
            return null;
        }
        // Missing entries and directories are skipped, and only the file name is compared,
        // ignoring case and folder, so "Beehive-Controls.jar" in any folder matches
        // "beehive-controls.jar"; the first match in classpath order wins.
        for (IPath cpEntry : cpEntries) {
            File f = cpEntry.toFile();
            if (!f.exists() || !f.isFile()) {
                continue;
            }
            if (f.getName().equalsIgnoreCase(keystoneJarName)){
                return f;
            }
        }
        return null;
    }

    @Override
    public void logWarning(String message) {
        LoggingService.logWarning(ControlsCorePlugin.getDefault(), message);
    }

    @Override
    public void logException(Exception e, String message) {
        LoggingService.logException(ControlsCorePlugin.getDefault(),e,message);
    }

    @Override
    public String getName() {
        return project.getName();
    }

    @Override
    public String getFacetVersion(String facetId) {
        IProjectFacet facet = ProjectFacetsManager.getProjectFacet(facetId);
        IFacetedProject fproj;
        try {
            // A CoreException from the facet manager is rethrown unchecked, so callers get a
            // RuntimeException here rather than a null result.
            fproj = ProjectFacetsManager.create(project);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
        IProjectFacetVersion facetVersion = fproj.getInstalledVersion(facet);
        // Null means the facet is not installed on this project.
        if (facetVersion == null)
            return null;
        return facetVersion.getVersionString();
    }

}
