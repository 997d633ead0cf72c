package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;
import com.bea.workshop.controls.core.test.TestWorkbench;
import com.bea.workshop.wls.core.facets.WlsEarFacet;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.LibraryModulesSvc;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J12 and J13: the post-ops this plug-in contributes to WTP's Add to EAR / Remove from EAR move
 * the controls library refs between a web project's weblogic.xml and its EAR refs. The test does
 * WTP's part: an operation with WTP's id on a data model with the EAR as source component and the
 * web projects as target components.
 */
@RunWith(EclipseRunner.class)
public class EarLibraryRefsTest {

    private static final String SOURCE = "ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT";
    private static final String TARGET = "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT";
    private static final String BEEHIVE_WAR = "beehive-controls-1.0.1-10.0-war";
    private static final String WLS_WAR = "weblogic-controls-10.0-war";
    private static final String BEEHIVE_EAR = "beehive-controls-1.0.1-10.0";
    private static final String WLS_EAR = "weblogic-controls-10.0";
    private static final String ADD = "org.eclipse.jst.j2ee.application.internal.operations.AddComponentToEnterpriseApplicationOp";
    private static final String REMOVE =
        "org.eclipse.jst.j2ee.application.internal.operations.RemoveComponentFromEnterpriseApplicationOperation";

    @BeforeClass
    public static void startWorkbench() throws Exception {
        TestWorkbench.start();
    }

    @AfterClass
    public static void stopWorkbench() throws Exception {
        TestWorkbench.stop();
    }

    @Test
    public void addToEarMovesWarRefsToEarRefs() throws Exception {
        IProject web = web("J12Web", true);
        // Refs are matched by name: a WAR ref of another specification version moves too.
        writeWarRefs(web, ref(BEEHIVE_WAR, "1.0") + ref(WLS_WAR, "9.9"));
        String before = "[" + BEEHIVE_WAR + ", " + WLS_WAR + "]";

        // Left as it was: an EAR without the WebLogic EAR facet, an EAR without weblogic-application.xml.
        IProject plainEar = ear("J12PlainEar", false);
        assertEquals(IStatus.OK, run(ADD, plainEar, web).getSeverity());
        assertEquals(before, refs(web));
        IProject earWithoutDescriptor = ResourcesPlugin.getWorkspace().getRoot().getProject("J12BareEar");
        earWithoutDescriptor.create(null);
        earWithoutDescriptor.open(null);
        TestProjects.installFacet(earWithoutDescriptor, "wls.ear", "10.0");
        assertEquals(IStatus.OK, run(ADD, earWithoutDescriptor, web).getSeverity());
        assertEquals(before, refs(web));

        // No target component, no job; with the web project, both WAR refs become EAR refs.
        IProject ear = ear("J12Ear", true);
        assertNull(run(ADD, ear));
        assertEquals(IStatus.OK, run(ADD, ear, web).getSeverity());
        assertEquals("[" + BEEHIVE_EAR + ", " + WLS_EAR + "]", refs(web));
        assertEquals("[" + BEEHIVE_EAR + ", " + WLS_EAR + "]", refs(ear));
    }

    @Test
    public void removeFromEarPutsWarRefsBackAndLeavesTheEarRefsOthersHold() throws Exception {
        String warRefs = ref(BEEHIVE_WAR, "1.0") + ref(WLS_WAR, "10.0");
        IProject web = web("J13Web", true);
        writeWarRefs(web, warRefs);
        IProject ear = ear("J13Ear", true);
        assertEquals(IStatus.OK, run(ADD, ear, web).getSeverity());
        assertEquals(IStatus.OK, run(REMOVE, ear, web).getSeverity());
        assertEquals("[" + BEEHIVE_WAR + ", " + WLS_WAR + "]", refs(web));
        assertEquals("[]", refs(ear));

        // Another web project still in the EAR holds the WebLogic controls ref: it stays. One without
        // the Beehive controls facet is left alone.
        IProject other = web("J13Other", true);
        IProject wlsOnly = web("J13WlsOnly", false);
        writeWarRefs(other, warRefs);
        writeWarRefs(wlsOnly, ref(WLS_WAR, "10.0"));
        IProject shared = ear("J13SharedEar", true);
        assertEquals(IStatus.OK, run(ADD, shared, other, wlsOnly).getSeverity());
        assertEquals(IStatus.OK, run(REMOVE, shared, other).getSeverity());
        assertEquals("[" + BEEHIVE_WAR + ", " + WLS_WAR + "]", refs(other));
        assertEquals("[" + WLS_EAR + "]", refs(shared));
        assertNull(run(REMOVE, shared, wlsOnly));
        assertEquals("[" + WLS_EAR + "]", refs(wlsOnly));
    }

    /** A web project with the WebLogic web facet and the controls facets. */
    private static IProject web(String name, boolean beehive) throws Exception {
        IProject project = TestProjects.createJavaProject(name).getProject();
        TestProjects.installFacet(project, "wls.web", "10.0");
        if (beehive) {
            TestProjects.installFacet(project, "workshop.beehive.controls", "1.0.1");
        }
        TestProjects.installFacet(project, "wls.controls", "10.0");
        return project;
    }

    /** An EAR project, with the WebLogic EAR facet and an empty weblogic-application.xml or neither. */
    private static IProject ear(String name, boolean wls) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        if (wls) {
            TestProjects.installFacet(project, "wls.ear", "10.0");
            write(project, "EarContent/META-INF/weblogic-application.xml", "<weblogic-application></weblogic-application>");
        }
        return project;
    }

    private static void writeWarRefs(IProject web, String refs) throws Exception {
        write(web, "WebContent/WEB-INF/weblogic.xml", "<weblogic-web-app>" + refs + "</weblogic-web-app>");
    }

    private static String ref(String name, String spec) {
        return "<library-ref><library-name>" + name + "</library-name><specification-version>" + spec
            + "</specification-version></library-ref>";
    }

    private static void write(IProject project, String path, String content) throws Exception {
        java.nio.file.Path file = project.getLocation().append(path).toFile().toPath();
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
    }

    /** The names in the project's descriptor, then (for a web project) the controls EAR refs kept with it. */
    private static String refs(IProject project) throws Exception {
        List<String> names = new ArrayList<String>();
        for (LibraryModuleRef ref : LibraryModulesSvc.getDescriptorReferences(project)) {
            names.add(ref.getName());
        }
        for (String name : new String[] { BEEHIVE_EAR, WLS_EAR }) {
            if (!WlsEarFacet.isInstalled(project) && LibraryModulesSvc.containsLibraryRef(project, new LibraryModuleRef(name, null, null, false), true)) {
                names.add(name);
            }
        }
        return names.toString();
    }

    /**
     * Does WTP's part: runs an operation with WTP's id on a data model with the EAR as source and
     * the web projects as targets, through the frameworks' runtime, which runs the post-ops
     * contributed for that id. Waits for the job a post-op schedules and returns its result, or
     * null when none was scheduled.
     */
    private static IStatus run(String operationId, IProject ear, IProject... webs) throws Exception {
        IDataModel model = DataModelFactory.createDataModel(new AbstractDataModelProvider() {
            public Set getPropertyNames() {
                Set names = super.getPropertyNames();
                names.add(SOURCE);
                names.add(TARGET);
                return names;
            }

            public IDataModelOperation getDefaultOperation() {
                AbstractDataModelOperation operation = new AbstractDataModelOperation(model) {
                    // WTP's part: the EAR has the web projects as modules after an add, no longer after a remove.
                    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                        try {
                            IProjectDescription description = ear.getDescription();
                            Set<IProject> modules = new LinkedHashSet<IProject>(Arrays.asList(description.getReferencedProjects()));
                            if (operationId.equals(ADD)) {
                                modules.addAll(Arrays.asList(webs));
                            } else {
                                modules.removeAll(Arrays.asList(webs));
                            }
                            description.setReferencedProjects(modules.toArray(new IProject[0]));
                            ear.setDescription(description, null);
                            return Status.OK_STATUS;
                        } catch (CoreException e) {
                            throw new ExecutionException(e.getMessage(), e);
                        }
                    }
                };
                operation.setID(operationId);
                return operation;
            }
        });
        List<IVirtualComponent> targets = new ArrayList<IVirtualComponent>();
        for (IProject web : webs) {
            targets.add(() -> web);
        }
        model.setProperty(SOURCE, (IVirtualComponent) () -> ear);
        model.setProperty(TARGET, targets);
        // Held while the operations run, so the job a post-op schedules is still there to be found.
        IJobManager manager = Job.getJobManager();
        Job job = null;
        manager.suspend();
        try {
            assertEquals(IStatus.OK, model.getDefaultOperation().execute(null, null).getSeverity());
            for (Job j : manager.find(null)) {
                Class<?> owner = j.getClass().getEnclosingClass();
                if (owner != null && AbstractDataModelOperation.class.isAssignableFrom(owner)) {
                    job = j;
                }
            }
        } finally {
            manager.resume();
        }
        if (job == null) {
            return null;
        }
        job.join();
        return job.getResult();
    }
}
