/*
 * Builds one controls project in @BeforeClass and checks the control model ControlManager derives
 * from it, ControlModelUtil.findMethod, and ControlsFileUtil's classification of control files.
 * The project holds source controls, a class folder and a jar whose classes are compiled here with
 * the JDT batch compiler against the Beehive jar, plus a jar manifest naming the bean; a control
 * p.Contributed is also expected to come from a plug-in in the test workbench. All three tests
 * share the static project and javaProject, and the first test edits Fax.java and installs a
 * bundle, so tests running after it see those changes.
 */
package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.ControlModelUtil;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.controls.core.model.IEventSet;
import com.bea.workshop.controls.core.model.IEventSetMethod;
import com.bea.workshop.controls.core.model.friend.ControlUIBridge;
import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.batch.BatchCompiler;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J6-J8: control discovery and the control model of a controls project, finding the Java method
 * of a control method, and classifying control files.
 */
@RunWith(EclipseRunner.class)
public class ControlModelTest {

    /**
     * Imports put at the top of every test source so the annotations can be written by simple
     * name.
     */
    private static final String API = "import org.apache.beehive.controls.api.bean.*;\n"
        + "import org.apache.beehive.controls.api.events.EventSet;\n";
    /**
     * Beehive controls jar under the install named by wls.home; both the batch compiler and the
     * project class path use it.
     */
    private static final File BEEHIVE = new File(System.getProperty("wls.home"),
        "beehive/apache-beehive-svn-snapshot/lib/controls/beehive-controls.jar");

    private static IJavaProject javaProject;
    private static IProject project;

    @BeforeClass
    public static void createControlsProject() throws Exception {
        javaProject = TestProjects.createJavaProject("ModelProject");
        project = javaProject.getProject();
        // Mail names its implementation through defaultBinding and nests an event set, so the
        // model can be checked for both.
        write("src/a/Mail.java", "package a;\n" + API + "@ControlInterface(defaultBinding = \"a.SmtpMail\")\n"
            + "public interface Mail {\n  void send(String to, int times);\n"
            + "  @EventSet interface Callback { void sent(String to); }\n}\n");
        // SmtpMail implements Extensible, which the model is expected to report as isExtensible on
        // Mail.
        write("src/a/SmtpMail.java", "package a;\n" + API + "@ControlImplementation\n"
            + "public class SmtpMail implements Mail, Extensible {\n  public void send(String to, int times) {}\n"
            + "  public Object invoke(java.lang.reflect.Method m, Object[] args) { return null; }\n}\n");
        write("src/a/MailExt.java", "package a;\n" + API + "@ControlExtension public interface MailExt extends Mail {}\n");
        write("src/a/Fax.java", "package a;\n" + API + "@ControlInterface public interface Fax {}\n");
        // FaxImpl has no annotation and nothing binds to it, yet the test expects the model to
        // give it as Fax's implementation.
        write("src/a/FaxImpl.java", "package a;\npublic class FaxImpl implements Fax {}\n");
        write("src/a/Util.java", "package a;\npublic class Util {}\n");
        // Hidden is a control interface that the test expects to be missing from the model.
        write("src/excluded/Hidden.java", "package excluded;\n" + API + "@ControlInterface public interface Hidden {}\n");

        // A class folder and a jar whose manifest names the control bean, compiled here.
        File tmp = Files.createTempDirectory("controls").toFile();
        // Timer is compiled straight into the project's classes folder on disk, which the
        // workspace only sees after the refresh below.
        compile(tmp, project.getLocation().append("classes").toFile(), "c/Timer.java",
            "package c;\n" + API + "@ControlInterface public interface Timer { void start(long delay); }\n");
        // Queue is compiled into the temporary directory; only j/Queue.class is then copied into
        // the jar.
        compile(tmp, tmp, "j/Queue.java",
            "package j;\n" + API + "@ControlInterface public interface Queue { void put(String message); }\n");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // A per-entry manifest section for j/QueueBean.class carrying the attribute
        // Beehive-Control with value true.
        manifest.getEntries().put("j/QueueBean.class", new Attributes());
        manifest.getAttributes("j/QueueBean.class").putValue("Beehive-Control", "true");
        project.getLocation().append("lib").toFile().mkdirs();
        try (JarOutputStream jar = new JarOutputStream(
            new FileOutputStream(project.getLocation().append("lib/queue.jar").toFile()), manifest)) {
            jar.putNextEntry(new JarEntry("j/Queue.class"));
            jar.write(Files.readAllBytes(new File(tmp, "j/Queue.class").toPath()));
        }
        // Refresh so the workspace knows the classes folder and jar written with java.io before
        // they become library entries.
        project.refreshLocal(IResource.DEPTH_INFINITE, null);

        // Appends the Beehive jar, the class folder and the jar to the project's existing raw
        // class path entries.
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
        entries.add(JavaCore.newLibraryEntry(new Path(BEEHIVE.getPath()), null, null));
        entries.add(JavaCore.newLibraryEntry(project.getFolder("classes").getFullPath(), null, null));
        entries.add(JavaCore.newLibraryEntry(project.getFile("lib/queue.jar").getFullPath(), null, null));
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), null);
        // The facet is installed once the class path is complete, and waitForJobs lets jobs
        // started by the setup finish before any test runs.
        TestProjects.installFacet(project, "workshop.beehive.controls", "1.0.1");
        TestProjects.waitForJobs();
    }

    @Test
    public void modelHoldsControlsFromSourcesClassFoldersJarsAndPlugins() throws Exception {
        IControlModel model = ControlManager.getControlModel(project);

        IControl mail = model.getControl("a.Mail");
        assertEquals(IControl.ControlOrigin.SOURCE_FILE, mail.getOrigin());
        assertEquals("a.SmtpMail", mail.getImplementationClassName());
        assertTrue(mail.isExtensible());
        // Parameter names come from the source; types are fully qualified for references and bare
        // for primitives.
        IControlMethod send = method(mail, "send");
        assertEquals(Arrays.asList("to", "times"), send.getParameterNames());
        assertEquals(Arrays.asList("java.lang.String", "int"), send.getParameterTypes());
        IEventSet callback = mail.getEventSets().iterator().next();
        assertEquals("a.Mail.Callback", callback.getFullyQualifiedName());
        assertEquals("sent", callback.getMethods().iterator().next().getMethodName());
        // findControlByTypeName maps the implementation type back to the control it implements.
        assertEquals(mail, model.findControlByTypeName("a.SmtpMail"));

        IControl fax = model.getControl("a.Fax");
        assertEquals("a.FaxImpl", fax.getImplementationClassName());
        assertFalse(fax.isExtensible());
        IControl extension = model.getControl("a.MailExt");
        // The extension has no implementation of its own but still lists send, inherited from
        // Mail.
        assertTrue(extension.isControlExtension());
        assertNull(extension.getImplementationClassName());
        method(extension, "send");

        // Controls found in the class folder and the jar carry CLASS_FILE and JAR_FILE origins and
        // still expose their methods with parameter types.
        IControl timer = model.getControl("c.Timer");
        assertEquals(IControl.ControlOrigin.CLASS_FILE, timer.getOrigin());
        assertEquals(Arrays.asList("long"), method(timer, "start").getParameterTypes());
        IControl queue = model.getControl("j.Queue");
        assertEquals(IControl.ControlOrigin.JAR_FILE, queue.getOrigin());
        method(queue, "put");
        // p.Contributed is created nowhere in this test; it must come from a plug-in extension,
        // and its UI label is expected to be the simple name.
        IControl contributed = model.getControl("p.Contributed");
        assertEquals(IControl.ControlOrigin.PLUGIN, contributed.getOrigin());
        assertEquals("Contributed", new ControlUIBridge(contributed).getLabel());
        assertEquals("p.ContributedImpl", contributed.getImplementationClassName());
        assertTrue(contributed.isExtensible());
        assertNull(model.getControl("excluded.Hidden"));

        // The cache hears the edit through the Java model and has the model rebuilt.
        project.getFile("src/a/Fax.java").setContents(new ByteArrayInputStream(("package a;\n" + API
            + "@ControlInterface public interface Fax { void dial(String number); }\n").getBytes()), true, false, null);
        // After the jobs settle, the model obtained before the edit must return the new dial
        // method.
        TestProjects.waitForJobs();
        method(model.getControl("a.Fax"), "dial");

        // A bundle started later contributes a control: the registry change has the model rebuilt.
        File late = Files.createTempDirectory("late").toFile();
        // A minimal bundle in a directory: a manifest with a singleton symbolic name, which a
        // bundle contributing extensions through plugin.xml needs, and a plugin.xml adding q.Late
        // to the controls extension point.
        new File(late, "META-INF").mkdirs();
        Files.writeString(new File(late, "META-INF/MANIFEST.MF").toPath(), "Manifest-Version: 1.0\n"
            + "Bundle-ManifestVersion: 2\nBundle-SymbolicName: late.controls;singleton:=true\nBundle-Version: 1.0.0\n");
        Files.writeString(new File(late, "plugin.xml").toPath(), "<?xml version=\"1.0\"?><plugin><extension "
            + "point=\"com.bea.workshop.controls.core.controls\"><control id=\"late\" class=\"q.Late\"/></extension></plugin>");
        // A reference: location installs the directory in place rather than copying it.
        ControlsCorePlugin.getDefault().getBundle().getBundleContext().installBundle("reference:" + late.toURI()).start();
        // Polls up to 100 times with 100 ms sleeps, about 10 seconds in all, since the registry
        // change reaches the model asynchronously.
        for (int i = 0; i < 100 && model.getControl("q.Late") == null; i++) {
            Thread.sleep(100);
            TestProjects.waitForJobs();
        }
        assertEquals(IControl.ControlOrigin.PLUGIN, model.getControl("q.Late").getOrigin());
    }

    @Test
    public void findMethodFindsTheJavaMethodOfControlAndEventSetMethods() throws Exception {
        IControl mail = ControlManager.getControlModel(project).getControl("a.Mail");
        IType mailType = javaProject.findType("a.Mail");
        IControlMethod send = method(mail, "send");
        assertEquals(mailType.getMethod("send", new String[] { "QString;", "I" }),
            ControlModelUtil.findMethod(send, mailType));
        IEventSetMethod sent = mail.getEventSets().iterator().next().getMethods().iterator().next();
        // For an event set method, findMethod takes no type and finds the nested Callback
        // interface itself.
        assertEquals(mailType.getType("Callback").getMethod("sent", new String[] { "QString;" }),
            ControlModelUtil.findMethod(sent));
        // Given a type that lacks the method, findMethod returns null.
        assertNull(ControlModelUtil.findMethod(send, javaProject.findType("a.Util")));
    }

    @Test
    public void controlFilesAreToldApartByContentType() throws Exception {
        IFile mailFile = project.getFile("src/a/Mail.java");
        IFile extensionFile = project.getFile("src/a/MailExt.java");
        IFile implFile = project.getFile("src/a/SmtpMail.java");
        // Each check accepts either the file or its IType, and both forms must agree.
        assertTrue(ControlsFileUtil.isControlInterface(mailFile));
        assertTrue(ControlsFileUtil.isControlInterface(javaProject.findType("a.Mail")));
        assertTrue(ControlsFileUtil.isControlExtension(extensionFile));
        assertTrue(ControlsFileUtil.isControlExtension(javaProject.findType("a.MailExt")));
        assertTrue(ControlsFileUtil.isControlImplementation(implFile));
        assertTrue(ControlsFileUtil.isControlImplementation(javaProject.findType("a.SmtpMail")));
        // The categories exclude each other: an extension is not a control interface, and an
        // interface is not an implementation.
        assertFalse(ControlsFileUtil.isControlInterface(extensionFile));
        assertFalse(ControlsFileUtil.isControlImplementation(mailFile));

        IFile plain = project.getFile("src/a/Util.java");
        assertFalse(ControlsFileUtil.isControlInterface(plain) || ControlsFileUtil.isControlExtension(plain)
            || ControlsFileUtil.isControlImplementation(plain));
        // j.Queue is in the model but comes from a jar; as a binary type it is not classified as a
        // control interface.
        assertFalse(ControlsFileUtil.isControlInterface(javaProject.findType("j.Queue")));
    }

    /**
     * Linear search by name; the first match wins among overloads, and a missing method fails the
     * test with the control's toString in the message.
     */
    private static IControlMethod method(IControl control, String name) {
        for (IControlMethod method : control.getMethods()) {
            if (method.getMethodName().equals(name)) {
                return method;
            }
        }
        throw new AssertionError(control + " has no method " + name);
    }

    /**
     * Creates only the immediate parent folder when missing, so the folder above it must already
     * exist.
     */
    private static IFile write(String path, String text) throws Exception {
        IFile file = project.getFile(path);
        IFolder folder = (IFolder) file.getParent();
        if (!folder.exists()) {
            folder.create(true, true, null);
        }
        file.create(new ByteArrayInputStream(text.getBytes()), true, null);
        return file;
    }

    /**
     * Compiles one source for Java 1.8 against the Beehive jar with annotation processing off, so
     * nothing else is generated; compiler errors are collected as the assertion message and normal
     * output is discarded.
     */
    private static void compile(File tmp, File out, String path, String text) throws Exception {
        File source = new File(tmp, "src/" + path);
        source.getParentFile().mkdirs();
        Files.writeString(source.toPath(), text);
        StringWriter errors = new StringWriter();
        assertTrue(errors.toString(), BatchCompiler.compile(new String[] { "-1.8", "-proc:none", "-cp", BEEHIVE.getPath(),
            "-d", out.getPath(), source.getPath() }, new PrintWriter(new StringWriter()), new PrintWriter(errors), null));
    }
}
