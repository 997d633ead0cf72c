/* Stand-in for the maker's WebLogic framework: the WebLogic EAR facet (wls.ear). */
package com.bea.workshop.wls.core.facets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;

/**
 * The facet that marks a project as a WebLogic EAR.
 */
public final class WlsEarFacet {

    static final String ID = "wls.ear";

    private WlsEarFacet() {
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
