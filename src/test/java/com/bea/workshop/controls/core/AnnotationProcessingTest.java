/*
 * Checks that a full workspace build of a project with the controls facet runs the annotation
 * processor factories, once with a runtime location set and once without. The test method records
 * every platform log entry through a listener, builds two projects with buildControlsProject, and
 * then checks generated sources, compiled classes, error markers gathered by errors, and the
 * expected warning lines in the log. The listener is added before either build and removed in
 * finally, so log entries from later tests in the same workbench never reach this list.
 */
package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J5: a workspace build runs, through JDT APT, the factory proxies this plug-in registers.
 */
@RunWith(EclipseRunner.class)
public class AnnotationProcessingTest {

    /**
     * Package prefix shared by both factory class names that the expected log messages quote.
     */
    private static final String FACTORIES = "org.apache.beehive.controls.runtime.generator.apt.";

    @Test
    public void buildRunsTheRuntimeFactoryOrSkipsWithAWarning() throws Exception {
        List<String> log = new ArrayList<String>();
        // Each entry is stored as the numeric severity, a space and the message, so the expected
        // strings below start with "2 ", the value of IStatus.WARNING.
        ILogListener listener = (status, plugin) -> log.add(status.getSeverity() + " " + status.getMessage());
        Platform.addLogListener(listener);
        try {
            // With the runtime location set, the factory writes GreeterBean into .apt_generated
            // and the same build compiles it into bin.
            IProject withRuntime = buildControlsProject("AptWithRuntime", true);
            // The runtime's factory wrote the bean through the APT Filer and it compiled.
            assertTrue(withRuntime.getFile(".apt_generated/pkg/GreeterBean.java").exists());
            assertTrue(withRuntime.getFile("bin/pkg/GreeterBean.class").exists());
            // An empty list means no problem marker of error severity anywhere in the project.
            assertEquals(Arrays.asList(), errors(withRuntime));
            // The runtime has no factory for the secondary annotations (@EventSet): a warning, no output.
            assertTrue(log.contains("2 Failed to find class " + FACTORIES
                + "ControlSecondaryAnnotationProcessorFactory, skipping annotation processing for this factory."));

            // Without the runtime preference the interface still compiles, but no bean source is
            // generated and the factory is skipped with a warning.
            IProject noRuntime = buildControlsProject("AptNoRuntime", false);
            assertTrue(noRuntime.getFile("bin/pkg/Greeter.class").exists());
            assertFalse(noRuntime.getFile(".apt_generated/pkg/GreeterBean.java").exists());
            assertEquals(Arrays.asList(), errors(noRuntime));
            assertTrue(log.contains("2 No runtime found.  Annotation processing for " + FACTORIES
                + "ControlAnnotationProcessorFactory will be skipped."));
        } finally {
            Platform.removeLogListener(listener);
        }
    }

    /** A Java project with the controls facet, the Beehive jar and a control interface, built. */
    private static IProject buildControlsProject(String name, boolean runtime) throws Exception {
        // wls.home must name an install holding the Beehive controls jar; the same directory
        // doubles as the runtime location preference.
        String wlsHome = System.getProperty("wls.home");
        IJavaProject javaProject = TestProjects.createJavaProject(name);
        // Keeps the new project's first two raw entries and grows the array to three; copyOf pads
        // with null, so slot 2 must be filled before setRawClasspath.
        IClasspathEntry[] classpath = Arrays.copyOf(javaProject.getRawClasspath(), 3);
        classpath[2] = JavaCore.newLibraryEntry(
            new Path(wlsHome + "/beehive/apache-beehive-svn-snapshot/lib/controls/beehive-controls.jar"), null, null);
        javaProject.setRawClasspath(classpath, null);
        IProject project = javaProject.getProject();
        // The runtime location preference is the only difference between the two projects, and it
        // is set before the build so the processors can read it.
        if (runtime) {
            new ProjectScope(project).getNode("com.bea.workshop.wls.core").put("runtime.location", wlsHome);
        }
        TestProjects.installFacet(project, "workshop.beehive.controls", "1.0.1");
        project.getFolder("src/pkg").create(true, true, null);
        // The interface carries @ControlInterface, handled by the primary factory, and a nested
        // @EventSet interface, which is what makes the secondary factory run.
        project.getFile("src/pkg/Greeter.java").create(new ByteArrayInputStream(("package pkg;\n"
            + "@org.apache.beehive.controls.api.bean.ControlInterface\npublic interface Greeter {\n"
            + "    @org.apache.beehive.controls.api.events.EventSet interface Callback { void done(); }\n"
            + "    String greet(String name);\n}\n").getBytes()), true, null);
        // waitForJobs lets background jobs started by the build finish before files and markers
        // are checked.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        TestProjects.waitForJobs();
        return project;
    }

    private static List<String> errors(IProject project) throws Exception {
        List<String> errors = new ArrayList<String>();
        // Looks at all problem markers, subtypes included, through the whole project tree.
        for (IMarker marker : project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
            // A marker with no severity attribute reads as 0 and is not counted as an error.
            if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR) {
                errors.add(marker.getAttribute(IMarker.MESSAGE, ""));
            }
        }
        return errors;
    }
}
