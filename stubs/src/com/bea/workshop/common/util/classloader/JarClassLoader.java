/* Stand-in for the maker's class loader framework: a class loader over a list of jar files. */
package com.bea.workshop.common.util.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Loads classes and resources from the given jar files, after asking the parent.
 */
public class JarClassLoader extends URLClassLoader {

    public JarClassLoader(List<File> jarFiles, ClassLoader parent) {
        super(toURLs(jarFiles), parent);
    }

    private static URL[] toURLs(List<File> jarFiles) {
        URL[] urls = new URL[jarFiles.size()];
        for (int i = 0; i < urls.length; i++) {
            try {
                urls[i] = jarFiles.get(i).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return urls;
    }
}
