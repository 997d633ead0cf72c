package com.bea.workshop.controls.core.publish;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Finds the control client manifests of a Java project: the "*.controls.properties" files that
 * controls client annotation processing leaves with the compiled classes, one per class using
 * controls. They are looked for on disk in the project's default output folder and in the output
 * folders of its source entries.
 */
public class JavaProjectAnalyzer {

    private static final String CLIENT_MANIFEST_SUFFIX = ".controls.properties"; //$NON-NLS-1$

    private IJavaProject javaProject;

    public JavaProjectAnalyzer(IJavaProject javaProject) {
        this.javaProject = javaProject;
    }

    /**
     * The manifests, sorted by path; empty when the project has none.
     */
    public Set<File> getControlClientProperties() throws CoreException {
        Set<IPath> outputLocations = new HashSet<IPath>();
        outputLocations.add(javaProject.getOutputLocation());
        for (IClasspathEntry entry : javaProject.getRawClasspath()) {
            if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getOutputLocation() != null) {
                outputLocations.add(entry.getOutputLocation());
            }
        }
        Set<File> manifests = new TreeSet<File>();
        for (IPath outputLocation : outputLocations) {
            // An output folder that is not in the workspace yet holds nothing to find.
            IResource output = ResourcesPlugin.getWorkspace().getRoot().findMember(outputLocation);
            if (output != null && output.getLocation() != null) {
                collectManifests(output.getLocation().toFile(), manifests);
            }
        }
        return manifests;
    }

    private void collectManifests(File dir, Set<File> manifests) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collectManifests(f, manifests);
            } else if (f.getName().endsWith(CLIENT_MANIFEST_SUFFIX)) {
                manifests.add(f);
            }
        }
    }
}
