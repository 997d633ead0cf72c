/* Stand-in for the maker's WebLogic framework: finds the content folder of an EAR project. */
package com.bea.workshop.wls.core;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

/**
 * EAR project helpers.
 */
public final class WlsEarUtil {

    /** The EAR project's folder holding META-INF/application.xml. */
    private static final String EAR_CONTENT = "EarContent";

    private WlsEarUtil() {
    }

    /**
     * Returns the folder that holds the EAR's META-INF; it may not exist.
     */
    public static IFolder getEarContentFromEarProject(IProject project) {
        return project.getFolder(EAR_CONTENT);
    }
}
