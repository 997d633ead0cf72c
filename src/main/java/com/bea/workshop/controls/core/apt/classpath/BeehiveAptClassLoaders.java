/*
 * Builds and caches URLClassLoaders for running Beehive annotation processing, one per Beehive
 * home directory, with separate caches for controls and NetUI. Each public method wraps the
 * project in an EclipseProjectClasspath, resolves the matching Beehive home (returning null when
 * there is none), gets the jar list from BeehiveAptClassPath, and hands both to
 * getClassLoaderFromJars. That method returns the loader already cached for the home or creates
 * and stores a new one. The caches are static, so every instance and every project that resolves
 * to the same home shares one loader.
 */
package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Provides access to classloaders indexed by Beehive home
 * 
 *
 */
public class BeehiveAptClassLoaders {

    /**
     * Keyed by Beehive home directory; the first loader created for a home is kept, and it is
     * returned to every later caller whatever classpath or parent they pass.
     */
    private static Map<File,ClassLoader>controlsLoaders = new HashMap<File,ClassLoader>();
    private static Map<File,ClassLoader>netuiLoaders = new HashMap<File,ClassLoader>();
    
    public ClassLoader getBeehiveNetuiAptClassLoader(IProject project, ClassLoader parent) {
        ProjectClasspath projectClasspath = new EclipseProjectClasspath(project);
        File bhHome = new BeehiveHome().getNetuiBeehiveHome(projectClasspath);
        if (bhHome == null) {
            return null;
        }
        List <File>classpath = BeehiveAptClassPath.getNetuiAptClassPathAsFiles(projectClasspath);
        return getClassLoaderFromJars(projectClasspath, bhHome, classpath, netuiLoaders, parent);
    }    
    
    public ClassLoader getControlsAptClassLoader(IProject project, ClassLoader parent) {
        ProjectClasspath projectClasspath = new EclipseProjectClasspath(project);
        File bhHome = new BeehiveHome().getControlsBeehiveHome(projectClasspath);
        if (bhHome == null) {
            return null;
        }
        List <File>classpath = BeehiveAptClassPath.getControlsAptClassPathAsFiles(projectClasspath);
        return getClassLoaderFromJars(projectClasspath, bhHome, classpath, controlsLoaders, parent);
    }

    /**
     * Holding the map's lock across lookup, creation and insertion makes check-and-create atomic,
     * so concurrent callers for one home get the same loader; parent and cp matter only on that
     * first creation.
     */
    private ClassLoader getClassLoaderFromJars(ProjectClasspath projectClasspath, File bhHome, List <File>cp, Map<File,ClassLoader> loaders, ClassLoader parent) {
        synchronized(loaders) {
            ClassLoader cl = loaders.get(bhHome);
            if (cl == null) {
                List<URL> urls = ClasspathUtils.filesToURLs(projectClasspath, cp);
                cl = new URLClassLoader(urls.toArray(new URL[urls.size()]), parent);
                loaders.put(bhHome, cl);
            }
            return cl;
        }
    }
}
