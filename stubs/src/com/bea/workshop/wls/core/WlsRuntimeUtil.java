/* Stand-in for the maker's WebLogic framework: the WebLogic runtime a project targets, read from its project settings. */
package com.bea.workshop.wls.core;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

/**
 * Finds the WebLogic runtime of a project. The location is the project preference
 * <code>runtime.location</code> of node <code>com.bea.workshop.wls.core</code>: the absolute path
 * of the WebLogic home.
 */
public final class WlsRuntimeUtil {

    private static final String PREFS_NODE = "com.bea.workshop.wls.core";

    private static final String RUNTIME_LOCATION = "runtime.location";

    private WlsRuntimeUtil() {
    }

    /**
     * Returns the WebLogic home of the project's runtime, or null when the project has none set.
     */
    public static File getWlsRuntimePath(IProject project) {
        String location = new ProjectScope(project).getNode(PREFS_NODE).get(RUNTIME_LOCATION, null);
        if (location == null) {
            return null;
        }
        return new File(location);
    }
}
