package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant.Action;
import com.bea.workshop.common.util.wtp.FacetedProjectMetadata;
import com.bea.workshop.controls.core.internal.ControlsUpgradeParticipant;
import com.bea.workshop.controls.core.internal.NoControls92From10RuntimeFilter;
import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;
import com.bea.workshop.controls.core.upgrade.BeehiveControlsFacetLibInstallRecordUpgradeParticipant;
import com.bea.workshop.controls.core.upgrade.ControlFactoryPathUpgradeParticipant;
import com.bea.workshop.controls.core.upgrade.ControlsFacetUpgradeParticipants;
import com.bea.workshop.controls.core.upgrade.WeblogicControlsFacetLibInstallRecordUpgradeParticipant;
import com.bea.workshop.controls.core.upgrade.WlsControlsFacetsUpgradeParticipant;
import com.bea.workshop.controls.core.upgrade.domain.DomainUpgradeControlLibCondition;
import com.bea.workshop.wls.core.j2eelib.LibraryModule;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.LibraryModulesSvc;
import com.bea.workshop.wls.core.j2eelib.Version;
import com.bea.workshop.wls.core.upgrade.IDomainUpgradeCondition.Result;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.apt.core.internal.util.FactoryContainer;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J14 (project upgrade participants, driven as the upgrade wizard drives them), J15 (domain
 * upgrade condition) and J16 (library auto-registration filter).
 */
@RunWith(EclipseRunner.class)
public class UpgradeTest {

    private static final String OLD_CLEANER = "com.bea.wlw.controls.core.AssemblyPublishCleaner";
    private static final String NEW_CLEANER = "com.bea.workshop.controls.core.AssemblyPublishCleaner";

    @Test
    public void buildersAreRenamedAndValidatorsDropped() throws Exception {
        IProject project = createProject("UpgradeBuilders");
        IProjectDescription description = project.getDescription();
        String[] old = { OLD_CLEANER, "com.bea.wlw.controls.core.ControlValidator",
            "com.bea.workshop.controls.core.ControlValidator" };
        ICommand[] commands = new ICommand[old.length];
        for (int i = 0; i < old.length; i++) {
            commands[i] = description.newCommand();
            commands[i].setBuilderName(old[i]);
        }
        description.setBuildSpec(commands);
        project.setDescription(description, null);

        Set<Action> actions = upgrade(new ControlsUpgradeParticipant(), project);
        assertEquals(Collections.singleton(new Action(Action.Type.EDIT, project.getFile(".project"))), actions);
        List<String> builders = new ArrayList<String>();
        for (ICommand command : project.getDescription().getBuildSpec()) {
            builders.add(command.getBuilderName());
        }
        assertEquals(Arrays.asList(NEW_CLEANER), builders);
    }

    @Test
    public void oldFactoryJarsMakeWayForThePlugin() throws Exception {
        IJavaProject jproj = TestProjects.createJavaProject("UpgradeFactoryPath");
        FactoryPath path = (FactoryPath) AptConfig.getFactoryPath(jproj);
        path.addVarJar(new Path("WEBLOGIC_HOME/beehive/apache-beehive-svn-snapshot/lib/controls/beehive-controls.jar"));
        path.addVarJar(new Path("WEBLOGIC_HOME/beehive/weblogic-beehive/weblogic-controls.jar"));
        path.disablePlugin(ControlsCorePlugin.PLUGIN_ID);
        AptConfig.setFactoryPath(jproj, path);

        upgrade(new ControlFactoryPathUpgradeParticipant(), jproj.getProject());
        path = (FactoryPath) AptConfig.getFactoryPath(jproj);
        for (FactoryContainer container : path.getAllContainers().keySet()) {
            assertFalse(container.getId(), container.getId().startsWith("WEBLOGIC_HOME"));
        }
        assertTrue(ids(path.getEnabledContainers().keySet()).contains(ControlsCorePlugin.PLUGIN_ID));
        assertTrue(AptConfig.isEnabled(jproj));
    }

    @Test
    public void wlsControlsVersion920BecomesTheFacetVersion() throws Exception {
        IProject project = createProject("UpgradeFacetMetadata");
        write(project, ".settings/org.eclipse.wst.common.project.facet.core.xml", "<faceted-project>"
            + "<installed facet=\"wls.web\" version=\"9.2.0\"/><installed facet=\"wls.controls\" version=\"9.2.0\"/>"
            + "</faceted-project>");

        upgrade(new WlsControlsFacetsUpgradeParticipant(), project);
        List<String> facets = new ArrayList<String>();
        for (FacetedProjectMetadata.InstalledFacet facet : new FacetedProjectMetadata(project).getInstalledFacets()) {
            facets.add(facet.getFacetId() + " " + facet.getVersion());
        }
        assertEquals(Arrays.asList("wls.web 9.2.0", "wls.controls 9.2"), facets);
    }

    @Test
    public void weblogicRecordOfAWebProjectGetsTheWebProviders() throws Exception {
        IProject project = TestProjects.createJavaProject("UpgradeLibRecordWeb").getProject();
        TestProjects.installFacet(project, "wls.web", "10.0");
        TestProjects.installFacet(project, "wls.controls", "10.0");
        IEclipsePreferences record = oldRecord(project, "wls.controls", "weblogic-controls-10.0");

        upgrade(new WeblogicControlsFacetLibInstallRecordUpgradeParticipant(), project);
        assertEquals("j2ee-library-provider-wls.controls-10.0", record.get("wls.controls.provider", null));
        assertEquals("expanded-j2ee-library-provider-wls.controls-10.0", record.get("wls.controls.alternative", null));
    }

    @Test
    public void beehiveRecordOfAJavaProjectGetsTheUtilProvider() throws Exception {
        IProject project = TestProjects.createJavaProject("UpgradeLibRecordUtil").getProject();
        TestProjects.installFacet(project, "workshop.beehive.controls", "1.0");
        IEclipsePreferences record = oldRecord(project, "workshop.beehive.controls", "beehive-controls-1.0");

        upgrade(new BeehiveControlsFacetLibInstallRecordUpgradeParticipant(), project);
        assertEquals("j2ee-library-provider-beehive.controls-9.2-util",
            record.get("workshop.beehive.controls.provider", null));
        assertNull(record.get("workshop.beehive.controls.alternative", null));
    }

    @Test
    public void oldLibraryRefLosesItsImplementationVersion() throws Exception {
        IProject project = createProject("UpgradeLibRefs");
        project.getFolder("WebContent").create(true, true, null);
        project.getFolder("WebContent/WEB-INF").create(true, true, null);
        write(project, "WebContent/WEB-INF/weblogic.xml", "<weblogic-web-app><library-ref>"
            + "<library-name>weblogic-controls-10.0</library-name><specification-version>10.0</specification-version>"
            + "<implementation-version>10.0</implementation-version><exact-match>true</exact-match>"
            + "</library-ref></weblogic-web-app>");

        upgrade(new ControlsFacetUpgradeParticipants.J2EELibraryRefUpgradeParticipant(), project);
        assertEquals(Arrays.asList(new LibraryModuleRef("weblogic-controls-10.0", new Version("10.0"), null, false)),
            LibraryModulesSvc.getDescriptorReferences(project));
    }

    @Test
    public void domainNeedsAnUpgradeWhenA102ControlLibraryIsMissing() throws Exception {
        String all = " weblogic-controls-10.0#10.0@10.2 ,weblogic-controls-10.0-war#10.0@10.2,"
            + "beehive-controls-1.0.1-10.0#1.0@1.0.2.2,beehive-controls-1.0.1-10.0-war#1.0@1.0.2.2";
        String three = all.substring(all.indexOf(',') + 1);
        assertEquals(Result.NO_UPGRADE_NEEDED, checkDomain("10.0.0.0", all));
        assertEquals(Result.UPGRADE_AVAILABLE, checkDomain("10.0.0.0", three));
        assertEquals(Result.UPGRADE_AVAILABLE, checkDomain(null, three));
        assertEquals(Result.NO_UPGRADE_NEEDED, checkDomain("10.3.0.0", three));
        File empty = Files.createTempDirectory("domain").toFile();
        assertEquals(Result.NO_UPGRADE_NEEDED, new DomainUpgradeControlLibCondition().check(null, empty));
    }

    @Test
    public void filterRejectsOnlyThe10LibrariesAtSpec10() {
        NoControls92From10RuntimeFilter filter = new NoControls92From10RuntimeFilter();
        assertFalse(filter.check(null, new LibraryModule("weblogic-controls-1.0", new Version("1.0"))));
        assertTrue(filter.check(null, new LibraryModule("weblogic-controls-1.0", new Version("1.1"))));
        assertTrue(filter.check(null, new LibraryModule("weblogic-controls-10.0", new Version("1.0"))));
        assertTrue(filter.check(null, new LibraryModule("weblogic-controls-1.0", null)));
    }

    /**
     * The upgrade wizard's part: check, the declared actions, execute. Once done, the project
     * needs the upgrade no more.
     */
    private static Set<Action> upgrade(IProjectUpgradeParticipant participant, IProject project) throws Exception {
        assertTrue(participant.check(project));
        Set<Action> actions = participant.getActions(project);
        participant.execute(project, null);
        assertFalse(participant.check(project));
        return actions;
    }

    private static IEclipsePreferences oldRecord(IProject project, String facet, String library) throws Exception {
        IEclipsePreferences record = new ProjectScope(project).getNode("com.bea.workshop.common.libprov");
        record.put(facet + ".provider", library);
        record.flush();
        return record;
    }

    private static Result checkDomain(String domainVersion, String libraries) throws Exception {
        File domain = Files.createTempDirectory("domain").toFile();
        StringBuilder xml = new StringBuilder("<domain>");
        if (domainVersion != null) {
            xml.append("<domain-version>").append(domainVersion).append("</domain-version>");
        }
        for (String library : libraries.split(",")) {
            xml.append("<library><name>").append(library).append("</name></library>");
        }
        new File(domain, "config").mkdir();
        Files.writeString(new File(domain, "config/config.xml").toPath(), xml.append("</domain>"));
        return new DomainUpgradeControlLibCondition().check(null, domain);
    }

    private static IProject createProject(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        return project;
    }

    private static void write(IProject project, String path, String text) throws Exception {
        project.getFile(path).create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
    }

    private static List<String> ids(Set<FactoryContainer> containers) {
        List<String> ids = new ArrayList<String>();
        for (FactoryContainer container : containers) {
            ids.add(container.getId());
        }
        return ids;
    }
}
