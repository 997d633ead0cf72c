/*
 * Sets up test workspace fixtures through the Eclipse resources, JDT and facet APIs.
 * createJavaProject makes, opens and configures a Java project. installFacet makes any project
 * faceted and installs one facet version. Both change project metadata, which can schedule
 * workspace jobs such as the auto-build; waitForJobs blocks until those jobs are done.
 */
package com.bea.workshop.controls.core.test;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Workspace set-up shared by the tests: Java projects (source folder src, output bin, the running
 * JDK as library) and facets installed through the facet framework.
 */
public final class TestProjects {

    private TestProjects() {
    }

    public static IJavaProject createJavaProject(String name) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // A newly created project is closed, and getDescription fails on a closed project, so open
        // must come before it.
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        // This replaces every existing nature with the Java nature alone. getDescription returns a
        // copy, so the change takes effect only through setDescription.
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        IFolder src = project.getFolder("src");
        src.create(true, true, null);
        IJavaProject javaProject = JavaCore.create(project);
        // Project options override the workspace defaults, so compliance, source and target stay
        // at 1.8 whatever the workspace is set to.
        javaProject.setOption(JavaCore.COMPILER_COMPLIANCE, JavaCore.VERSION_1_8);
        javaProject.setOption(JavaCore.COMPILER_SOURCE, JavaCore.VERSION_1_8);
        javaProject.setOption(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, JavaCore.VERSION_1_8);
        // The classpath holds exactly two entries: the src folder and jrt-fs.jar under the running
        // JVM's java.home. bin is only named as the output location.
        javaProject.setRawClasspath(new IClasspathEntry[] {
            JavaCore.newSourceEntry(src.getFullPath()),
            JavaCore.newLibraryEntry(new Path(System.getProperty("java.home") + "/lib/jrt-fs.jar"), null, null) },
            project.getFolder("bin").getFullPath(), null);
        return javaProject;
    }

    public static IFacetedProject installFacet(IProject project, String facet, String version) throws CoreException {
        IFacetedProject faceted = ProjectFacetsManager.create(project, true, null);
        // This fails if the facet id or version is unknown to the facet framework.
        faceted.installProjectFacet(ProjectFacetsManager.getProjectFacet(facet).getVersion(version), null, null);
        return faceted;
    }

    /** Waits for the auto-build and the other jobs the workspace has queued. */
    public static void waitForJobs() throws InterruptedException {
        // The auto-build family is joined first. The loop then polls every 50 ms, with no time
        // limit, until no job is running or waiting.
        Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
        while (!Job.getJobManager().isIdle()) {
            Thread.sleep(50);
        }
    }
}
