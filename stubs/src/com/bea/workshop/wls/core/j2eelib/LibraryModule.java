/* Stand-in for the maker's WebLogic framework: a shared J2EE library available on a WebLogic runtime. */
package com.bea.workshop.wls.core.j2eelib;

/**
 * A J2EE library module: its name and specification version.
 */
public class LibraryModule {

    /**
     * What a library reference is for: a web application (WEB-INF/weblogic.xml) or an
     * application (META-INF/weblogic-application.xml).
     */
    public enum Type {
        WAR, EAR
    }

    private final String name;

    private final Version specificationVersion;

    public LibraryModule(String name, Version specificationVersion) {
        this.name = name;
        this.specificationVersion = specificationVersion;
    }

    public String getName() {
        return name;
    }

    /**
     * The specification version, or null when the library declares none.
     */
    public Version getSpecificationVersion() {
        return specificationVersion;
    }
}
