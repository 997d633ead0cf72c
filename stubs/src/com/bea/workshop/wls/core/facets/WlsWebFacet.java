/* Stand-in for the maker's WebLogic framework: the WebLogic web application facet (wls.web). */
package com.bea.workshop.wls.core.facets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * The facet that marks a project as a WebLogic web application.
 */
public final class WlsWebFacet {

    static final String ID = "wls.web";

    public static final IProjectFacet FACET = ProjectFacetsManager.getProjectFacet(ID);

    private WlsWebFacet() {
    }

    /**
     * Whether the project has the facet installed, in any version.
     */
    public static boolean isInstalled(IProject project) {
        try {
            return FacetedProjectFramework.hasProjectFacet(project, ID);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }
}
