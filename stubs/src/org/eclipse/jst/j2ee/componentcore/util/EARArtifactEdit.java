/* Stand-in for WTP's org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit (not served here): reads an EAR project's modules. */
package org.eclipse.jst.j2ee.componentcore.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

/**
 * Read access to an EAR project. The EAR's J2EE modules are the projects the EAR project
 * references in its .project file.
 */
public class EARArtifactEdit {

    private final IProject project;

    private EARArtifactEdit(IProject project) {
        this.project = project;
    }

    public static EARArtifactEdit getEARArtifactEditForRead(IProject project) {
        return new EARArtifactEdit(project);
    }

    /**
     * One reference per accessible project that the EAR project references.
     */
    public IVirtualReference[] getJ2EEModuleReferences() {
        IProject[] referenced;
        try {
            referenced = project.getReferencedProjects();
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
        List<IVirtualReference> refs = new ArrayList<IVirtualReference>();
        for (final IProject p : referenced) {
            if (p.isAccessible()) {
                final IVirtualComponent component = new IVirtualComponent() {
                    public IProject getProject() {
                        return p;
                    }
                };
                refs.add(new IVirtualReference() {
                    public IVirtualComponent getReferencedComponent() {
                        return component;
                    }
                });
            }
        }
        return refs.toArray(new IVirtualReference[refs.size()]);
    }
}
