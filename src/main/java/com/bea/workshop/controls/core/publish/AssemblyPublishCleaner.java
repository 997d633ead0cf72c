/*
 * Cleans a project's controls build output and does nothing on a normal build. On clean, it
 * removes the project's controls problem markers. It deletes build/assembly/.src and creates it
 * again empty, and deletes build/weboutput without recreating it. A CoreException from refreshing,
 * deleting or creating a folder is logged, recorded as an error marker on the project and shown in
 * an error dialog. Nothing is rethrown, so the clean is not aborted.
 */
package com.bea.workshop.controls.core.publish;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Incremental builder used to clean build/assembly/.src and build/weboutput when
 * a project is cleaned.
 */
public class AssemblyPublishCleaner extends IncrementalProjectBuilder {

    public static final String PLUGIN_ID = "com.bea.workshop.controls.core"; //$NON-NLS-1$
    /**
     * Builder identifier: the plugin id followed by ".AssemblyPublishCleaner".
     */
    public static final String ID = PLUGIN_ID + ".AssemblyPublishCleaner"; //$NON-NLS-1$

    /**
     * Project-relative path resolved with getFolder; on clean this folder is emptied but kept.
     */
    private static final String BUILD_ASSEMBLY_SRC_DIR = "build/assembly/.src"; //$NON-NLS-1$

    /**
     * Project-relative path; on clean this folder is removed and not recreated.
     */
    private static final String BUILD_WEBOUT_DIR = "build/weboutput"; //$NON-NLS-1$

    /**
     * Resolves localized messages such as clean.failed relative to this class.
     */
    static final ResourceLoader _resourceLoader = new ResourceLoader(
            AssemblyPublishCleaner.class);

    /**
     * Returning null asks the platform for no other projects' deltas on the next build, since all
     * the work happens in clean.
     */
    @Override
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
        // not used
        return null;
    }

    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException {
        IProject currentProject = getProject();
        // Removes every marker of this type on the project and its descendants, including one a
        // previous failed clean left through createMarker.
        currentProject.deleteMarkers("com.bea.workshop.controls.core.problem", true, IResource.DEPTH_INFINITE);
        if (currentProject != null && currentProject.isAccessible()) {
            try {
                //Delete the src folder and recreate it empty
                IFolder assemblyFolder = currentProject.getFolder(BUILD_ASSEMBLY_SRC_DIR);
                if (assemblyFolder.exists()) {
                    // Refreshing first brings the workspace tree in line with disk, because delete
                    // with force false fails on resources that are out of sync.
                    assemblyFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                    assemblyFolder.delete(false, false, monitor);
                    // Recreates the folder empty so the assembly output location still exists
                    // after the clean.
                    assemblyFolder.create(true, true, monitor);
                }
                IFolder weboutputFolder = currentProject.getFolder(BUILD_WEBOUT_DIR);
                if (weboutputFolder.exists()) {
                    weboutputFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                    weboutputFolder.delete(false, false, monitor);
                }
            } catch (CoreException e) {
                LoggingService.logException(ControlsCorePlugin.getDefault(), e);
                // The same clean.failed message, carrying the exception's text, is used for the
                // marker and the dialog.
                createMarker(currentProject, _resourceLoader.resource("clean.failed", e.getLocalizedMessage()), IMarker.SEVERITY_ERROR);
                DialogService.showErrorDialog(_resourceLoader.resource("clean.failed", e.getLocalizedMessage()), e);
            }
        }
    }

    /**
     * Adds a marker of the same type that clean deletes, so each clean removes the previous
     * failure. A null resource is ignored, and a failure to create the marker is only logged.
     */
    private void createMarker(IResource resource, String msg, int severity) {
        if (resource == null)
            return;

        try {
            IMarker marker = resource.createMarker("com.bea.workshop.controls.core.problem");
            marker.setAttribute(IMarker.SEVERITY, severity);
            marker.setAttribute(IMarker.MESSAGE, msg);
        } catch (CoreException e) {
            LoggingService.logException(ControlsCorePlugin.getDefault(), e);
        }
    }

    @Override
    public void setInitializationData(IConfigurationElement config,
            String propertyName, Object data) throws CoreException {
        super.setInitializationData(config, propertyName, data);
    }

    @Override
    protected void startupOnInitialize() {
        super.startupOnInitialize();
    }
}
