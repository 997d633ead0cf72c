/* Stand-in for the maker's WebLogic server adapter: the contents of a web or EAR module. */
package com.bea.workshop.wls.core.server.internal;

import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.wls.core.WlsEarUtil;
import com.bea.workshop.wls.core.facets.WlsWebFacet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.util.ProjectModule;

/**
 * A web module's resources are its web application root; an EAR module's are its EAR content
 * folder, and its children are the web modules of the projects the EAR references.
 */
public class WeblogicProjectModule extends ProjectModule {

    private final boolean ear;

    WeblogicProjectModule(IProject project, boolean ear) {
        super(project);
        this.ear = ear;
    }

    public IModuleResource[] members() throws CoreException {
        IContainer root = ear ? WlsEarUtil.getEarContentFromEarProject(getProject())
            : WebProjectManager.getWebProject(getProject()).getWebAppRootContainer();
        if (!root.exists()) {
            return new IModuleResource[0];
        }
        return getModuleResources(Path.EMPTY, root);
    }

    public IModule[] getChildModules() {
        List<IModule> children = new ArrayList<IModule>();
        if (ear) {
            for (IVirtualReference ref : EARArtifactEdit.getEARArtifactEditForRead(getProject())
                    .getJ2EEModuleReferences()) {
                IProject p = ref.getReferencedComponent().getProject();
                if (WlsWebFacet.isInstalled(p)) {
                    for (IModule m : ServerUtil.getModules(p)) {
                        if (WeblogicModuleFactory.isWebModule(m)) {
                            children.add(m);
                        }
                    }
                }
            }
        }
        return children.toArray(new IModule[children.size()]);
    }
}
