/*
 * Tests two things in a running workbench: that a clean build driven by AssemblyPublishCleaner
 * empties the assembly source folder, removes the web output folder and reports a failed delete as
 * an error marker and a dialog message; and that ClassLoaderFactory builds loaders over a
 * project's class path, its controls runtime jars and the runtime's Velocity jar. The clean test
 * forces the failure path with LockingProvider, a repository provider whose move/delete hook fails
 * every folder delete. The loader test edits the raw class path in steps, so the order of its
 * checks matters.
 */
package com.bea.workshop.controls.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.classloader.JarClassLoader;
import com.bea.workshop.controls.core.publish.AssemblyPublishCleaner;
import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.internal.core.DefaultMoveDeleteHook;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J10: Project > Clean of a project with the assembly cleaner; J18: the project class loaders.
 */
@RunWith(EclipseRunner.class)
public class CleanAndClassLoadersTest {

    /**
     * Marker type of the cleaner's errors; findMarkers below is called with includeSubtypes true.
     */
    private static final String MARKER = "com.bea.workshop.controls.core.problem";

    @Test
    public void cleanEmptiesAssemblySourceDeletesWebOutputAndMarksAFailedDelete() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("CleanProject");
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        ICommand cleaner = description.newCommand();
        // The build spec holds only the cleaner, so CLEAN_BUILD runs no other builder.
        cleaner.setBuilderName(AssemblyPublishCleaner.ID);
        description.setBuildSpec(new ICommand[] { cleaner });
        project.setDescription(description, null);
        IFolder assemblySrc = project.getFolder("build/assembly/.src");
        IFolder webOutput = project.getFolder("build/weboutput");
        // Parents come before children in the array because IFolder.create needs an existing
        // parent.
        for (String path : new String[] { "build", "build/assembly", "build/assembly/.src", "build/weboutput" }) {
            project.getFolder(path).create(true, true, null);
        }
        // The assembly writes straight to disk.
        Path srcDir = assemblySrc.getLocation().toFile().toPath();
        // Files are written with java.nio, outside the workspace, so the workspace does not know
        // them; the assertions below still require the cleaner to remove them from disk.
        Files.createDirectories(srcDir.resolve("p"));
        Files.writeString(srcDir.resolve("p/Gen.java"), "package p; class Gen {}");
        Files.writeString(webOutput.getLocation().toFile().toPath().resolve("index.html"), "<html/>");

        // After the clean, the .src folder itself remains but is empty, while weboutput is gone
        // both from the workspace and from disk.
        project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
        assertTrue(assemblySrc.exists());
        assertArrayEquals(new String[0], srcDir.toFile().list());
        assertFalse(webOutput.exists() || webOutput.getLocation().toFile().exists());

        // From here on every folder delete in the project fails; a new file gives the cleaner
        // something it must try to remove.
        RepositoryProvider.map(project, LockingProvider.ID);
        Files.writeString(srcDir.resolve("Gen.java"), "class Gen {}");
        // Two clean builds in a row must each leave exactly one marker, so a repeated failure does
        // not pile up markers.
        for (int i = 0; i < 2; i++) {
            project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
            IMarker[] markers = project.findMarkers(MARKER, true, IResource.DEPTH_INFINITE);
            assertEquals(1, markers.length);
            String message = markers[0].getAttribute(IMarker.MESSAGE, "");
            assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));
            assertTrue(message, message.startsWith("Cleaning the assembly output failed: "));
            // The same message must also have been passed to DialogService.
            assertEquals(message, DialogService.getLastMessage());
        }
    }

    @Test
    public void projectLoadersCoverTheClassPathControlsJarsAndTheRuntimeVelocityJar() throws Exception {
        IJavaProject jp = TestProjects.createJavaProject("LoaderProject");
        IProject project = jp.getProject();
        // Sample is compiled by the full build below, so the project loader can load it from the
        // output folder.
        project.getFile("src/Sample.java").create(new ByteArrayInputStream("public class Sample {}".getBytes()), true, null);
        String home = new File(System.getProperty("wls.home")).getCanonicalPath();
        File controlsJar = new File(home, "beehive/apache-beehive-svn-snapshot/lib/controls/beehive-controls.jar");
        // The weblogic controls jar is copied into the project as assembler.jar, giving a
        // workspace-relative library next to the external Beehive jar.
        try (FileInputStream in = new FileInputStream(new File(home, "beehive/weblogic-beehive/weblogic-controls.jar"))) {
            project.getFile("assembler.jar").create(in, true, null);
        }
        // Grows the raw class path to four entries: slot 2 takes the external Beehive jar, slot 3
        // the workspace jar.
        IClasspathEntry[] entries = Arrays.copyOf(jp.getRawClasspath(), 4);
        entries[2] = JavaCore.newLibraryEntry(new org.eclipse.core.runtime.Path(controlsJar.getPath()), null, null);
        entries[3] = JavaCore.newLibraryEntry(project.getFile("assembler.jar").getFullPath(), null, null);
        jp.setRawClasspath(entries, null);
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        ClassLoaderFactory factory = ClassLoaderFactory.getInstance();

        // With a null parent, the project loader resolves both the compiled source class and a
        // class from assembler.jar.
        ClassLoader projectLoader = factory.getClassLoaderFromProject(jp, null);
        projectLoader.loadClass("Sample");
        projectLoader.loadClass("com.bea.control.assembly.internal.AssemblerImpl");

        // Only the Beehive jar counts as a controls runtime jar here, although assembler.jar is on
        // the class path too.
        assertEquals(Collections.singletonList(controlsJar), factory.getControlsRuntimeJars(jp));

        // The runtime location preference is what lets the controls loader reach Velocity, which
        // is on no project class path entry.
        new ProjectScope(project).getNode("com.bea.workshop.wls.core").put("runtime.location", home);
        JarClassLoader controlsLoader = factory.getControlsClassLoaderFromProjectJars(jp, null);
        controlsLoader.loadClass("org.apache.velocity.app.Velocity");
        controlsLoader.loadClass("org.apache.beehive.controls.api.bean.ControlInterface");
        // Cached whatever the parent; a controls jar added to the class path gets a new loader.
        assertSame(controlsLoader, factory.getControlsClassLoaderFromProjectJars(jp, getClass().getClassLoader()));
        // A fifth entry adds the weblogic controls jar from the runtime; loading AssemblerImpl
        // afterwards requires the factory to have noticed the class path change and built a new
        // loader.
        entries = Arrays.copyOf(entries, 5);
        entries[4] = JavaCore.newLibraryEntry(new org.eclipse.core.runtime.Path(home + "/beehive/weblogic-beehive/weblogic-controls.jar"), null, null);
        jp.setRawClasspath(entries, null);
        factory.getControlsClassLoaderFromProjectJars(jp, null).loadClass("com.bea.control.assembly.internal.AssemblerImpl");
    }

    /** A repository provider that holds a lock on every folder of its projects: deleting one fails. */
    public static class LockingProvider extends RepositoryProvider {

        /**
         * RepositoryProvider.map takes this id to find the provider.
         */
        static final String ID = "com.bea.workshop.controls.core.tests.locking";

        public String getID() {
            return ID;
        }

        /**
         * Nothing to set up or tear down; the provider exists only to supply the hook.
         */
        public void configureProject() {
        }

        public void deconfigure() {
        }

        public IMoveDeleteHook getMoveDeleteHook() {
            return new DefaultMoveDeleteHook() {
                // Records an error status on the resource tree and returns true, which tells the
                // platform the hook handled the delete, so the folder stays and the delete fails
                // with this status.
                public boolean deleteFolder(IResourceTree tree, IFolder folder, int flags, IProgressMonitor monitor) {
                    tree.failed(new Status(IStatus.ERROR, ID, folder.getFullPath() + " is locked"));
                    return true;
                }
            };
        }
    }
}
