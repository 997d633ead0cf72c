package com.bea.workshop.controls.core.apt.classpath;

import com.bea.workshop.controls.core.BeehiveControls100FacetVersion;
import com.bea.workshop.controls.core.BeehiveControls92FacetVersion;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Finds the Beehive home (beehive/apache-beehive-svn-snapshot of a WebLogic home) that a
 * project's annotation processing uses. The candidates are the WebLogic homes directly under the
 * project's BEA home whose Beehive home holds the keystone jar; the version of a home is the
 * Implementation-Version in the manifest of its keystone jar. The wanted version is that of the
 * keystone jar on the project's class path, or else the implementation version of the installed
 * Beehive controls facet version. When no home has the wanted version, or none is known, a
 * warning is logged and the home with the latest version is taken. Null when there is no BEA
 * home or no candidate under it.
 */
public class BeehiveHome {

    static final String BEEHIVE_HOME_DIR = "beehive/apache-beehive-svn-snapshot";

    static final String NETUI_KEYSTONE_JAR = "lib/netui/beehive-netui-core.jar";

    private static final String CONTROLS_FACET = "workshop.beehive.controls";

    public File getControlsBeehiveHome(ProjectClasspath projectClasspath) {
        String version = getVersion(projectClasspath, projectClasspath.getFromClassPath(
            new File(BeehiveControlsJars.KEYSTONE_JAR).getName()));
        if (version == null) {
            version = getImplVersion(projectClasspath.getFacetVersion(CONTROLS_FACET));
        }
        return chooseHome(projectClasspath, BeehiveControlsJars.KEYSTONE_JAR, version);
    }

    /**
     * NetUI has no facet in this plug-in, so only its keystone jar on the class path tells the
     * version.
     */
    public File getNetuiBeehiveHome(ProjectClasspath projectClasspath) {
        String version = getVersion(projectClasspath, projectClasspath.getFromClassPath(
            new File(NETUI_KEYSTONE_JAR).getName()));
        return chooseHome(projectClasspath, NETUI_KEYSTONE_JAR, version);
    }

    /**
     * The Beehive controls facet versions map to the implementation versions of their library
     * modules; an unknown facet version gives null.
     */
    private String getImplVersion(String facetVersion) {
        if (BeehiveControls100FacetVersion.VERSION_STRING.equals(facetVersion)) {
            return new BeehiveControls100FacetVersion().getImplVersion();
        }
        if (BeehiveControls92FacetVersion.VERSION_STRING.equals(facetVersion)) {
            return new BeehiveControls92FacetVersion().getImplVersion();
        }
        return null;
    }

    private File chooseHome(ProjectClasspath projectClasspath, String keystoneJar, String version) {
        File beaHome = projectClasspath.getBeaHome();
        if (beaHome == null) {
            return null;
        }
        File[] dirs = beaHome.listFiles();
        if (dirs == null) {
            return null;
        }
        // Sorted, so that among homes of the same version the choice does not depend on the file
        // system's order.
        Arrays.sort(dirs);
        File latest = null;
        String latestVersion = null;
        for (File dir : dirs) {
            File home = new File(dir, BEEHIVE_HOME_DIR);
            File keystone = new File(home, keystoneJar);
            if (!keystone.isFile()) {
                continue;
            }
            String homeVersion = getVersion(projectClasspath, keystone);
            if (version != null && version.equals(homeVersion)) {
                return home;
            }
            if (latest == null || compareVersions(homeVersion, latestVersion) > 0) {
                latest = home;
                latestVersion = homeVersion;
            }
        }
        if (latest != null) {
            projectClasspath.logWarning("Can't determine Beehive version to use, choosing latest for project: " + projectClasspath.getName());
        }
        return latest;
    }

    /**
     * The Implementation-Version of the jar's manifest; null for no jar, no manifest or no such
     * attribute, and for a jar that can't be read, which is also reported.
     */
    private String getVersion(ProjectClasspath projectClasspath, File jar) {
        if (jar == null) {
            return null;
        }
        try {
            JarFile jarFile = new JarFile(jar);
            try {
                Manifest manifest = jarFile.getManifest();
                if (manifest == null) {
                    return null;
                }
                return manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
            } finally {
                jarFile.close();
            }
        } catch (IOException e) {
            projectClasspath.logException(e, "Can't read the manifest of " + jar);
            return null;
        }
    }

    /**
     * Compares dotted versions number by number, a missing or non-numeric part counting as 0, so
     * "1.0.1.1" is later than "1.0" and a home without a version comes first.
     */
    private static int compareVersions(String v1, String v2) {
        String[] parts1 = v1 == null ? new String[0] : v1.split("\\.");
        String[] parts2 = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int n1 = i < parts1.length ? toInt(parts1[i]) : 0;
            int n2 = i < parts2.length ? toInt(parts2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
