/*
 * Renders each control template with a template bean the test fills in, writes the result into a
 * Java project as a source file, checks the rendered text for the values set, then runs a full
 * build and fails on any error marker. The project field is set at the start of the test method
 * and read by create, so create cannot run before it. named sets the package and type name, render
 * hands the template a one-entry map with the bean under its context id, and create renders, makes
 * the package folders through mkdirs and writes the file as UTF-8.
 */
package com.bea.workshop.controls.core;

import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.templates.TemplateService;
import com.bea.workshop.controls.core.template.CustomControlTemplateBean;
import com.bea.workshop.controls.core.template.DbControlTemplateBean;
import com.bea.workshop.controls.core.template.EjbControlTemplateBean;
import com.bea.workshop.controls.core.template.GenericControlExtensionTemplateBean;
import com.bea.workshop.controls.core.template.GenericControlTemplateBean;
import com.bea.workshop.controls.core.template.JmsControlTemplateBean;
import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J17: new controls from the plug-in's file templates, rendered as the new-file wizard renders
 * them (the template bean under its contextId, the template its templateId names).
 */
@RunWith(EclipseRunner.class)
public class TemplatesTest {

    /**
     * Assigned once in the test method before the first create, which resolves every source folder
     * against it.
     */
    private IProject project;

    @Test
    public void templatesGiveControlSourcesThatCompile() throws Exception {
        IJavaProject javaProject = TestProjects.createJavaProject("TemplatesProject");
        project = javaProject.getProject();
        // Appends one library entry for beehive-controls.jar below the directory in the wls.home
        // system property so the generated controls compile: the raw classpath is copied one slot
        // longer and the new entry fills the last slot.
        IClasspathEntry[] entries = javaProject.getRawClasspath();
        entries = Arrays.copyOf(entries, entries.length + 1);
        entries[entries.length - 1] = JavaCore.newLibraryEntry(new Path(System.getProperty("wls.home")
            + "/beehive/apache-beehive-svn-snapshot/lib/controls/beehive-controls.jar"), null, null);
        javaProject.setRawClasspath(entries, null);

        // The interface app.Mail is written first; the same bean renamed MailImpl then writes the
        // implementation template beside it as app/MailImpl.java.
        CustomControlTemplateBean custom = named(new CustomControlTemplateBean(), "app", "Mail");
        create(custom, custom.templateId());
        custom.setTypeName("MailImpl");
        create(custom, CustomControlTemplateBean.IMPL_TEMPLATE_ID);
        // With an empty package name create resolves the folder "src/" with nothing after it, so
        // Clock and ClockImpl land in the default package; this pair uses the extensible
        // implementation template.
        custom = named(new CustomControlTemplateBean(), "", "Clock");
        create(custom, custom.templateId());
        custom.setTypeName("ClockImpl");
        create(custom, CustomControlTemplateBean.EXTENSIBLE_IMPL_TEMPLATE_ID);

        GenericControlExtensionTemplateBean extension = named(new GenericControlExtensionTemplateBean(), "app", "MailExtension");
        extension.setControlInterface("app.Mail");
        String mailExtension = create(extension, extension.templateId());
        // In the same package as the interface it extends, the extension must not import it and
        // must extend it by its simple name.
        assertTrue(!mailExtension.contains("import app.Mail;") && mailExtension.contains("extends Mail {"));
        // From another package, app.client, the same interface must be imported.
        extension = named(new GenericControlExtensionTemplateBean(), "app.client", "MailClient");
        extension.setControlInterface("app.Mail");
        assertTrue(create(extension, extension.templateId()).contains("import app.Mail;"));

        DbControlTemplateBean db = named(new DbControlTemplateBean(), "app.db", "Customers");
        db.setJndiName("jdbc/CustomerDS");
        // The JNDI name must appear as a quoted string literal in the source.
        assertTrue(create(db, db.templateId()).contains("\"jdbc/CustomerDS\""));

        EjbControlTemplateBean ejb = named(new EjbControlTemplateBean(), "app.ejb", "AccountControl");
        ejb.setControlInterface("org.apache.beehive.controls.system.ejb.SessionEJBControl");
        ejb.setHomeInterface("java.rmi.Remote");
        ejb.setBusinessInterface("java.lang.Runnable");
        ejb.setEjbHome("ejb/Account");
        // The EJB home value must first appear as the jndiName attribute.
        assertTrue(create(ejb, ejb.templateId()).contains("jndiName = \"ejb/Account\""));
        ejb.setEjbHomeUsingLink(true);
        // With the link flag on, the value must move to ejbLink; render is used instead of create
        // because AccountControl.java was already created above and creating it again would fail,
        // so this variant is checked only as text and never compiled.
        assertTrue(render(ejb, ejb.templateId()).contains("ejbLink = \"ejb/Account\""));

        JmsControlTemplateBean jms = named(new JmsControlTemplateBean(), "app.jms", "Orders");
        jms.setSendJndiName("jms/OrderQueue");
        jms.setSendDestinationType("Queue");
        jms.setReceiveJndiName("jms/ReplyTopic");
        jms.setReceiveDestinationType("Topic");
        jms.setConnectionFactory("jms/OrderFactory");
        jms.setMessageType("Text");
        jms.setParameterType("String");
        String orders = create(jms, jms.templateId());
        // The whole rendered source is the failure message, so a missing name shows in the report.
        assertTrue(orders, orders.contains("\"jms/OrderQueue\"") && orders.contains("\"jms/ReplyTopic\"")
            && orders.contains("\"jms/OrderFactory\""));

        // The full build compiles every file written above.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        for (IMarker marker : project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
            // Only markers of error severity fail; warnings and infos have a lower severity value
            // and pass, and the message names the file and the problem.
            assertTrue(marker.getResource().getName() + ": " + marker.getAttribute(IMarker.MESSAGE, ""),
                marker.getAttribute(IMarker.SEVERITY, 0) < IMarker.SEVERITY_ERROR);
        }
    }

    /**
     * Sets the two names that templates and create read and returns the same bean, so construction
     * and naming fit one expression; the type parameter keeps the concrete bean type for the
     * setters called after it.
     */
    private static <T extends GenericControlTemplateBean> T named(T bean, String packageName, String typeName) {
        bean.setPackageName(packageName);
        bean.setTypeName(typeName);
        return bean;
    }

    /** The wizard's part: the bean under its context id, the template by id. */
    private static String render(GenericControlTemplateBean bean, String templateId) throws Exception {
        // The map holds only this bean, so the template sees no other variables.
        return TemplateService.render(templateId, Collections.<String, Object>singletonMap(bean.contextId(), bean));
    }

    /** Renders the template into the source file the bean's package and type names give. */
    private String create(GenericControlTemplateBean bean, String templateId) throws Exception {
        String source = render(bean, templateId);
        // Dots become slashes, so app.client maps to src/app/client.
        IFolder folder = project.getFolder("src/" + bean.getPackageName().replace('.', '/'));
        mkdirs(folder);
        // The file is created rather than overwritten, so each package and type pair can be
        // written only once per project.
        folder.getFile(bean.getTypeName() + ".java").create(new ByteArrayInputStream(source.getBytes("UTF-8")), true, null);
        return source;
    }

    private static void mkdirs(IContainer container) throws Exception {
        // Recurses to the parent before creating, so missing folders are made top down; the
        // recursion stops at an existing folder or at any container that is not a folder, such as
        // the project.
        if (container instanceof IFolder && !container.exists()) {
            mkdirs(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }
}
