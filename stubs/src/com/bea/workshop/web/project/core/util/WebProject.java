/* Stand-in for the maker's web project framework: a web project and its web application root. */
package com.bea.workshop.web.project.core.util;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;

/**
 * A web project. Its web application root (the folder holding WEB-INF) is the project's
 * "WebContent" folder.
 */
public class WebProject {

    private static final String WEB_CONTENT = "WebContent";

    private final IProject project;

    WebProject(IProject project) {
        this.project = project;
    }

    /**
     * Returns the web application root; it may not exist.
     */
    public IContainer getWebAppRootContainer() {
        return project.getFolder(WEB_CONTENT);
    }
}
