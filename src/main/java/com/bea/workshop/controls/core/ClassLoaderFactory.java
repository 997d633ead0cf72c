/*
 * Builds class loaders for Java projects and caches one JarClassLoader per ProjectInfo in the
 * shared singleton's map. The jar loaders cover a project's jar files, optionally filtered to
 * controls-related jars and extended with extra files. getClassLoaderFromProject stacks a
 * ClosableClassLoader over the project's classpath directories on top of that jar loader and opens
 * it before returning.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.common.util.classloader.ClosableClassLoader;
import com.bea.workshop.common.util.classloader.JarClassLoader;
import com.bea.workshop.common.util.classloader.ProjectInfo;
import com.bea.workshop.common.util.jdt.ClasspathUtil;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

public class ClassLoaderFactory {

  /**
   * Lookups go through ProjectInfo equality; once a loader exists for an equal ProjectInfo, later
   * calls get that same loader with its original parent and extra entries.
   */
  private Map<ProjectInfo, JarClassLoader> jarClassLoaders
      = new HashMap<ProjectInfo, JarClassLoader>();

  /**
   * Single shared instance, created when the class is loaded.
   */
  private static ClassLoaderFactory instance = new ClassLoaderFactory();

  public static ClassLoaderFactory getInstance() {
    return instance;
  }

  /**
   * Jar entries are reached through the cached JarClassLoader used as parent; only directory
   * classpath entries become URLs for the new loader, and entries whose URL is malformed are
   * skipped.
   */
  public ClosableClassLoader getClassLoaderFromProject(IJavaProject project,
      ClassLoader parent)
          throws JavaModelException {

    final JarClassLoader jarClassLoader
        = getClassLoaderFromProjectJars(project, parent);
    List<URL> urls = new ArrayList<URL>();
    final List<IPath> cp = ClasspathUtil.createClasspath(project);
    for (IPath path : cp) {
      try {
        File f = path.toFile();
        URL u = f.toURL();
        if (f.isDirectory()) {
          // Adds the slash URLClassLoader needs to treat a URL as a directory, e.g. file:/p/bin
          // becomes file:/p/bin/.
          if (! u.toString().endsWith("/")) {
            // this is needed to make sure, when directory of class files is added
            // to URL[] passed into URLClassLoader, that Classes come out ok.
            u = new URL(u.toString() + "/");
          }
          urls.add(u);
        }
      } catch (MalformedURLException e) {
      }
    }
    // The loader is opened before it is returned.
    ClosableClassLoader cl = new ClosableClassLoader(urls.toArray(new URL[0]),
        jarClassLoader);
    cl.open();
    return cl;
  }

  public Collection<File> getControlsRuntimeJars(IJavaProject project)
      throws JavaModelException {

    // Lists the project's jars that pass ControlsJarFilter; no parent loader is given because no
    // loader is built here.
    ProjectInfo pi = new ProjectInfo(project, null, new ControlsJarFilter());
    return pi.getJarFiles();
  }
  
  public JarClassLoader getControlsClassLoaderFromProjectJars(IJavaProject project,
      ClassLoader parent)
          throws JavaModelException {

    ProjectInfo pi = new ProjectInfo(project, parent, new ControlsJarFilter());
    
    List<File> additionalClasspathEntries = new ArrayList<File>();
    // Add the velocity jar that ships with the Weblogic runtime to the classpath.
    File runtimePath = WlsRuntimeUtil.getWlsRuntimePath(project.getProject());
    // The velocity jar path is appended only when a runtime path is known; the file's existence is
    // not checked.
    if (runtimePath != null) {
      File velocityJar = new File(runtimePath,
          "beehive/apache-beehive-svn-snapshot/lib/common/velocity-dep-1.4.jar");
      additionalClasspathEntries.add(velocityJar);
    }
    return createJarClassLoader(parent, pi, additionalClasspathEntries);
  }

  /**
   * Accepts a file when its name contains any listed substring, case-sensitively;
   * "log4j-1.2.8.jar" passes and "junit.jar" does not, and any name containing "beehive" anywhere
   * also passes.
   */
  private static class ControlsJarFilter implements ProjectInfo.JarFilter {

    private Set<String> jarNames = new HashSet<String>();
    
    public ControlsJarFilter() {
      jarNames.add("beehive");
      jarNames.add("velocity");
      jarNames.add("log4j");
      jarNames.add("commons-logging");
      jarNames.add("commons-discovery");
      jarNames.add("commons-codec");
      jarNames.add("weblogic-controls");
      jarNames.add("weblogic-webservice-control");
    }

    public boolean test(File f) {
      
      for (String s : jarNames) {
        if (f.getName().contains(s)) {
          return true;
        }
      }
      return false;
    }
  }
  
  /**
   * Uses an unfiltered ProjectInfo, so every project jar is included.
   */
  public JarClassLoader getClassLoaderFromProjectJars(IJavaProject project,
      ClassLoader parent)
          throws JavaModelException {
    ProjectInfo pi = new ProjectInfo(project, parent);
    return createJarClassLoader(parent, pi,  new ArrayList<File>());
  }

  public JarClassLoader getClassLoaderFromProjectJars(IJavaProject project,
      ClassLoader parent, List<File> additionalClasspathEntries)
      throws JavaModelException {
    ProjectInfo pi = new ProjectInfo(project, parent);
    return createJarClassLoader(parent, pi, additionalClasspathEntries);
  }
  
  /**
   * On a cache miss, copies the ProjectInfo's jars, appends the extra entries after them, builds
   * the loader with the given parent and stores it; a hit returns the stored loader unchanged.
   */
  private JarClassLoader createJarClassLoader(ClassLoader parent,
      ProjectInfo pi, List<File> additionalClasspathEntries) {
    JarClassLoader jarClassLoader = jarClassLoaders.get(pi);
    if (jarClassLoader == null) {
      List<File> jarFiles = new ArrayList<File>(pi.getJarFiles());
      jarFiles.addAll(additionalClasspathEntries);
      jarClassLoader = new JarClassLoader(jarFiles, parent);
      jarClassLoaders.put(pi, jarClassLoader);
    }
    return jarClassLoader;
  }
}
