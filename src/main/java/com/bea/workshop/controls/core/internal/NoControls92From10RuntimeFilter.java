/*
 * Filters library modules for auto-registration. check returns false when the library's name
 * matches one of the four map keys and its specification version prints as that entry's version
 * string, and true otherwise.
 */
package com.bea.workshop.controls.core.internal;

import com.bea.workshop.wls.core.j2eelib.IAutoRegistrationFilter;
import com.bea.workshop.wls.core.j2eelib.LibraryModule;
import com.bea.workshop.wls.core.j2eelib.Version;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.wst.server.core.IRuntime;

public class NoControls92From10RuntimeFilter implements IAutoRegistrationFilter {

    private static Map<String, String> namesAndVersions = new LinkedHashMap<String, String>();
    
    static {
        namesAndVersions.put("beehive-controls-1.0", "1.0");
        namesAndVersions.put("beehive-controls-1.0-war", "1.0");
        namesAndVersions.put("weblogic-controls-1.0", "1.0");
        namesAndVersions.put("weblogic-controls-1.0-war", "1.0");
    }
    

    public boolean check(IRuntime runtime, LibraryModule lib) {
        for (Map.Entry<String, String> nameAndVersion : namesAndVersions.entrySet()) {
            // name check
            if (lib.getName().equals(nameAndVersion.getKey())) {
                // spec version check
                Version specVersion = lib.getSpecificationVersion();
                // A null spec version never matches, so beehive-controls-1.0 with no spec version
                // gives true, while the same name with spec version "1.0" gives false.
                if (specVersion != null && specVersion.toString().equals(nameAndVersion.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

}
