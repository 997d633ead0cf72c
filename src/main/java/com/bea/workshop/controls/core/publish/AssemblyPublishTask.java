/*
 * Supplies the server publish operations for the controls assembly. A non-empty module list gets
 * three operations for the same server: an assembly task, a copy task and a
 * MessageBufferModulePatchTask. The assembly task runs the controls assembly and APT cleanup for
 * each web module whose project has assembly enabled, alone or inside an EAR. It flags the EAR for
 * redeploy when its descriptors change. The copy task copies the generated web root of standalone
 * web modules. Both tasks take that location from getGeneratedWebRoot, the build/weboutput folder
 * the cleaner deletes.
 */
package com.bea.workshop.controls.core.publish;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.wls.core.server.internal.WeblogicServerBehaviour;
import com.bea.workshop.wls.core.server.model.IWeblogicModule;
import com.bea.workshop.wls.core.server.model.WeblogicWebPublishOperation;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.PublishOperation;
import org.eclipse.wst.server.core.model.PublishTaskDelegate;

public class AssemblyPublishTask extends PublishTaskDelegate {

    /**
     * Resolves the names and descriptions of both tasks from resources next to this class.
     */
    static final ResourceLoader _resourceLoader = new ResourceLoader(AssemblyPublishTask.class);

    /**
     * Shared zero-length result, so a publish with nothing to do allocates no array.
     */
    private static final PublishOperation[] EMPTY_OP_TASK = new PublishOperation[0];

    @Override
    public PublishOperation[] getTasks(final IServer server, List modules) {
        // A null or empty module list yields no operations at all.
        if (modules == null || modules.isEmpty())  {
            return EMPTY_OP_TASK;
        }
        return new PublishOperation[] { new AssemblyTask(server), new AssemblyCopyPublishTask(server), 
        	// Add an extra task (that's not an assembly task)
        	new MessageBufferModulePatchTask(server)
        	};
    }

    /**
     * Returns the location of a web project's generated web resources.
     * @param webModule web module
     * @return directory containing generated web resources
     */
    protected IPath getGeneratedWebRoot(IModule webModule) {
    	IProject webproject = webModule.getProject();
        // For a project, getProject returns the project itself, so this is the project's
        // filesystem location plus build/weboutput.
        return webproject.getProject().getLocation().append("build/weboutput");
    }

    private class AssemblyTask extends WeblogicWebPublishOperation {

        public AssemblyTask(IServer server) {
            super(_resourceLoader.resource("AssemblyTask.name"),
            		_resourceLoader.resource("AssemblyTask.description"), server);
        }

        @Override
        public int getOrder() {
            // Operations with a smaller order run first, so assembly (5) runs before the copy task
            // (20).
            return 5;
        }

        @Override
        protected void processWebModule(IWeblogicModule weblogicEarModule,
                IModule earModule, final IModule webModule, IProgressMonitor monitor) throws CoreException {

        	// Plugin id and message for the status that wraps an IOException.
        	final String ASSEMBLY_PLUGIN = "com.bea.workshop.controls.core";

        	final String ASSEMBLY_STATUS  = "Assembly Publish Task Status";

            // Only IOExceptions are collected here; CoreExceptions from the assembly propagate
            // directly.
            MultiStatus status = new MultiStatus(ASSEMBLY_PLUGIN,IStatus.OK, ASSEMBLY_STATUS, null);
            try {
	            // A standalone web module is assembled with a null EAR project and deploy path.
	            if (earModule == null)  {
	                new WlwControlsAssemblyRunner().run(webModule.getProject(), null, null, monitor);
	                new AptCleanupDelegate(webModule.getProject()).run(monitor);
	            } else {
	                assembleEar(weblogicEarModule, earModule, webModule, monitor);
	            }
            } catch (IOException e) {
            	status.add(new Status(IStatus.ERROR, ASSEMBLY_PLUGIN, IStatus.OK,
            			ASSEMBLY_STATUS, e));
            }
            // A child exists only when an IOException was recorded, and it is rethrown as a
            // CoreException carrying the whole status.
            if (status.getChildren() != null && status.getChildren().length > 0) {
            	throw new CoreException(status);
            }
        }

        private void assembleEar(IWeblogicModule weblogicEarModule,
                IModule earModule, IModule webModule, IProgressMonitor montior)
                throws CoreException, IOException {
            assert(earModule != null);
            assert(webModule != null);

            IPath deployPath = getDeploymentPath(earModule);
            // The descriptors are read before the assembly runs, so the later comparison sees what
            // the assembly wrote.
            FileChangedCheck appXmlCheck = new FileChangedCheck(deployPath.append("META-INF/application.xml"));
            FileChangedCheck weblogicAppXmlCheck = new FileChangedCheck(deployPath.append("META-INF/weblogic-application.xml"));

            // Run the controls assembly
            new WlwControlsAssemblyRunner().run(webModule.getProject(), earModule.getProject(), 
            		deployPath, montior);
            new AptCleanupDelegate(webModule.getProject()).run(montior);

            // Check if any application related files of the EAR have changed that would require it
            // to be re-deployed
            if (appXmlCheck.fileChanged() || weblogicAppXmlCheck.fileChanged()) {
                // A changed application.xml or weblogic-application.xml makes the EAR redeploy
                // instead of just being updated.
                weblogicEarModule.setRedeploy(true);
            }
        }

        @Override
        protected boolean shouldRun(IModule earModule, IModule webModule) throws CoreException {
            // Publishing happens only for web projects whose assembly configuration allows it.
            return AssemblyConfig.assemblyShouldRun(webModule.getProject());
        }

        @Override
        protected void processWebModuleEvenIfNoChanges(IModule earModule, IModule webModule,
                IProgressMonitor monitor) throws CoreException {
            // Inside an EAR, the split-source descriptor is pointed at the generated web root.
            if (earModule != null) {
                updateSplitSourceDescriptor(earModule, webModule, monitor,
                        AssemblyPublishTask.this.getGeneratedWebRoot(webModule));
            } else {
                WeblogicServerBehaviour ws =
                    (WeblogicServerBehaviour) _server.loadAdapter(WeblogicServerBehaviour.class, null);
                if (ws.isDeployWebModuleInSplitSrcEAR()) {
                    updateAutoGeneratedSplitSourceDescriptor(webModule, monitor,
                            AssemblyPublishTask.this.getGeneratedWebRoot(webModule));
                }
            }
        }

        @Override
        protected boolean hasPublishableChanges(IWeblogicModule earModule, IWeblogicModule webModule) {
            // Any EAR change forces a run; otherwise the web module's own changes decide.
            if (earModule != null && hasModuleChanges(earModule)) {
                // If the EAR has any changes we need to run
                return true;
            }
            return hasChanges(webModule);
        }
    }

    private class AssemblyCopyPublishTask extends WeblogicWebPublishOperation {

        public AssemblyCopyPublishTask(IServer server) {
            super(_resourceLoader.resource("AssemblyCopyTask.name"),
                _resourceLoader.resource("AssemblyCopyTask.description"), server);
        }

        @Override
        public int getOrder() {
            return 20;
        }

        /**
         * Intentionally empty: this task's work is done in processWebModuleEvenIfNoChanges.
         */
        @Override
        protected void processWebModule(IWeblogicModule weblogicEarModule,
            IModule earModule, IModule webModule, IProgressMonitor monitor)
            throws CoreException {
            // Do nothing
        }

        @Override
        protected boolean shouldRun(IModule earModule, IModule webModule)
            throws CoreException {
            return AssemblyConfig.assemblyShouldRun(webModule.getProject());
        }

        @Override
        protected void processWebModuleEvenIfNoChanges(IModule earModule,
                IModule webModule, IProgressMonitor monitor)
                throws CoreException {
            // EAR modules are skipped, because the assembly task points their split-source
            // descriptor at the generated web root.
            if (earModule == null) {
                copyGeneratedWebRoot(webModule, AssemblyPublishTask.this.getGeneratedWebRoot(webModule));
            }
        }

        @Override
        protected boolean hasPublishableChanges(IWeblogicModule earModule,
                IWeblogicModule webModule) {
            // Always reports changes, so the copy is never skipped for lack of module changes.
            return true;
        }

    }
}
