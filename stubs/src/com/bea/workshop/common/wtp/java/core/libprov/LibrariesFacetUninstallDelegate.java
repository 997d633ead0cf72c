/* Stand-in for the maker's library provider framework: the library step of a facet uninstall. */
package com.bea.workshop.common.wtp.java.core.libprov;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Uninstalls the library of a facet by removing the facet's library install record and taking its
 * jar off the class path (see {@link LibrariesFacetInstallDelegate}).
 */
public class LibrariesFacetUninstallDelegate implements IDelegate {

    public void execute(IProject project, IProjectFacetVersion fv, Object cfg,
        IProgressMonitor monitor) throws CoreException {
        LibrariesFacetInstallDelegate.removeRecord(project, fv);
        LibrariesFacetInstallDelegate.setJar(project, fv, false);
    }
}
