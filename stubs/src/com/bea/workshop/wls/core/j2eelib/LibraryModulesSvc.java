/* Stand-in for the maker's WebLogic framework: reads and writes the library-ref entries of a project's WebLogic descriptors. */
package com.bea.workshop.wls.core.j2eelib;

import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.wls.core.WlsEarUtil;
import com.bea.workshop.wls.core.facets.WlsEarFacet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The J2EE library references of a project.
 * <ul>
 * <li>A web project's descriptor is WEB-INF/weblogic.xml under its web application root; its
 * WAR-type refs live there. EAR-type refs added for a web project (the ones its EAR needs) are
 * kept with the project in .settings/com.bea.workshop.wls.core.ear-library-refs.xml, and written
 * into the descriptor of each WebLogic EAR project that has the web project as a module.</li>
 * <li>An EAR project (one with the WebLogic EAR facet) keeps all its refs in
 * META-INF/weblogic-application.xml under its EAR content folder.</li>
 * </ul>
 * A ref given to remove matches the entries of its name. A ref given to look up matches an entry of
 * the same name whose specification and implementation versions equal the given ones; a version
 * the given ref leaves null matches any.
 */
public final class LibraryModulesSvc {

    private static final String WEBLOGIC_XML = "WEB-INF/weblogic.xml";

    private static final String WEBLOGIC_APPLICATION_XML = "META-INF/weblogic-application.xml";

    private static final String EAR_REFS_FILE = ".settings/com.bea.workshop.wls.core.ear-library-refs.xml";

    private static final String LIBRARY_REF = "library-ref";
    private static final String LIBRARY_NAME = "library-name";
    private static final String SPECIFICATION_VERSION = "specification-version";
    private static final String IMPLEMENTATION_VERSION = "implementation-version";
    private static final String EXACT_MATCH = "exact-match";
    private static final String CONTEXT_ROOT = "context-root";

    private LibraryModulesSvc() {
    }

    /**
     * The refs in the project's descriptor: weblogic-application.xml for an EAR project,
     * weblogic.xml otherwise. Empty when the descriptor does not exist.
     */
    public static List<LibraryModuleRef> getDescriptorReferences(IProject project)
            throws CoreException {
        return readRefs(descriptorFile(project));
    }

    public static void addLibraryModuleRef(IProject project, LibraryModuleRef ref,
            LibraryModule.Type type) throws CoreException {
        addLibraryModuleRef(project, ref, type, new String[0]);
    }

    /**
     * Adds the ref where refs of that type live for the project (see the class comment), unless an
     * equal ref is there already. A missing descriptor is created. Each of contextRoots is written
     * as a context-root of the new entry.
     */
    public static void addLibraryModuleRef(IProject project, LibraryModuleRef ref,
            LibraryModule.Type type, String[] contextRoots) throws CoreException {
        IFile file = refsFile(project, type);
        if (file.equals(project.getFile(EAR_REFS_FILE))) {
            for (IProject ear : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                if (ear.isAccessible() && WlsEarFacet.isInstalled(ear) && isModuleOf(project, ear)) {
                    addLibraryModuleRef(ear, ref, type, contextRoots);
                }
            }
        }
        if (readRefs(file).contains(ref)) {
            return;
        }
        Document doc = file.exists() ? parse(file) : newDocument(file);
        Element root = doc.getDocumentElement();
        Element entry = createElement(root, LIBRARY_REF);
        appendText(entry, LIBRARY_NAME, ref.getName());
        if (ref.getSpecificationVersion() != null) {
            appendText(entry, SPECIFICATION_VERSION, ref.getSpecificationVersion().toString());
        }
        if (ref.getImplementationVersion() != null) {
            appendText(entry, IMPLEMENTATION_VERSION, ref.getImplementationVersion().toString());
        }
        if (ref.isExactMatch()) {
            appendText(entry, EXACT_MATCH, "true");
        }
        for (String contextRoot : contextRoots) {
            appendText(entry, CONTEXT_ROOT, contextRoot);
        }
        // The new entry goes after the last library-ref, or at the end of the root (before the
        // white space that closes it).
        List<Element> entries = libraryRefElements(doc);
        Node before;
        if (entries.isEmpty()) {
            before = root.getLastChild();
            if (before != null && (before.getNodeType() != Node.TEXT_NODE
                    || before.getNodeValue().trim().length() > 0)) {
                before = null;
            }
        } else {
            before = entries.get(entries.size() - 1).getNextSibling();
        }
        root.insertBefore(doc.createTextNode("\n  "), before);
        root.insertBefore(entry, before);
        if (before == null) {
            root.appendChild(doc.createTextNode("\n"));
        }
        save(file, doc);
    }

    /**
     * Removes every entry of the ref's name from the project's descriptor and from the EAR refs
     * kept with the project.
     */
    public static void removeLibraryModuleRef(IProject project, LibraryModuleRef ref)
            throws CoreException {
        IFile descriptor = descriptorFile(project);
        removeRefs(descriptor, ref);
        IFile earRefs = refsFile(project, LibraryModule.Type.EAR);
        if (!earRefs.equals(descriptor)) {
            removeRefs(earRefs, ref);
        }
    }

    /**
     * Whether a matching entry is among the project's EAR-type refs (earRefs true) or in its
     * descriptor (earRefs false).
     */
    public static boolean containsLibraryRef(IProject project, LibraryModuleRef ref,
            boolean earRefs) throws CoreException {
        IFile file = earRefs ? refsFile(project, LibraryModule.Type.EAR) : descriptorFile(project);
        for (LibraryModuleRef entry : readRefs(file)) {
            if (matches(ref, entry)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isModuleOf(IProject project, IProject ear) {
        for (IVirtualReference module : EARArtifactEdit.getEARArtifactEditForRead(ear).getJ2EEModuleReferences()) {
            if (project.equals(module.getReferencedComponent().getProject())) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(LibraryModuleRef ref, LibraryModuleRef entry) {
        return ref.getName().equals(entry.getName())
            && (ref.getSpecificationVersion() == null
                || ref.getSpecificationVersion().equals(entry.getSpecificationVersion()))
            && (ref.getImplementationVersion() == null
                || ref.getImplementationVersion().equals(entry.getImplementationVersion()));
    }

    private static IFile descriptorFile(IProject project) {
        if (WlsEarFacet.isInstalled(project)) {
            return WlsEarUtil.getEarContentFromEarProject(project).getFile(
                new Path(WEBLOGIC_APPLICATION_XML));
        }
        return WebProjectManager.getWebProject(project).getWebAppRootContainer().getFile(
            new Path(WEBLOGIC_XML));
    }

    private static IFile refsFile(IProject project, LibraryModule.Type type) {
        if (type == LibraryModule.Type.EAR && !WlsEarFacet.isInstalled(project)) {
            return project.getFile(EAR_REFS_FILE);
        }
        return descriptorFile(project);
    }

    private static List<LibraryModuleRef> readRefs(IFile file) throws CoreException {
        List<LibraryModuleRef> refs = new ArrayList<LibraryModuleRef>();
        if (!file.exists()) {
            return refs;
        }
        for (Element e : libraryRefElements(parse(file))) {
            refs.add(toRef(e));
        }
        return refs;
    }

    private static void removeRefs(IFile file, LibraryModuleRef ref) throws CoreException {
        if (!file.exists()) {
            return;
        }
        Document doc = parse(file);
        boolean changed = false;
        for (Element e : libraryRefElements(doc)) {
            if (ref.getName().equals(childText(e, LIBRARY_NAME))) {
                // The indentation before the entry goes with it.
                Node previous = e.getPreviousSibling();
                if (previous != null && previous.getNodeType() == Node.TEXT_NODE
                        && previous.getNodeValue().trim().length() == 0) {
                    previous.getParentNode().removeChild(previous);
                }
                e.getParentNode().removeChild(e);
                changed = true;
            }
        }
        if (changed) {
            save(file, doc);
        }
    }

    private static LibraryModuleRef toRef(Element e) {
        String spec = childText(e, SPECIFICATION_VERSION);
        String impl = childText(e, IMPLEMENTATION_VERSION);
        return new LibraryModuleRef(childText(e, LIBRARY_NAME),
            spec == null ? null : new Version(spec),
            impl == null ? null : new Version(impl),
            "true".equals(childText(e, EXACT_MATCH)));
    }

    /**
     * The library-ref children of the root element, matched by local name so descriptors with or
     * without a namespace are read alike.
     */
    private static List<Element> libraryRefElements(Document doc) {
        List<Element> elements = new ArrayList<Element>();
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && LIBRARY_REF.equals(n.getLocalName())) {
                elements.add((Element) n);
            }
        }
        return elements;
    }

    private static String childText(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * Creates an element in the namespace and with the prefix of the given root.
     */
    private static Element createElement(Element root, String localName) {
        String prefix = root.getPrefix();
        return root.getOwnerDocument().createElementNS(root.getNamespaceURI(),
            prefix == null ? localName : prefix + ":" + localName);
    }

    private static void appendText(Element parent, String localName, String text) {
        Element e = createElement(parent.getOwnerDocument().getDocumentElement(), localName);
        e.setTextContent(text);
        parent.appendChild(e);
    }

    private static Document newDocument(IFile file) throws CoreException {
        String rootName;
        if (file.getName().equals("weblogic.xml")) {
            rootName = "weblogic-web-app";
        } else if (file.getName().equals("weblogic-application.xml")) {
            rootName = "weblogic-application";
        } else {
            rootName = "library-refs";
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElementNS(null, rootName));
            return doc;
        } catch (Exception e) {
            throw new CoreException(error("Cannot create " + file.getFullPath(), e));
        }
    }

    private static Document parse(IFile file) throws CoreException {
        InputStream in = file.getContents(true);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new CoreException(error("Cannot read " + file.getFullPath(), e));
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    private static void save(IFile file, Document doc) throws CoreException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
                new StreamResult(out));
        } catch (Exception e) {
            throw new CoreException(error("Cannot write " + file.getFullPath(), e));
        }
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        if (file.exists()) {
            file.setContents(in, IResource.FORCE, null);
        } else {
            createFolders(file.getParent());
            file.create(in, IResource.FORCE, null);
        }
    }

    private static void createFolders(IContainer container) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(IResource.FORCE, true, null);
        }
    }

    private static IStatus error(String message, Throwable t) {
        return new Status(IStatus.ERROR, "com.bea.workshop.wls.core", message, t);
    }
}
