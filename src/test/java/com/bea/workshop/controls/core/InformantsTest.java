/*
 * Runs the annotation editor's path on real sources. A single project, built once, holds the
 * beehive-controls jar from wls.home, both controls facets and several control files in package
 * pkg. For each check, unit opens a compilation unit and contentType reads its content type.
 * informants creates fresh instances of the registry's classes for that type. declaration finds
 * the body declaration, with bindings, around the first occurrence of a marker string.
 * assertOffered and the direct calls then compare getAnnotations and getSymbolicValue results.
 * Every test shares the project and its files, so markers must occur first at the intended
 * declaration in the source text.
 */
package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bea.workshop.common.informant.informants.BaseInformant;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J9: the annotation editor's part (the file's content type, the informants the two facet installs
 * mapped to it, getAnnotations / getSymbolicValue on a declaration) and the informants' rules.
 */
@RunWith(EclipseRunner.class)
public class InformantsTest {

    /**
     * Shared by all tests. It is set once in createControls and never reset.
     */
    private static IJavaProject project;

    @BeforeClass
    public static void createControls() throws Exception {
        project = TestProjects.createJavaProject("InformantsProject");
        // copyOf keeps the first two raw entries (padding with null if there are fewer), and the
        // third slot is then overwritten with the jar. Any raw entries beyond two are dropped.
        IClasspathEntry[] classpath = Arrays.copyOf(project.getRawClasspath(), 3);
        // If the wls.home property is unset, the concatenation yields a path starting with
        // "null/", and the jar entry points nowhere.
        classpath[2] = JavaCore.newLibraryEntry(new Path(System.getProperty("wls.home")
            + "/beehive/apache-beehive-svn-snapshot/lib/controls/beehive-controls.jar"), null, null);
        project.setRawClasspath(classpath, null);
        TestProjects.installFacet(project.getProject(), "workshop.beehive.controls", "1.0.1");
        TestProjects.installFacet(project.getProject(), "wls.controls", "10.0");
        // The package folder must exist before write creates files in it. write also prepends the
        // matching package line.
        project.getProject().getFolder("src/pkg").create(true, true, null);
        // Each nested member is a case for the interface informant: an annotated and a plain
        // event-set interface, a property-set and a loose annotation type, a control and a plain
        // field. There is also an annotation type declared outside the control interface.
        write("Shop.java", "import org.apache.beehive.controls.api.bean.*;\n"
            + "import org.apache.beehive.controls.api.events.EventSet;\n"
            + "import org.apache.beehive.controls.api.properties.PropertySet;\n"
            + "@ControlInterface\npublic interface Shop {\n"
            + "    @EventSet interface Callback { void sold(); }\n"
            + "    interface Plain { }\n"
            + "    @PropertySet @interface Config { int size(); }\n"
            + "    @interface Loose { int limit(); }\n"
            + "    @Control Shop other = null;\n"
            + "    int count = 0;\n"
            + "    void buy(String item);\n}\n"
            + "@interface Outside { }\n");
        // Fields of event-set, context and control type test the implementation informant's field
        // cases. buy, which implements the interface, is set against help in an inner class.
        write("ShopImpl.java", "import org.apache.beehive.controls.api.bean.ControlImplementation;\n"
            + "import org.apache.beehive.controls.runtime.bean.ControlBeanContext;\n"
            + "@ControlImplementation\npublic class ShopImpl implements Shop {\n"
            + "    Shop.Callback callback;\n"
            + "    ControlBeanContext context;\n"
            + "    Shop shop;\n"
            + "    public void buy(String item) { }\n"
            + "    class Helper { void help() { } }\n}\n");
        // Shared prefix: each extension below is a public interface marked with the fully
        // qualified ControlExtension annotation.
        String extension = "@org.apache.beehive.controls.api.bean.ControlExtension public interface ";
        // Extends the JDBC system control and has a nested interface, so the top-level and nested
        // cases of the extension and value-add informants can be compared.
        write("Db.java", extension + "Db extends org.apache.beehive.controls.system.jdbc.JdbcControl {\n"
            + "    void query();\n"
            + "    interface Rows { void next(); }\n}\n");
        // Extends the JMS system control, which the value-add test expects to be offered both
        // resource reference kinds.
        write("Queue.java", extension + "Queue extends org.apache.beehive.controls.system.jms.JMSControl { }\n");
        // Extends the shop control interface, so the annotation types declared inside Shop are
        // offered to it as a super type.
        write("Branch.java", extension + "Branch extends Shop { }\n");
        // Waits for builds and facet jobs, so that bindings resolve and the registry mappings are
        // in place before any test runs.
        TestProjects.waitForJobs();
    }

    @Test
    public void controlInterfaceInformant() throws Exception {
        // An entry expected as null means no informant offered that annotation at all; here
        // EventSet is already present on Callback.
        assertOffered("Shop.java", "interface Callback", "EventSet=null", "EventSetInfo=true");
        assertOffered("Shop.java", "interface Plain", "EventSet=true", "EventSetInfo=false");
        // The marker includes "public" so that it finds the top-level Shop declaration and not
        // text inside another member.
        assertOffered("Shop.java", "public interface Shop", "EventSet=false", "EventSetInfo=false");
        assertOffered("Shop.java", "@interface Loose", "PropertySet=true");
        assertOffered("Shop.java", "@interface Outside", "PropertySet=false");
        assertOffered("Shop.java", "int size", "PropertyInfo=true");
        assertOffered("Shop.java", "int limit", "PropertyInfo=false");
        assertOffered("Shop.java", "Shop other", "VersionRequired=true");
        assertOffered("Shop.java", "int count", "VersionRequired=false");

        ICompilationUnit shop = unit("Shop.java");
        List<String> values = new ArrayList<String>();
        // The informants are visited in registry order, and each one is asked for both attributes
        // on the Shop declaration.
        for (BaseInformant informant : informants(shop)) {
            for (String attribute : new String[] { "defaultBinding", "name" }) {
                values.add(attribute + "=" + informant.getSymbolicValue("org.apache.beehive.controls.api.bean.ControlInterface",
                    "", attribute, shop, declaration(shop, "public interface Shop")));
            }
        }
        // The first informant derives the binding from the interface's package and name plus Impl:
        // pkg and Shop give pkg.ShopImpl. The second informant answers null for both attributes.
        assertEquals(Arrays.asList("defaultBinding=pkg.ShopImpl", "name=null", "defaultBinding=null", "name=null"), values);

        // A control interface in the default package binds to an Impl class there.
        IFile faucet = project.getProject().getFile("src/Faucet.java");
        // The file sits directly under src, so the interface is in the default package.
        faucet.create(new ByteArrayInputStream(
            "@org.apache.beehive.controls.api.bean.ControlInterface public interface Faucet { }".getBytes()), true, null);
        ICompilationUnit unit = JavaCore.createCompilationUnitFrom(faucet);
        // In the default package the binding has no package prefix: Faucet gives FaucetImpl. The
        // marker "public" first occurs at the type's own modifier.
        assertEquals("FaucetImpl", informants(unit).get(0).getSymbolicValue(
            "org.apache.beehive.controls.api.bean.ControlInterface", "", "defaultBinding", unit, declaration(unit, "public")));
    }

    @Test
    public void controlImplementationInformant() throws Exception {
        // A field whose type is the control's event-set interface is offered Client but not
        // Context or Control.
        assertOffered("ShopImpl.java", "Shop.Callback callback", "Client=true", "Context=false", "Control=false");
        assertOffered("ShopImpl.java", "ControlBeanContext context", "Client=false", "Context=true");
        assertOffered("ShopImpl.java", "Shop shop", "Context=false", "Control=true");
        // buy implements a method of the control interface and may carry EventHandler. help, in an
        // inner class, may not.
        assertOffered("ShopImpl.java", "public void buy", "EventHandler=true");
        assertOffered("ShopImpl.java", "void help", "EventHandler=false");
    }

    @Test
    public void controlExtensionInformant() throws Exception {
        // The top-level extension may take BeanInfo and ManifestAttribute; the nested Rows may
        // not.
        assertOffered("Db.java", "interface Db", "BeanInfo=true", "ManifestAttribute=true");
        assertOffered("Db.java", "interface Rows", "BeanInfo=false", "ManifestAttribute=false");
        // Annotation types declared in a super type (the control interface) are offered too.
        assertOffered("Branch.java", "interface Branch", "Config=true", "Loose=true");
    }

    @Test
    public void valueAddInformants() throws Exception {
        // The value-add entries depend on the system control extended. JDBC gives only
        // VendorResourceRef, JMS gives both kinds, and the plain extension Branch gets neither.
        assertOffered("Db.java", "interface Db", "VendorResourceRef=true", "VendorResourceEnvRef=null");
        assertOffered("Queue.java", "interface Queue", "VendorResourceRef=true", "VendorResourceEnvRef=true");
        assertOffered("Branch.java", "interface Branch", "VendorResourceRef=null", "VendorResourceEnvRef=null");
        // A control interface operation may take MessageBuffer; sold, an event-set method, may
        // not.
        assertOffered("Shop.java", "void buy", "MessageBuffer=true");
        assertOffered("Shop.java", "void sold", "MessageBuffer=false");

        // An informant asked about a content type it does not serve offers nothing.
        for (String[] fileAndNode : new String[][] { { "Shop.java", "void buy" }, { "Db.java", "void query" } }) {
            // Each informant is handed ShopImpl's content type, not the unit's own, with null for
            // the existing annotations.
            ICompilationUnit unit = unit(fileAndNode[0]);
            for (BaseInformant informant : informants(unit)) {
                assertNull(informant.getAnnotations(declaration(unit, fileAndNode[1]), null, contentType(unit("ShopImpl.java")), null, unit));
            }
        }
    }

    private static void write(String name, String source) throws Exception {
        IFile file = project.getProject().getFile("src/pkg/" + name);
        // The package line is prepended so that every source lands in pkg. The bytes use the
        // platform default charset.
        file.create(new ByteArrayInputStream(("package pkg;\n" + source).getBytes()), true, null);
    }

    /** Asks the informants of the file what they offer on the declaration at the marker: "Name=true|false|null". */
    private static void assertOffered(String file, String marker, String... expected) throws Exception {
        ICompilationUnit unit = unit(file);
        BodyDeclaration node = declaration(unit, marker);
        List<Annotation> existing = new ArrayList<Annotation>();
        // Annotations already on the declaration are passed along, so informants can withhold ones
        // that are present, as Callback's EventSet shows.
        node.modifiers().stream().filter(m -> m instanceof Annotation).forEach(m -> existing.add((Annotation) m));
        Map<String, Boolean> offered = new HashMap<String, Boolean>();
        for (BaseInformant informant : informants(unit)) {
            for (InformantAnnotationMetadata m : informant.getAnnotations(node, null, contentType(unit), existing, unit)) {
                // The greedy pattern keeps only the text after the last dot, so
                // org.apache.beehive.controls.api.events.EventSet becomes EventSet. A later
                // informant offering the same simple name overwrites the earlier entry.
                offered.put(m.getFullyQualifiedAnnoName().replaceAll(".*\\.", ""), m.isAllowed());
            }
        }
        for (String entry : expected) {
            // The name is the text before the first "=". Comparing whole "name=value" strings puts
            // both sides in the failure message, with null when nothing was offered.
            String name = entry.replaceAll("=.*", "");
            assertEquals(file + " " + marker, entry, name + "=" + offered.get(name));
        }
    }

    /** New instances of the informants the registry maps to the file's content type in the project. */
    private static List<BaseInformant> informants(ICompilationUnit unit) throws Exception {
        List<BaseInformant> informants = new ArrayList<BaseInformant>();
        for (Class<? extends BaseInformant> c : AnnotationInformantRegistry.getInstance().getInformantClasses(
                project, contentType(unit).getId())) {
            // Each class is created through its no-argument constructor, so every call gets new
            // informant instances.
            informants.add(c.getDeclaredConstructor().newInstance());
        }
        // Exactly two informants per content type are expected: one mapped by each of the two
        // facet installs.
        assertEquals(2, informants.size());
        return informants;
    }

    private static IContentType contentType(ICompilationUnit unit) throws Exception {
        // The type comes from the workspace file's content description, so the file must exist and
        // be readable.
        return ((IFile) unit.getResource()).getContentDescription().getContentType();
    }

    private static ICompilationUnit unit(String file) {
        return JavaCore.createCompilationUnitFrom(project.getProject().getFile("src/pkg/" + file));
    }

    /** The declaration of the editor's AST (with bindings) that the marker text starts in. */
    private static BodyDeclaration declaration(ICompilationUnit unit, String marker) throws Exception {
        // Bindings are resolved from the project, so annotation types and super types such as
        // JdbcControl are known to the informants.
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(unit);
        parser.setResolveBindings(true);
        CompilationUnit root = (CompilationUnit) parser.createAST(null);
        // A zero-length selection at the first occurrence of the marker finds the innermost node
        // covering that offset.
        ASTNode node = NodeFinder.perform(root, unit.getSource().indexOf(marker), 0);
        // Walks up from that node to the nearest enclosing member or type declaration, so a marker
        // must lie inside one.
        while (!(node instanceof BodyDeclaration)) {
            node = node.getParent();
        }
        return (BodyDeclaration) node;
    }
}
