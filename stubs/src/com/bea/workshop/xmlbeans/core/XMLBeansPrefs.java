/* Stand-in for the maker's XMLBeans support: a project's XMLBeans source folders. */
package com.bea.workshop.xmlbeans.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * The XMLBeans source folders of a project, kept in its project preferences node
 * "com.bea.workshop.xmlbeans.core" under the key "pathsInUse" as workspace paths separated by
 * ';' (e.g. "/web/schemas;/web/xsd"). A project without the key has none.
 */
public class XMLBeansPrefs {

    private final IProject project;
    private IClasspathEntry[] pathsInUse = new IClasspathEntry[0];

    public XMLBeansPrefs(IProject project) {
        this.project = project;
    }

    public void load() {
        String value = new ProjectScope(project).getNode("com.bea.workshop.xmlbeans.core") //$NON-NLS-1$
            .get("pathsInUse", ""); //$NON-NLS-1$ //$NON-NLS-2$
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        for (String path : value.split(";")) { //$NON-NLS-1$
            if (path.trim().length() > 0) {
                entries.add(JavaCore.newSourceEntry(new Path(path.trim())));
            }
        }
        pathsInUse = entries.toArray(new IClasspathEntry[entries.size()]);
    }

    public IClasspathEntry[] getPathsInUse() {
        return pathsInUse;
    }
}
