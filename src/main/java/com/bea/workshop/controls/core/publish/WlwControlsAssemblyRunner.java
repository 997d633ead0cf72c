package com.bea.workshop.controls.core.publish;

import com.bea.workshop.controls.core.ControlsCorePlugin;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Runs the WLW controls assembly for a web project, standalone or inside an EAR. The assembler
 * gets the project's generated web root build/weboutput as module directory (the folder the copy
 * task publishes and the split-source descriptor points at), the project's assembly source folder
 * as source output, the EAR deploy path as application root, and no context factories.
 */
public class WlwControlsAssemblyRunner {

    private static final String GENERATED_WEB_ROOT = "build/weboutput"; //$NON-NLS-1$

    /**
     * @param webProject the web project to assemble
     * @param earProject the EAR project, or null for a standalone web module
     * @param earDeployPath the deploy path of the EAR, or null for a standalone web module
     */
    public void run(IProject webProject, IProject earProject, IPath earDeployPath, IProgressMonitor monitor)
            throws CoreException {
        IPath moduleDir = webProject.getLocation().append(GENERATED_WEB_ROOT);
        IPath srcOutputDir = webProject.getLocation().append(AssemblyConfig.ASSEMBLY_SRC_DIR);
        AssemblyRunnerInfo info = new AssemblyRunnerInfo(webProject, earProject, moduleDir,
                srcOutputDir, earDeployPath, new ArrayList<String>(), monitor);
        try {
            new AssemblyRunner().runAssembly(info);
        } catch (AssemblyException e) {
            throw new CoreException(new Status(IStatus.ERROR, ControlsCorePlugin.PLUGIN_ID,
                    "Controls assembly failed for project " + webProject.getName(), e.getCause()));
        }
    }
}
