/*
 * Publishes web and EAR modules to a server of the WebLogic server type and checks what the
 * controls assembly leaves behind. That covers its record, assembly.properties under
 * build/assembly/.src, the copy in the generated web root and deployed module, the logging files
 * in the assembly metadata temp folder, and the EAR's redeploy flag. controlsWebProject prepares
 * each project with the runtime location preference, facets and an optional client manifest.
 * server saves a server with the given modules, and behaviour adapts it to read deployment paths
 * and module state. All publishes are incremental, so the tests change files between publishes to
 * give the next one work.
 */
package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.controls.core.publish.AssemblyConfig;
import com.bea.workshop.controls.core.publish.AssemblyPublishTask;
import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;
import com.bea.workshop.wls.core.server.internal.WeblogicServerBehaviour;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J11: publishing web projects to a WebLogic server runs the controls assembly, copies the
 * generated web root and refreshes the message buffer modules.
 */
@RunWith(EclipseRunner.class)
public class PublishTest {

    /**
     * The runtime install used as each project's runtime location; the controls library jars are
     * resolved from it.
     */
    private static final String WLS_HOME = System.getProperty("wls.home");

    @Test
    public void publishAssemblesCopiesAndRefreshesStandaloneModule() throws Exception {
        // An empty string still creates the client manifest, which is enough for the assembly to
        // run.
        IProject web = controlsWebProject("PubStandaloneWeb", true, "");
        IServer server = server("pub-standalone", ServerUtil.getModule(web));

        IStatus status = server.publish(IServer.PUBLISH_INCREMENTAL, null);
        // The status text is the failure message, so a failed publish shows its cause.
        assertTrue(status.toString(), status.isOK());

        Properties record = load(web.getLocation().append("build/assembly/.src/assembly.properties").toFile());
        // For a standalone module the record holds the project name, the generated web root as
        // module dir, an empty app root and the manifest's path in the output folder.
        assertEquals("PubStandaloneWeb", record.getProperty("module.name"));
        assertEquals(web.getLocation().append("build/weboutput").toOSString(), record.getProperty("module.dir"));
        assertEquals("", record.getProperty("app.root"));
        assertEquals(web.getLocation().append("bin/pkg/Client.controls.properties").toOSString(),
            record.getProperty("client.manifests"));
        // Only checks that the runtime's controls jar is somewhere on the assembly class path.
        assertTrue(record.getProperty("class.path").contains("weblogic-controls.jar"));
        // The workspace sees the assembly output (AptCleanupDelegate) and the patched web root
        // (MessageBufferModulePatchTask).
        assertTrue(web.getFile("build/assembly/.src/assembly.properties").exists());
        assertTrue(web.getFile("build/weboutput/WEB-INF/assembly.properties").exists());

        // Logging files are written to a shared temp folder, not per project.
        File logging = AssemblyConfig.getAssemblyMetadataTempDir("/logging").toFile();
        assertTrue(new File(logging, "commons-logging.properties").isFile());
        String log4j = Files.readString(new File(logging, "log4j.xml").toPath());
        // The placeholder must be replaced by the workspace's .metadata/.controls.log path.
        assertFalse(log4j.contains("@FILE_NAME@"));
        assertTrue(log4j.contains(ResourcesPlugin.getWorkspace().getRoot().getLocation()
            .append(".metadata/.controls.log").toString()));

        // The deployed module's copy must hold the same entries as the record; Properties compares
        // them as maps.
        File deployed = behaviour(server).getDeploymentPath(new IModule[] { ServerUtil.getModule(web) }).toFile();
        assertEquals(load(new File(deployed, "WEB-INF/assembly.properties")), record);

        // A change to a Java source alone has the next publish assemble again.
        File recordFile = web.getLocation().append("build/assembly/.src/assembly.properties").toFile();
        // With the record gone, its reappearance after the next publish shows that the assembly
        // ran again.
        assertTrue(recordFile.delete());
        write(web.getFile("src/pkg/Changed.java"), "package pkg; class Changed {}");
        // Waits for the build of the new source before publishing.
        TestProjects.waitForJobs();
        assertTrue(server.publish(IServer.PUBLISH_INCREMENTAL, null).isOK());
        assertTrue(recordFile.exists());
    }

    @Test
    public void applicationDescriptorChangedByAssemblySetsEarRedeploy() throws Exception {
        IProject web = controlsWebProject("PubEarWeb", true, "");
        IProject ear = ResourcesPlugin.getWorkspace().getRoot().getProject("PubEar");
        ear.create(null);
        ear.open(null);
        TestProjects.installFacet(ear, "wls.ear", "10.0");
        IProjectDescription description = ear.getDescription();
        // The EAR gets the web project as a module through its referenced projects.
        description.setReferencedProjects(new IProject[] { web });
        ear.setDescription(description, null);
        IModule earModule = ServerUtil.getModule(ear);
        IServer server = server("pub-ear", earModule);
        WeblogicServerBehaviour behaviour = behaviour(server);

        // An assembly that leaves META-INF/application.xml alone leaves the EAR to be updated.
        assertTrue(server.publish(IServer.PUBLISH_INCREMENTAL, null).isOK());
        File earDeploy = behaviour.getDeploymentPath(new IModule[] { earModule }).toFile();
        // For a web module inside an EAR, app.root is the EAR's deployment path, not empty.
        assertEquals(earDeploy.getPath(),
            load(web.getLocation().append("build/assembly/.src/assembly.properties").toFile()).getProperty("app.root"));
        // After an assembly that leaves application.xml unchanged, the EAR module is not marked
        // for redeploy.
        assertFalse(behaviour.getWeblogicModule(new IModule[] { earModule }).isRedeploy());

        // One that changes it has the EAR redeployed.
        write(web.getFile("bin/pkg/Client.controls.properties"), "application.xml=changed\n");
        write(web.getFile("WebContent/index.html"), "changed");
        assertTrue(server.publish(IServer.PUBLISH_INCREMENTAL, null).isOK());
        assertTrue(behaviour.getWeblogicModule(new IModule[] { earModule }).isRedeploy());

        // An application descriptor that can't be read fails the publish.
        File appXml = new File(earDeploy, "META-INF/application.xml");
        // A directory put in the file's place makes the application descriptor unreadable as a
        // file; mkdirs returns true only if it created it.
        appXml.delete();
        assertTrue(appXml.mkdirs());
        write(web.getFile("WebContent/index.html"), "changed again");
        // The unreadable descriptor must surface as an error status, not an exception.
        assertEquals(IStatus.ERROR, server.publish(IServer.PUBLISH_INCREMENTAL, null).getSeverity());
    }

    @Test
    public void noAssemblyWithoutControlsFacetOrClientManifestsOrModules() throws Exception {
        // plain has no controls facets; noManifest has both facets but no client manifest, because
        // null skips writing one.
        IProject plain = controlsWebProject("PubPlainWeb", false, "");
        IProject noManifest = controlsWebProject("PubNoManifestWeb", true, null);
        IServer server = server("pub-none", ServerUtil.getModule(plain), ServerUtil.getModule(noManifest));

        assertTrue(server.publish(IServer.PUBLISH_INCREMENTAL, null).isOK());
        // Neither project may get an assembly record: one lacks the facets, the other the
        // manifests.
        assertFalse(plain.getLocation().append("build/assembly/.src/assembly.properties").toFile().exists());
        assertFalse(noManifest.getLocation().append("build/assembly/.src/assembly.properties").toFile().exists());

        // With no modules the task returns an empty array, not null.
        assertEquals(0, new AssemblyPublishTask().getTasks(server, Collections.emptyList()).length);
    }

    /**
     * A Java project with the WebLogic runtime setting and web facet, the two controls facets when
     * asked (their library jars come from the runtime), and a client manifest with the given text
     * in its output folder unless that is null.
     */
    private static IProject controlsWebProject(String name, boolean controls, String manifest) throws Exception {
        IProject project = TestProjects.createJavaProject(name).getProject();
        // Project-scoped preference naming the WebLogic install, from which the facets' library
        // jars are taken.
        new ProjectScope(project).getNode("com.bea.workshop.wls.core").put("runtime.location", WLS_HOME);
        TestProjects.installFacet(project, "wls.web", "10.0");
        if (controls) {
            TestProjects.installFacet(project, "workshop.beehive.controls", "1.0.1");
            TestProjects.installFacet(project, "wls.controls", "10.0");
        }
        // Lets the jobs from the facet installs finish before anything is written into the output
        // folder.
        TestProjects.waitForJobs();
        if (manifest != null) {
            // The manifest goes into bin, which is the path the record's client.manifests must
            // name.
            write(project.getFile("bin/pkg/Client.controls.properties"), manifest);
        }
        return project;
    }

    private static IServer server(String id, IModule... modules) throws Exception {
        // The three nulls are the file to save the server in, its runtime and the progress
        // monitor.
        IServerWorkingCopy wc = ServerCore.findServerType("com.bea.workshop.wls.server").createServer(id, null, null, null);
        // Adds the given modules and removes none.
        wc.modifyModules(modules, null, null);
        // The server is saved with force set to true, and the saved server is returned.
        return wc.save(true, null);
    }

    private static WeblogicServerBehaviour behaviour(IServer server) {
        // Loads the adapter even if its plug-in is not started yet. The cast assumes this server
        // type's behaviour class.
        return (WeblogicServerBehaviour) server.loadAdapter(WeblogicServerBehaviour.class, null);
    }

    private static void write(IFile file, String text) throws Exception {
        // Only the immediate parent is created, and it is cast to a folder, so paths must be at
        // most one missing level deep under an existing folder.
        if (!file.getParent().exists()) {
            ((IFolder) file.getParent()).create(true, true, null);
        }
        if (file.exists()) {
            // Overwrites with force set to true and without keeping local history.
            file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(text.getBytes()), true, null);
        }
    }

    private static Properties load(File file) throws Exception {
        Properties p = new Properties();
        // try-with-resources closes the stream even when load fails.
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }
}
