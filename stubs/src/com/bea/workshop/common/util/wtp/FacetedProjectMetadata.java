/* Stand-in for the maker's WTP utilities: reads and writes a project's facet metadata file. */
package com.bea.workshop.common.util.wtp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The facet metadata file .settings/org.eclipse.wst.common.project.facet.core.xml of a project,
 * read as it is on disk (not through the facet framework, so versions the framework does not
 * know can be read and changed). Its &lt;installed facet="..." version="..."/&gt; elements are the
 * installed facets; {@link #save(IProject)} writes the file back with every other element kept.
 */
public class FacetedProjectMetadata {

    private static final String METADATA_FILE
        = ".settings/org.eclipse.wst.common.project.facet.core.xml"; //$NON-NLS-1$

    private final Document document;
    private final List<InstalledFacet> installedFacets = new ArrayList<InstalledFacet>();

    /**
     * One &lt;installed&gt; element of the metadata file.
     */
    public static class InstalledFacet {

        private final Element element;

        InstalledFacet(Element element) {
            this.element = element;
        }

        public String getFacetId() {
            return element.getAttribute("facet"); //$NON-NLS-1$
        }

        public String getVersion() {
            return element.getAttribute("version"); //$NON-NLS-1$
        }

        public void setVersion(String version) {
            element.setAttribute("version", version); //$NON-NLS-1$
        }
    }

    /**
     * True when the project has a facet metadata file.
     */
    public static boolean isFacetedProject(IProject project) {
        return project.getFile(METADATA_FILE).exists();
    }

    public FacetedProjectMetadata(IProject project) throws CoreException {
        IFile file = project.getFile(METADATA_FILE);
        InputStream in = file.getContents(true);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            document = factory.newDocumentBuilder().parse(in);
            in.close();
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.common.util", //$NON-NLS-1$
                "Cannot read " + file.getFullPath(), e));
        }
        NodeList elements = document.getDocumentElement().getElementsByTagName("installed"); //$NON-NLS-1$
        for (int i = 0; i < elements.getLength(); i++) {
            installedFacets.add(new InstalledFacet((Element) elements.item(i)));
        }
    }

    public List<InstalledFacet> getInstalledFacets() {
        return installedFacets;
    }

    /**
     * Writes the metadata, with the changes made to its installed facets, to the project's
     * metadata file.
     */
    public void save(IProject project) throws CoreException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.common.util", //$NON-NLS-1$
                "Cannot write the facet metadata of " + project.getName(), e));
        }
        project.getFile(METADATA_FILE).setContents(new ByteArrayInputStream(out.toByteArray()),
            IResource.FORCE | IResource.KEEP_HISTORY, null);
    }
}
