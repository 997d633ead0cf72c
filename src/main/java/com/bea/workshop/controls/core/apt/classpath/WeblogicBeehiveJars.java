package com.bea.workshop.controls.core.apt.classpath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The WebLogic controls jars that sit beside the Beehive home, in beehive/weblogic-beehive of a
 * WebLogic home, as paths relative to that folder.
 */
public class WeblogicBeehiveJars {

    static final String WEBLOGIC_BEEHIVE_DIR = "weblogic-beehive";

    /**
     * A new list on each call, so callers may change it.
     */
    public List<String> getJars() {
        return new ArrayList<String>(Arrays.asList("weblogic-controls.jar"));
    }
}
