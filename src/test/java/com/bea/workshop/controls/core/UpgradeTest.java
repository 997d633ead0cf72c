/*
 * Puts projects into an old state, runs every registered project upgrade participant on them, and
 * checks the returned actions and the resulting build spec, factory path, facet metadata,
 * preference records and library references; it also checks the one domain upgrade condition
 * against generated config.xml files and the one library auto-registration filter. Participants,
 * conditions and filters are all found through the extension registry by contributions, which
 * makes a new instance of each contributed class. upgrade calls check, getActions and execute in
 * that order for each participant that reports work, then requires at least one action and that no
 * participant reports work afterwards, so every upgrade test also proves the upgrade finishes in
 * one pass.
 */
package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.builder.core.BuilderUtils;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant.Action;
import com.bea.workshop.common.util.wtp.FacetedProjectMetadata;
import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;
import com.bea.workshop.wls.core.j2eelib.IAutoRegistrationFilter;
import com.bea.workshop.wls.core.j2eelib.LibraryModule;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.LibraryModulesSvc;
import com.bea.workshop.wls.core.j2eelib.Version;
import com.bea.workshop.wls.core.upgrade.IDomainUpgradeCondition;
import com.bea.workshop.wls.core.upgrade.IDomainUpgradeCondition.Result;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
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
        // Two old builder ids and one current validator id are added to the build spec.
        for (String id : new String[] { "com.bea.wlw.controls.core.AssemblyPublishCleaner",
                "com.bea.wlw.controls.core.ControlValidator", "com.bea.workshop.controls.core.ControlValidator" }) {
            BuilderUtils.augmentBuildSpec(project, id, null, null);
        }

        Set<Action> actions = upgrade(project);
        // Editing .project must be the only action collected.
        assertEquals(Collections.singleton(new Action(Action.Type.EDIT, project.getFile(".project"))), actions);
        ICommand[] commands = project.getDescription().getBuildSpec();
        // Two commands remain in all, the cleaner under its com.bea.workshop id in second place;
        // neither validator survives.
        assertEquals(2, commands.length);
        assertEquals("com.bea.workshop.controls.core.AssemblyPublishCleaner", commands[1].getBuilderName());
    }

    @Test
    public void oldFactoryJarsMakeWayForThePlugin() throws Exception {
        IJavaProject jproj = TestProjects.createJavaProject("UpgradeFactoryPath");
        FactoryPath path = (FactoryPath) AptConfig.getFactoryPath(jproj);
        // Two old jars go on the factory path through the WEBLOGIC_HOME variable and this
        // plug-in's own factory entry is disabled, the state the upgrade has to reverse.
        path.addVarJar(new Path("WEBLOGIC_HOME/beehive/apache-beehive-svn-snapshot/lib/controls/beehive-controls.jar"));
        path.addVarJar(new Path("WEBLOGIC_HOME/beehive/weblogic-beehive/weblogic-controls.jar"));
        path.disablePlugin(ControlsCorePlugin.PLUGIN_ID);
        AptConfig.setFactoryPath(jproj, path);

        upgrade(jproj.getProject());
        // The saved .factorypath XML is read as text: no WEBLOGIC_HOME entry may remain and the
        // plug-in entry must be enabled.
        String factoryPath = new String(jproj.getProject().getFile(".factorypath").getContents().readAllBytes());
        assertFalse(factoryPath, factoryPath.contains("WEBLOGIC_HOME"));
        assertTrue(factoryPath, factoryPath.contains("id=\"com.bea.workshop.controls.core\" enabled=\"true\""));
    }

    @Test
    public void wlsControlsVersion920BecomesTheFacetVersion() throws Exception {
        IProject project = TestProjects.createJavaProject("UpgradeFacetMetadata").getProject();
        // Facet metadata is written by hand with both facets at 9.2.0.
        project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml").create(new ByteArrayInputStream(
            ("<faceted-project><installed facet=\"wls.web\" version=\"9.2.0\"/>"
            + "<installed facet=\"wls.controls\" version=\"9.2.0\"/></faceted-project>").getBytes()), true, null);

        upgrade(project);
        List<FacetedProjectMetadata.InstalledFacet> facets = new FacetedProjectMetadata(project).getInstalledFacets();
        // Only the second entry, wls.controls, becomes 9.2; wls.web keeps 9.2.0.
        assertEquals("9.2.0", facets.get(0).getVersion());
        assertEquals("9.2", facets.get(1).getVersion());
    }

    @Test
    public void libInstallRecordsGetTheProvidersOfTheProjectKindAndVersion() throws Exception {
        IProject web = TestProjects.createJavaProject("UpgradeLibRecordWeb").getProject();
        TestProjects.installFacet(web, "wls.web", "10.0");
        TestProjects.installFacet(web, "wls.controls", "10.0");
        // The old record holds the old library name as the provider value, the form the upgrade
        // replaces.
        IEclipsePreferences record = oldRecord(web, "wls.controls", "weblogic-controls-10.0");
        upgrade(web);
        // For a web project at 10.0 both the provider and the alternative id carry facet name and
        // version.
        assertEquals("j2ee-library-provider-wls.controls-10.0", record.get("wls.controls.provider", null));
        assertEquals("expanded-j2ee-library-provider-wls.controls-10.0", record.get("wls.controls.alternative", null));

        IProject util = TestProjects.createJavaProject("UpgradeLibRecordUtil").getProject();
        TestProjects.installFacet(util, "workshop.beehive.controls", "1.0");
        record = oldRecord(util, "workshop.beehive.controls", "beehive-controls-1.0");
        upgrade(util);
        // A project with only workshop.beehive.controls 1.0 gets a util provider id for 9.2 and no
        // alternative at all.
        assertEquals("j2ee-library-provider-beehive.controls-9.2-util", record.get("workshop.beehive.controls.provider", null));
        assertNull(record.get("workshop.beehive.controls.alternative", null));
    }

    @Test
    public void oldLibraryRefLosesItsImplementationVersion() throws Exception {
        IProject project = TestProjects.createJavaProject("UpgradeLibRefs").getProject();
        // The ref starts with an implementation version of 10.0 and true as its last argument.
        LibraryModulesSvc.addLibraryModuleRef(project, new LibraryModuleRef("weblogic-controls-10.0",
            new Version("10.0"), new Version("10.0"), true), LibraryModule.Type.WAR);

        upgrade(project);
        // After the upgrade exactly one ref remains, same name and spec version, with null
        // implementation version and false.
        assertEquals(Arrays.asList(new LibraryModuleRef("weblogic-controls-10.0", new Version("10.0"), null, false)),
            LibraryModulesSvc.getDescriptorReferences(project));
    }

    @Test
    public void domainNeedsAnUpgradeWhenA102ControlLibraryIsMissing() throws Exception {
        // These three libraries are present in every case below; only the plain
        // weblogic-controls-10.0 library varies.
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
        // A directory with no config/config.xml reports no upgrade needed.
        assertEquals(Result.NO_UPGRADE_NEEDED, condition().check(null, noConfig));
    }

    @Test
    public void filterRejectsOnlyThe10LibrariesAtSpec10() throws Exception {
        List<IAutoRegistrationFilter> filters = contributions("com.bea.workshop.wls.core.j2eelib.autoRegistrationFilters",
            IAutoRegistrationFilter.class);
        // Exactly one filter may be registered at the point.
        assertEquals(1, filters.size());
        IAutoRegistrationFilter filter = filters.get(0);
        // False only for weblogic-controls-1.0 at version 1.0; another version, another name or a
        // null version give true.
        assertFalse(filter.check(null, new LibraryModule("weblogic-controls-1.0", new Version("1.0"))));
        assertTrue(filter.check(null, new LibraryModule("weblogic-controls-1.0", new Version("1.1"))));
        assertTrue(filter.check(null, new LibraryModule("weblogic-controls-10.0", new Version("1.0"))));
        assertTrue(filter.check(null, new LibraryModule("weblogic-controls-1.0", null)));
    }

    /**
     * The upgrade wizard's part: each participant contributed at the stand-in framework's extension
     * point that finds the project in need is asked for its actions, then executes; after that none
     * does. Returns the actions of all.
     */
    private static Set<Action> upgrade(IProject project) throws Exception {
        List<IProjectUpgradeParticipant> participants = contributions(
            "com.bea.workshop.common.upgrade.projectUpgradeParticipants", IProjectUpgradeParticipant.class);
        // Exactly six participants must be registered; adding or removing a contribution changes
        // this count.
        assertEquals(6, participants.size());
        // A LinkedHashSet keeps first-seen order and drops any action equal to one already
        // collected.
        Set<Action> actions = new LinkedHashSet<Action>();
        for (IProjectUpgradeParticipant participant : participants) {
            if (participant.check(project)) {
                // Actions are asked for before execute, so they describe the project before the
                // change.
                actions.addAll(participant.getActions(project));
                participant.execute(project, null);
            }
        }
        assertFalse(actions.isEmpty());
        for (IProjectUpgradeParticipant participant : participants) {
            // Every participant is checked a second time, also those that did not run, and none
            // may report work.
            assertFalse(participant.check(project));
        }
        return actions;
    }

    /** New instances of the classes contributed at the extension point. */
    private static <T> List<T> contributions(String point, Class<T> type) throws Exception {
        List<T> contributions = new ArrayList<T>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
            // Each element's class attribute gives a new instance; cast throws ClassCastException
            // if a contribution is of another type.
            contributions.add(type.cast(element.createExecutableExtension("class")));
        }
        return contributions;
    }

    private static IDomainUpgradeCondition condition() throws Exception {
        List<IDomainUpgradeCondition> conditions = contributions(
            "com.bea.workshop.wls.core.upgrade.domainUpgradeConditions", IDomainUpgradeCondition.class);
        // Exactly one domain condition may be registered.
        assertEquals(1, conditions.size());
        return conditions.get(0);
    }

    private static IEclipsePreferences oldRecord(IProject project, String facet, String library) throws Exception {
        IEclipsePreferences record = new ProjectScope(project).getNode("com.bea.workshop.common.libprov");
        record.put(facet + ".provider", library);
        // Flushing saves the node to the project's settings, so a participant reading the
        // preferences sees the old value.
        record.flush();
        return record;
    }

    private static Result checkDomain(String content) throws Exception {
        // Each call gets a new temporary domain directory, and content is wrapped in a single
        // domain element inside config/config.xml.
        File domain = Files.createTempDirectory("domain").toFile();
        new File(domain, "config").mkdir();
        Files.writeString(new File(domain, "config/config.xml").toPath(), "<domain>" + content + "</domain>");
        return condition().check(null, domain);
    }
}
