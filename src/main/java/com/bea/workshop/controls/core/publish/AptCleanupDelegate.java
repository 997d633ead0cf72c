package com.bea.workshop.controls.core.publish;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs after the controls assembly of a project: the assembler writes its generated sources into
 * the assembly source folder straight to disk, so the folder is refreshed for the workspace, the
 * Java builder and APT to see them (the refresh also has GeneratedResourceChangeListenerForAssemblySrcDir
 * mark them derived).
 */
public class AptCleanupDelegate {

    private IProject project;

    public AptCleanupDelegate(IProject project) {
        this.project = project;
    }

    public void run(IProgressMonitor monitor) throws CoreException {
        project.getFolder(AssemblyConfig.ASSEMBLY_SRC_DIR).refreshLocal(IResource.DEPTH_INFINITE, monitor);
    }
}
