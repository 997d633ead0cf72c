package com.bea.workshop.controls.core;

import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;

/**
 * Utility methods to check the nature of a project with respect to controls.
 */
public class ControlsProjectUtil {
     
    
    /**
     * The id of the Beehive controls faceted project facet
     */
    public final static String CONTROLS_FACET_NAME = "workshop.beehive.controls"; //$NON-NLS-1$

    /**
     * The id of the Weblogic controls faceted project facet
     */
    public final static String WLS_CONTROLS_FACET_NAME = "wls.controls"; //$NON-NLS-1$

    /**
     * Determine whether a given project contains a Beehive Controls facet
     */
    public final static boolean isControlsProject(IProject project) {
        // A CoreException from the facet lookup is logged and treated as the facet being absent,
        // so callers never see it.
        try {
            return FacetedProjectFramework.hasProjectFacet(project,
                            CONTROLS_FACET_NAME);
        } catch (CoreException e) {
            LoggingService.logException("com.bea.workshop.controls.core", e); //$NON-NLS-1$
        }
        return false;
    }

    /**
     * Determine whether a given project contains a wls controls facet
     */
    public final static boolean isWlsControlsProject(IProject project) {
        try {
            return FacetedProjectFramework.hasProjectFacet(project,
                            WLS_CONTROLS_FACET_NAME);
        } catch (CoreException e) {
            LoggingService.logException("com.bea.workshop.controls.core", e); //$NON-NLS-1$
        }
        return false;
    }
    
    /**
     * Determine whether a given project contains a both controls facets (beehive and weblogic)
     */
    public final static boolean isBeehiveAndWlsControlsProject(IProject project) {
        // Both facets must be present. If the first is missing, the second lookup is skipped, and
        // a failure in either lookup yields false.
        try {
            return FacetedProjectFramework.hasProjectFacet(project,
                            CONTROLS_FACET_NAME) 
                            && FacetedProjectFramework.hasProjectFacet(project,
                            WLS_CONTROLS_FACET_NAME);
        } catch (CoreException e) {
            LoggingService.logException("com.bea.workshop.controls.core", e); //$NON-NLS-1$
        }
        return false;
    }
}
