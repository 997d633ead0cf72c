package com.bea.workshop.controls.core.publish;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.controls.core.ControlsProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.PublishOperation;

/**
 * Publish step for the modules that may use message-buffered control methods, those of projects
 * with the WebLogic controls facet: after the assembly has patched their generated web root
 * build/weboutput on disk, the folder is refreshed so the workspace and the publish see the
 * patched files. It looks at every module on the server, top-level and one level down (the web
 * modules of an EAR), and runs by default after the assembly and copy tasks.
 */
public class MessageBufferModulePatchTask extends PublishOperation {

    static final ResourceLoader _resourceLoader = new ResourceLoader(MessageBufferModulePatchTask.class);

    private static final String GENERATED_WEB_ROOT = "build/weboutput"; //$NON-NLS-1$

    private IServer server;

    public MessageBufferModulePatchTask(IServer server) {
        super(_resourceLoader.resource("MessageBufferTask.name"),
              _resourceLoader.resource("MessageBufferTask.description"));
        this.server = server;
    }

    @Override
    public int getOrder() {
        // After the assembly task (5) and the copy task (20).
        return 30;
    }

    @Override
    public int getKind() {
        // Runs unless the user turns it off; an OPTIONAL operation would only run when turned on.
        return PREFERRED;
    }

    @Override
    public void execute(IProgressMonitor monitor, IAdaptable info) throws CoreException {
        for (IModule module : server.getModules()) {
            patch(module, monitor);
            for (IModule child : server.getChildModules(new IModule[] { module }, monitor)) {
                patch(child, monitor);
            }
        }
    }

    private void patch(IModule module, IProgressMonitor monitor) throws CoreException {
        IProject project = module.getProject();
        if (project != null && project.isAccessible() && ControlsProjectUtil.isWlsControlsProject(project)) {
            project.getFolder(GENERATED_WEB_ROOT).refreshLocal(IResource.DEPTH_INFINITE, monitor);
        }
    }
}
