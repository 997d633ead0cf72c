package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;

/**
 * What the Beehive home and APT class path lookups need to know about a project: its BEA home,
 * the jars on its class path, the installed facet versions, its name, and where to report
 * problems. Keeps those lookups free of the IDE, which EclipseProjectClasspath supplies.
 */
public abstract class ProjectClasspath {

    /**
     * The BEA home of the project's WebLogic runtime, or null when the project has no runtime.
     */
    public abstract File getBeaHome();

    /**
     * The jar of the given file name on the project's class path, or null when there is none.
     */
    public abstract File getFromClassPath(String keystoneJarName);

    /**
     * The installed version string of the given facet, or null when it is not installed.
     */
    public abstract String getFacetVersion(String facetId);

    public abstract String getName();

    public abstract void logWarning(String message);

    public abstract void logException(Exception e, String message);
}
