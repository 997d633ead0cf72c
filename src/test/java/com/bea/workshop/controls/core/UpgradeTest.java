package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.builder.core.BuilderUtils;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J14: the project upgrade participants as the upgrade wizard drives them; J15: the domain
 * upgrade condition; J16: the library auto-registration filter.
 */
@RunWith(EclipseRunner.class)
public class UpgradeTest {

    @Test
    public void buildersAreRenamedAndValidatorsDropped() throws Exception {
        IProject project = TestProjects.createJavaProject("UpgradeBuilders").getProject();
        for (String id : new String[] { "com.bea.wlw.controls.core.AssemblyPublishCleaner",
                "com.bea.wlw.controls.core.ControlValidator", "com.bea.workshop.controls.core.ControlValidator" }) {
            BuilderUtils.augmentBuildSpec(project, id, null, null);
        }

        Set<Action> actions = upgrade(new ControlsUpgradeParticipant(), project);
        assertEquals(Collections.singleton(new Action(Action.Type.EDIT, project.getFile(".project"))), actions);
        ICommand[] commands = project.getDescription().getBuildSpec();
        assertEquals(2, commands.length);
        assertEquals("com.bea.workshop.controls.core.AssemblyPublishCleaner", commands[1].getBuilderName());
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
        String factoryPath = new String(jproj.getProject().getFile(".factorypath").getContents().readAllBytes());
        assertFalse(factoryPath, factoryPath.contains("WEBLOGIC_HOME"));
        assertTrue(factoryPath, factoryPath.contains("id=\"com.bea.workshop.controls.core\" enabled=\"true\""));
    }

    @Test
    public void wlsControlsVersion920BecomesTheFacetVersion() throws Exception {
        IProject project = TestProjects.createJavaProject("UpgradeFacetMetadata").getProject();
        project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml").create(new ByteArrayInputStream(
            ("<faceted-project><installed facet=\"wls.web\" version=\"9.2.0\"/>"
            + "<installed facet=\"wls.controls\" version=\"9.2.0\"/></faceted-project>").getBytes()), true, null);

        upgrade(new WlsControlsFacetsUpgradeParticipant(), project);
        List<FacetedProjectMetadata.InstalledFacet> facets = new FacetedProjectMetadata(project).getInstalledFacets();
        assertEquals("9.2.0", facets.get(0).getVersion());
        assertEquals("9.2", facets.get(1).getVersion());
    }

    @Test
    public void libInstallRecordsGetTheProvidersOfTheProjectKindAndVersion() throws Exception {
        IProject web = TestProjects.createJavaProject("UpgradeLibRecordWeb").getProject();
        TestProjects.installFacet(web, "wls.web", "10.0");
        TestProjects.installFacet(web, "wls.controls", "10.0");
        IEclipsePreferences record = oldRecord(web, "wls.controls", "weblogic-controls-10.0");
        upgrade(new WeblogicControlsFacetLibInstallRecordUpgradeParticipant(), web);
        assertEquals("j2ee-library-provider-wls.controls-10.0", record.get("wls.controls.provider", null));
        assertEquals("expanded-j2ee-library-provider-wls.controls-10.0", record.get("wls.controls.alternative", null));

        IProject util = TestProjects.createJavaProject("UpgradeLibRecordUtil").getProject();
        TestProjects.installFacet(util, "workshop.beehive.controls", "1.0");
        record = oldRecord(util, "workshop.beehive.controls", "beehive-controls-1.0");
        upgrade(new BeehiveControlsFacetLibInstallRecordUpgradeParticipant(), util);
        assertEquals("j2ee-library-provider-beehive.controls-9.2-util", record.get("workshop.beehive.controls.provider", null));
        assertNull(record.get("workshop.beehive.controls.alternative", null));
    }

    @Test
    public void oldLibraryRefLosesItsImplementationVersion() throws Exception {
        IProject project = TestProjects.createJavaProject("UpgradeLibRefs").getProject();
        LibraryModulesSvc.addLibraryModuleRef(project, new LibraryModuleRef("weblogic-controls-10.0",
            new Version("10.0"), new Version("10.0"), true), LibraryModule.Type.WAR);

        upgrade(new ControlsFacetUpgradeParticipants.J2EELibraryRefUpgradeParticipant(), project);
        assertEquals(Arrays.asList(new LibraryModuleRef("weblogic-controls-10.0", new Version("10.0"), null, false)),
            LibraryModulesSvc.getDescriptorReferences(project));
    }

    @Test
    public void domainNeedsAnUpgradeWhenA102ControlLibraryIsMissing() throws Exception {
        String three = "<library><name>weblogic-controls-10.0-war#10.0@10.2</name></library>"
            + "<library><name>beehive-controls-1.0.1-10.0#1.0@1.0.2.2</name></library>"
            + "<library><name>beehive-controls-1.0.1-10.0-war#1.0@1.0.2.2</name></library>";
        String v10 = "<domain-version>10.0.0.0</domain-version>";
        assertEquals(Result.NO_UPGRADE_NEEDED,
            checkDomain(v10 + "<library><name> weblogic-controls-10.0#10.0@10.2 </name></library>" + three));
        assertEquals(Result.UPGRADE_AVAILABLE, checkDomain(v10 + three));
        assertEquals(Result.UPGRADE_AVAILABLE, checkDomain(three));
        assertEquals(Result.NO_UPGRADE_NEEDED, checkDomain("<domain-version>10.3.0.0</domain-version>" + three));
        File noConfig = Files.createTempDirectory("domain").toFile();
        assertEquals(Result.NO_UPGRADE_NEEDED, new DomainUpgradeControlLibCondition().check(null, noConfig));
    }

    @Test
    public void filterRejectsOnlyThe10LibrariesAtSpec10() {
        NoControls92From10RuntimeFilter filter = new NoControls92From10RuntimeFilter();
        assertFalse(filter.check(null, new LibraryModule("weblogic-controls-1.0", new Version("1.0"))));
        assertTrue(filter.check(null, new LibraryModule("weblogic-controls-1.0", new Version("1.1"))));
        assertTrue(filter.check(null, new LibraryModule("weblogic-controls-10.0", new Version("1.0"))));
        assertTrue(filter.check(null, new LibraryModule("weblogic-controls-1.0", null)));
    }

    /** The upgrade wizard's part: check, the declared actions, execute; then no upgrade is left. */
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

    private static Result checkDomain(String content) throws Exception {
        File domain = Files.createTempDirectory("domain").toFile();
        new File(domain, "config").mkdir();
        Files.writeString(new File(domain, "config/config.xml").toPath(), "<domain>" + content + "</domain>");
        return new DomainUpgradeControlLibCondition().check(null, domain);
    }
}
