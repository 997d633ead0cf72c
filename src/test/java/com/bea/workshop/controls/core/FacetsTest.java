/*
 * Checks what installing, uninstalling and changing the version of the Beehive and WebLogic
 * controls facets through the facet framework leaves behind in a Java project. Each test drives
 * the facets with TestProjects or IFacetedProject and then reads the state back through helpers.
 * libraryRecord reads the library install record from project-scoped preferences. mappings asks
 * the informant registry about the three control content types. aptCache reaches into the APT
 * factory loader's private cache by reflection. In the version-change test the cache is filled
 * before the change, so that a reset by the facet action can be seen.
 */
package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.controls.core.informants.ControlExtensionInformant;
import com.bea.workshop.controls.core.informants.ControlExtensionValueAddInformant;
import com.bea.workshop.controls.core.informants.ControlImplementationInformant;
import com.bea.workshop.controls.core.informants.ControlImplementationValueAddInformant;
import com.bea.workshop.controls.core.informants.ControlInterfaceInformant;
import com.bea.workshop.controls.core.informants.ControlInterfaceValueAddInformant;
import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.apt.core.internal.AnnotationProcessorFactoryLoader;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J2, J3, J4: the Beehive and WebLogic controls facets added, removed and changed through the
 * facet framework.
 */
@RunWith(EclipseRunner.class)
public class FacetsTest {

    /**
     * Facet id of the Beehive controls facet, also used as the prefix of the preference key
     * "<id>.version" that libraryRecord reads.
     */
    private static final String BEEHIVE = "workshop.beehive.controls";
    /**
     * The order here fixes the order of the list that mappings returns, and the assertions compare
     * ordered lists: extension, then implementation, then interface.
     */
    private static final String[] TYPES = { ControlsFileUtil.CONTROL_EXTENSION_CONTENT_TYPE,
        ControlsFileUtil.CONTROL_IMPLEMENTATION_CONTENT_TYPE, ControlsFileUtil.CONTROL_INTERFACE_CONTENT_TYPE };

    @Test
    public void installAddsLibraryBuilderAptMappingsAndAssemblyFolder() throws Exception {
        IJavaProject jp = TestProjects.createJavaProject("FacetsInstall");
        IProject project = jp.getProject();
        TestProjects.installFacet(project, BEEHIVE, "1.0.1");

        assertEquals("1.0.1", libraryRecord(project));
        ICommand[] spec = project.getDescription().getBuildSpec();
        // Only the last builder in the build spec is checked, so the install must append the
        // cleaner after whatever builders the Java project already has.
        assertEquals("com.bea.workshop.controls.core.AssemblyPublishCleaner", spec[spec.length - 1].getBuilderName());
        String factoryPath = Files.readString(project.getFile(".factorypath").getLocation().toFile().toPath());
        // The whole factory path text is the failure message, so a mismatch shows what was written
        // instead of this plug-in's enabled entry.
        assertTrue(factoryPath, factoryPath.contains("id=\"" + ControlsCorePlugin.PLUGIN_ID + "\" enabled=\"true\""));
        assertTrue(AptConfig.isEnabled(jp));
        // One informant per content type is expected, lined up with the TYPES order.
        assertEquals(Arrays.asList(ControlExtensionInformant.class, ControlImplementationInformant.class,
            ControlInterfaceInformant.class), mappings(jp));
        assertTrue(project.getFolder("build/assembly/.src").exists());
    }

    @Test
    public void uninstallRemovesMappingsVersionChangeResetsAptFailureIsLoggedAndRethrown() throws Exception {
        IJavaProject removed = TestProjects.createJavaProject("FacetsUninstall");
        IFacetedProject faceted = TestProjects.installFacet(removed.getProject(), BEEHIVE, "1.0.1");
        // The uninstall takes the same facet version object that was installed.
        faceted.uninstallProjectFacet(version("1.0.1"), null, null);
        assertEquals(Collections.emptyList(), mappings(removed));

        IJavaProject changed = TestProjects.createJavaProject("FacetsVersionChange");
        IProject project = changed.getProject();
        faceted = TestProjects.installFacet(project, BEEHIVE, "1.0");
        // Waits for the jobs the install started, so their work does not refill or clear the cache
        // after the lookup below.
        TestProjects.waitForJobs();
        // Looking up the factories fills the loader's cache entry for this project, so cached is
        // non-null before the version change.
        AnnotationProcessorFactoryLoader.getLoader().getJava5FactoriesForProject(changed);
        Object cached = aptCache().get(changed);
        // The change runs the library step again, which is why the record below is expected to
        // read 1.0.1.
        changeVersion(faceted, "1.0.1");
        assertEquals(version("1.0.1"), faceted.getInstalledVersion(version("1.0.1").getProjectFacet()));
        assertEquals("1.0.1", libraryRecord(project));
        // The loader was reset: the project's cached factories are gone (or loaded anew by a build).
        assertTrue(cached != null && cached != aptCache().get(changed));

        // The library step fails: a folder stands where its install record is saved.
        String record = ".settings/com.bea.workshop.common.libprov.prefs";
        project.getFile(record).delete(true, null);
        // Creating a folder at that path first needs the file gone, because a file and a folder
        // can't share one path.
        project.getFolder(record).create(true, true, null);
        List<IStatus> logged = new ArrayList<IStatus>();
        // Collects every status logged anywhere in the platform while registered, not only this
        // plug-in's.
        ILogListener listener = (status, plugin) -> logged.add(status);
        Platform.addLogListener(listener);
        try {
            // Going back to 1.0 runs the library step again, which now has to fail on the folder.
            changeVersion(faceted, "1.0");
            // Reached only if modify returns normally, that is, if the failure was swallowed
            // instead of rethrown.
            fail("the failed library step is rethrown");
        } catch (CoreException e) {
            // The failure must be both logged by this plug-in, with a message naming the library
            // install record, and thrown to the caller.
            assertTrue(logged.toString(), logged.stream().anyMatch(status -> status.getPlugin().equals(
                ControlsCorePlugin.PLUGIN_ID) && status.getMessage().contains("library install record")));
        } finally {
            // Removed in finally so that later tests don't keep collecting statuses into this
            // list.
            Platform.removeLogListener(listener);
        }
    }

    @Test
    public void wlsControlsInstallAndUninstallMapValueAddInformants() throws Exception {
        IJavaProject jp = TestProjects.createJavaProject("FacetsWls");
        IFacetedProject faceted = TestProjects.installFacet(jp.getProject(), "wls.controls", "10.0");
        assertEquals(Arrays.asList(ControlExtensionValueAddInformant.class, ControlImplementationValueAddInformant.class,
            ControlInterfaceValueAddInformant.class), mappings(jp));
        // The version is looked up directly, because version() only resolves versions of the
        // Beehive facet.
        faceted.uninstallProjectFacet(ProjectFacetsManager.getProjectFacet("wls.controls").getVersion("10.0"), null, null);
        assertEquals(Collections.emptyList(), mappings(jp));
    }

    private static IProjectFacetVersion version(String version) {
        return ProjectFacetsManager.getProjectFacet(BEEHIVE).getVersion(version);
    }

    /** The APT factory loader's cache: project -> its Java 5 factories. */
    private static Map<?, ?> aptCache() throws Exception {
        // Reads the loader's private field by name, so this helper breaks if that field is
        // renamed.
        Field field = AnnotationProcessorFactoryLoader.class.getDeclaredField("_project2Java5Factories");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(AnnotationProcessorFactoryLoader.getLoader());
    }

    private static void changeVersion(IFacetedProject faceted, String version) throws CoreException {
        // A single VERSION_CHANGE action with no configuration object, applied through modify like
        // a facet wizard would.
        faceted.modify(Collections.singleton(new IFacetedProject.Action(IFacetedProject.Action.Type.VERSION_CHANGE,
            version(version), null)), null);
    }

    private static String libraryRecord(IProject project) {
        // A null default makes a missing record come back as null, which then fails the equality
        // checks plainly.
        return new ProjectScope(project).getNode("com.bea.workshop.common.libprov").get(BEEHIVE + ".version", null);
    }

    /** The informant classes mapped to the three content types, in the order of TYPES. */
    private static List<Object> mappings(IJavaProject jp) throws CoreException {
        List<Object> result = new ArrayList<Object>();
        for (String type : TYPES) {
            // Each type's classes are appended in turn. After an uninstall every type must
            // contribute nothing for the result to equal the empty list.
            result.addAll(AnnotationInformantRegistry.getInstance().getInformantClasses(jp, type));
        }
        return result;
    }
}
