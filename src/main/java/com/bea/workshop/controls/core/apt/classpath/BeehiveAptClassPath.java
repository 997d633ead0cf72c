package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The jars the Beehive annotation processor factories of a project load from: the Beehive
 * controls jars of the project's Beehive home and the WebLogic controls jars beside it, or for
 * NetUI the jars beside the NetUI keystone jar. Empty when the project has no Beehive home.
 */
public class BeehiveAptClassPath {

    public static List<File> getControlsAptClassPathAsFiles(ProjectClasspath projectClasspath) {
        List<File> files = new ArrayList<File>();
        File home = new BeehiveHome().getControlsBeehiveHome(projectClasspath);
        if (home == null) {
            return files;
        }
        for (String jar : new BeehiveControlsJars().getJars()) {
            files.add(new File(home, jar));
        }
        // weblogic-beehive is a sibling of the Beehive home, both under <WL_HOME>/beehive.
        File weblogicBeehive = new File(home.getParentFile(), WeblogicBeehiveJars.WEBLOGIC_BEEHIVE_DIR);
        for (String jar : new WeblogicBeehiveJars().getJars()) {
            files.add(new File(weblogicBeehive, jar));
        }
        return files;
    }

    public static List<File> getNetuiAptClassPathAsFiles(ProjectClasspath projectClasspath) {
        List<File> files = new ArrayList<File>();
        File home = new BeehiveHome().getNetuiBeehiveHome(projectClasspath);
        if (home == null) {
            return files;
        }
        File[] netuiFiles = new File(home, BeehiveHome.NETUI_KEYSTONE_JAR).getParentFile().listFiles();
        if (netuiFiles != null) {
            for (File f : netuiFiles) {
                if (f.isFile() && f.getName().endsWith(".jar")) {
                    files.add(f);
                }
            }
        }
        return files;
    }
}
