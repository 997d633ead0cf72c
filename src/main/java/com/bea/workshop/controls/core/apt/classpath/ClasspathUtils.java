package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns class path files into URLs for a URLClassLoader.
 */
public class ClasspathUtils {

    /**
     * Keeps the order of the files. A file that gives no URL is reported through the project and
     * left out.
     */
    public static List<URL> filesToURLs(ProjectClasspath projectClasspath, List<File> files) {
        List<URL> urls = new ArrayList<URL>();
        for (File f : files) {
            try {
                urls.add(f.toURI().toURL());
            } catch (MalformedURLException e) {
                projectClasspath.logException(e, "Bad class path entry " + f + " for project " + projectClasspath.getName());
            }
        }
        return urls;
    }
}
