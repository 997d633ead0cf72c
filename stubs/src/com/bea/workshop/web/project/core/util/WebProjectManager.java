/* Stand-in for the maker's web project framework: hands out the web project view of a project. */
package com.bea.workshop.web.project.core.util;

import org.eclipse.core.resources.IProject;

/**
 * Gives the {@link WebProject} of a workspace project.
 */
public final class WebProjectManager {

    private WebProjectManager() {
    }

    public static WebProject getWebProject(IProject project) {
        return new WebProject(project);
    }
}
