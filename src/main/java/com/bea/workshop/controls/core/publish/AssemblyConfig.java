package com.bea.workshop.controls.core.publish;

import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.controls.core.ControlsProjectUtil;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Where the controls assembly of a project works and whether it runs. The assembly writes its
 * generated sources into the project's assembly source folder build/assembly/.src (the folder
 * AssemblyPublishCleaner empties) and runs for projects with the Beehive controls facet.
 */
public class AssemblyConfig {

    static final IPath ASSEMBLY_SRC_DIR = new Path("build/assembly/.src"); //$NON-NLS-1$

    /**
     * Creates the assembly source folder, and the folders above it, where they are missing.
     */
    public static void ensureAssemblySourceDir(IProject project, IProgressMonitor monitor) throws CoreException {
        for (int i = 1; i <= ASSEMBLY_SRC_DIR.segmentCount(); i++) {
            IFolder folder = project.getFolder(ASSEMBLY_SRC_DIR.uptoSegment(i));
            if (!folder.exists()) {
                folder.create(true, true, monitor);
            }
        }
    }

    public static boolean assemblyShouldRun(IProject project) {
        return ControlsProjectUtil.isControlsProject(project);
    }

    /**
     * A folder under this plug-in's state location, e.g. "/logging" gives
     * <state location>/logging. The folder is not created here.
     */
    public static IPath getAssemblyMetadataTempDir(String dir) {
        return ControlsCorePlugin.getDefault().getStateLocation().append(dir);
    }
}
