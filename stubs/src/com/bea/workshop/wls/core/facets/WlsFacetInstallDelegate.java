/* Stand-in for the maker's WebLogic framework: installs the WebLogic web and EAR facets. */
package com.bea.workshop.wls.core.facets;

import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.wls.core.WlsEarUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Lays out the project for the facet: the EAR facet gets EarContent/META-INF, the web facet
 * WebContent/WEB-INF. Folders that exist are kept.
 */
public class WlsFacetInstallDelegate implements IDelegate {

    public void execute(IProject project, IProjectFacetVersion fv, Object config,
            IProgressMonitor monitor) throws CoreException {
        IFolder folder;
        if (WlsEarFacet.ID.equals(fv.getProjectFacet().getId())) {
            folder = WlsEarUtil.getEarContentFromEarProject(project).getFolder("META-INF");
        } else {
            folder = WebProjectManager.getWebProject(project).getWebAppRootContainer()
                .getFolder(new Path("WEB-INF"));
        }
        create(folder, monitor);
    }

    private static void create(IContainer container, IProgressMonitor monitor) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            create(container.getParent(), monitor);
            ((IFolder) container).create(true, true, monitor);
        }
    }
}
