/* Stand-in for the maker's library provider framework: the library step of a facet version change. */
package com.bea.workshop.common.wtp.java.core.libprov;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Changes the library of a facet to the new version's by rewriting the facet's library install
 * record for that version and putting its jar on the class path (see
 * {@link LibrariesFacetInstallDelegate}).
 */
public class LibrariesFacetVersionChangeDelegate implements IDelegate {

    public void execute(IProject project, IProjectFacetVersion fv, Object cfg,
        IProgressMonitor monitor) throws CoreException {
        LibrariesFacetInstallDelegate.writeRecord(project, fv);
        LibrariesFacetInstallDelegate.setJar(project, fv, true);
    }
}
