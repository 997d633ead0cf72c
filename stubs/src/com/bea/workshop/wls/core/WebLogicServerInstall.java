/* Stand-in for the maker's WebLogic framework: a WebLogic server install, known by its home directory. */
package com.bea.workshop.wls.core;

import java.io.File;

/**
 * A WebLogic server install on disk. Domain upgrade conditions receive one along with the domain
 * directory they check.
 */
public class WebLogicServerInstall {

    private final File location;

    public WebLogicServerInstall(File location) {
        this.location = location;
    }

    /**
     * The home directory of the install.
     */
    public File getLocation() {
        return location;
    }
}
