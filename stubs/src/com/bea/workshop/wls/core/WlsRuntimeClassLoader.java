/* Stand-in for the maker's WebLogic framework: a class loader over the jars of a WebLogic runtime. */
package com.bea.workshop.wls.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads classes from the jars in <code>server/lib</code> of a WebLogic home. Its parent is the
 * platform class loader, so only the JDK and the runtime's jars are visible through it.
 */
public class WlsRuntimeClassLoader extends URLClassLoader {

    public WlsRuntimeClassLoader(File wlsHome) {
        super(jarUrls(new File(wlsHome, "server/lib")), ClassLoader.getPlatformClassLoader());
    }

    private static URL[] jarUrls(File dir) {
        List<URL> urls = new ArrayList<URL>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".jar")) {
                    try {
                        urls.add(f.toURI().toURL());
                    } catch (MalformedURLException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return urls.toArray(new URL[urls.size()]);
    }
}
