package com.bea.workshop.controls.core.apt.classpath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jars of the Beehive controls home (beehive/apache-beehive-svn-snapshot of a WebLogic home)
 * that controls annotation processing needs, as paths relative to that home. The first one is
 * the keystone jar that tells which Beehive a project uses.
 */
public class BeehiveControlsJars {

    static final String KEYSTONE_JAR = "lib/controls/beehive-controls.jar";

    /**
     * A new list on each call, so callers may change it.
     */
    public List<String> getJars() {
        return new ArrayList<String>(Arrays.asList(
            KEYSTONE_JAR,
            "lib/common/velocity-dep-1.4.jar"));
    }
}
