/*
 * Keeps one cached control model per project and builds it on demand through the synchronized
 * getControlModel, which every path goes through, so a project never has two live models. init
 * schedules a background job that waits for Java startup and builds and then models each
 * accessible controls project. It also registers a post-change listener that models a controls
 * project when it is added or opened. Models of projects that became inaccessible are disposed
 * lazily, at the start of each lookup.
 */
package com.bea.workshop.controls.core.model;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCoreMessages;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.controls.core.ControlsProjectUtil;
import com.bea.workshop.controls.core.model.internal.ControlModel;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A factory for IControlModels, and also where the refresh-on-change
 * policy resides.
 * 
 * Clients can request a IControlModel for a project via the getControlModel() method.
 * The model will listen for relevant resource change events and maintain currency
 * with respect to the underlying data.
 */
public final class ControlManager
{
    /**
     * Project-to-model cache, touched only under the class lock held by getControlModel and
     * pruneCache; an entry stays until pruning finds its project inaccessible.
     */
    private static HashMap<IProject, ControlModel> _models = new HashMap();
    private static ControlModelMaintainer _modelMaintainer;
    /**
     * True only while pruneCache walks the cache, so a nested call on the same thread returns at
     * once.
     */
    private static boolean _guardAgainstCR334571 = false;
    
    /**
     * Returns the cached model or, on a miss, builds one, activates its event adapter and then
     * caches it, so every cached model is listening. A null project or a null Java project throws
     * IllegalArgumentException and caches nothing.
     */
    public static synchronized IControlModel getControlModel (IProject project)
    {
        if (project == null) {
            throw new IllegalArgumentException("Cannot request a control model for a null project");
        }
        // Runs before the lookup, so a currently inaccessible project's entry, even the one
        // requested, is disposed and dropped first, and such a request then gets a freshly built
        // model.
        pruneCache();
        ControlModel model = _models.get(project);
        if (model == null) {
            IJavaProject javaProject = JavaCore.create(project);
            if (javaProject == null) {
                throw new IllegalArgumentException("Cannot request a control model for a non-java project: " + project.getName());
            }
            model = new ControlModel(javaProject);
            model.activateEventAdapter();
            _models.put(project, model);
        }
        return model;
    }
    
    /**
     * Work around for CR334571: traverse the cached models and 
     * dispose ControlModels for projects that are no longer accessible.
     * That way, stale event adapters will not be left around.
     * The guard flag prevents re-entrant pruning.
     */
    private static synchronized void pruneCache()
    {
        // Java monitors are reentrant, so synchronized alone would not stop a nested pass on the
        // same thread.
        if (_guardAgainstCR334571)
            return;
        _guardAgainstCR334571 = true;
        try {
            // Entries are removed through the iterator; removing from the map directly during
            // iteration would throw ConcurrentModificationException.
            Iterator i = _models.keySet().iterator();
            while (i.hasNext()) {
                IProject project = (IProject)i.next();
                if (!project.isAccessible()) {
                    ControlModel model = _models.get(project);
                    // If dispose throws, the entry stays cached and the exception leaves
                    // getControlModel.
                    model.dispose();
                    i.remove();
                }
            }
        }
        finally {
            // Cleared in finally so a failed disposal does not disable pruning for every later
            // lookup.
            _guardAgainstCR334571 = false;
        }
    }
      
    /**
     * Schedules the priming job, then registers the listener at once without waiting for the job;
     * both create models only via getControlModel, so a project reached by both is modelled once.
     */
    public static void init ()
    {
        prime();
        startListening();
    }

    private static void prime ()
    {
        // The job running on the calling thread, or null when init is not called from a job; the
        // priming job waits for it.
        PrimeJob job =  new PrimeJob(Job.getJobManager().currentJob());
        job.setPriority(Job.LONG);
        job.schedule();
    }

    /**
     * A job to build the initial ControlModels in a thread 
     * separate from the UI thread.
     * 
     * Waits for Java to initialize before trying to use anything from the workspace.
     */
    private static class PrimeJob extends Job
    {
        private final Job _parent;
        
        public PrimeJob (Job parent)
        {
            super(ControlsCoreMessages.getString("ControlManager.prime.job.name")); //$NON-NLS-1$
            _parent = parent;
        }
        
        protected IStatus run (IProgressMonitor monitor)
        {
            // Java initialization is requested directly only when no JDT core job exists; a
            // CoreException is logged and the waits below still run.
            if (Job.getJobManager().find("org.eclipse.jdt.core").length == 0) { //$NON-NLS-1$
                try {
                    JavaCore.initializeAfterLoad(monitor);
                }
                catch (CoreException ce) {
                    LoggingService.logFatal(ControlsCorePlugin.getDefault(), ce);
                }
            }
            
            boolean initDone = false;
            // An InterruptedException restarts all three rounds, while a cancelled wait stops
            // waiting and falls through to the cancel check.
            while (!initDone) {
                try {
                    // wait several rounds to make sure startup and builds are really done
                    for (int i = 0; i < 3; i++) {
                        LoggingService.logDebug(ControlsCorePlugin.getDefault(), "ControlManager prime: waiting for early startup to complete"); //$NON-NLS-1$
                        Job.getJobManager().join("earlyStartup", null); //$NON-NLS-1$
                        // A null result means the parent job has not finished, so it is joined
                        // only then.
                        if(_parent != null && _parent.getResult() == null) {
                            _parent.join();
                        }
                        LoggingService.logDebug(ControlsCorePlugin.getDefault(), "ControlManager prime: waiting for javacore init"); //$NON-NLS-1$
                        Job.getJobManager().join("org.eclipse.jdt.core", null); //$NON-NLS-1$
                        LoggingService.logDebug(ControlsCorePlugin.getDefault(), "ControlManager prime: waiting for javaUI init"); //$NON-NLS-1$
                        Job.getJobManager().join("org.eclipse.jdt.ui", null); //$NON-NLS-1$
                        LoggingService.logDebug(ControlsCorePlugin.getDefault(), "ControlManager prime: javacore init done; waiting for auto build"); //$NON-NLS-1$
                        Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
						LoggingService.logDebug(ControlsCorePlugin.getDefault(), "ControlManager prime: auto build done"); //$NON-NLS-1$
						// Each round ends with a one-second pause, adding at least three seconds
						// before models are built.
						Thread.sleep(1000);
                    }
                    initDone = true;
                }
                catch (OperationCanceledException oce) {
                    // be sure to no longer wait for init
                    initDone = true;
                    LoggingService.logException(ControlsCorePlugin.getDefault(), oce, "ControlDiscovery: wait for JavaCore init/build cancelled."); //$NON-NLS-1$
                }
                catch (InterruptedException ie) {
                    LoggingService.logException(ControlsCorePlugin.getDefault(), ie, "ControlDiscovery: wait for JavaCore init/build interrupted."); //$NON-NLS-1$
                }
            }
            // Checked once after waiting; doIt does not look at the monitor, so once model
            // building starts it runs to the end.
            if (monitor.isCanceled()) {
                LoggingService.logDebug(ControlsCorePlugin.getDefault(), "ControlDiscovery: initial load cancelled by user."); //$NON-NLS-1$
                return Status.CANCEL_STATUS;                
            }
            
            // we do this outside the try/catch for InterruptedException since
            // we already know JavaCore has initialized, so if there's something wrong to
            // cause the exception here, we want to be sure that we end this job
            try {
                doIt();
            }
            catch (JavaModelException e) {
                ControlsCorePlugin.log(e); 
                return new Status(IStatus.WARNING, ControlsCorePlugin.getDefault().getBundle().getSymbolicName(), 0, 
                        ControlsCoreMessages.getString("ControlManager.prime.job.status.error"), e); //$NON-NLS-1$
            }
            return new Status(IStatus.OK, ControlsCorePlugin.getDefault().getBundle().getSymbolicName(), 0, 
                    ControlsCoreMessages.getString("ControlManager.prime.job.status.ok"), null); //$NON-NLS-1$
        }
        
        /**
         * Requests a model for each workspace Java project that is accessible and a controls
         * project; accessibility is tested first, and projects already modelled by the listener
         * come back from the cache.
         */
        private void doIt() throws JavaModelException
        {
            IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
            IJavaModel javaModel = JavaCore.create(workspaceRoot);
            IJavaProject[] javaProjects = javaModel.getJavaProjects();

            for (IJavaProject javaProject : javaProjects) {
                IProject project = javaProject.getProject();
                // need to check for accessibility also
                if (project.isAccessible() && ControlsProjectUtil.isControlsProject(project)) {
                    ControlManager.getControlModel(javaProject.getProject());
                }
            }
        }
    }
    
    /**
     * POST_CHANGE only, so the visitor sees resource state after each change has been applied.
     */
    private static final void startListening ()
    {
        LoggingService.logDebug(ControlsCorePlugin.getDefault(), "ControlManager: starting listening"); //$NON-NLS-1$
        _modelMaintainer = new ControlModelMaintainer();
        ResourcesPlugin.getWorkspace().addResourceChangeListener(
                _modelMaintainer, IResourceChangeEvent.POST_CHANGE);
    }
    
    /**
     * Only ever creates models, never disposes them; removal is left to pruneCache.
     */
    private static class ControlModelMaintainer
            implements IResourceChangeListener, IResourceDeltaVisitor 
    {
        public ControlModelMaintainer ()
        {
        }
        
        public void resourceChanged (IResourceChangeEvent event)
        {
            try {
                // A CoreException during the walk is logged and the rest of the delta tree is
                // skipped.
                event.getDelta().accept(this);
            }
            catch (CoreException ce) {
                LoggingService.logFatal(ControlsCorePlugin.getDefault(), ce);
            }
        }

        /**
         * Returns true for non-project resources so the walk descends from the root to projects,
         * and false for projects so their contents are skipped. ADDED or the OPEN flag triggers a
         * model request only if the project is now accessible and a controls project; closing a
         * project also sets OPEN, but isAccessible is then false, so nothing is created.
         */
        public boolean visit (IResourceDelta delta) throws CoreException
        {
            IResource res = delta.getResource();
            if (res instanceof IProject) {
                IProject project = (IProject)res;
                int kind = delta.getKind();
                int flags = delta.getFlags();
                if (kind == IResourceDelta.ADDED 
                        || (flags & IResourceDelta.OPEN) != 0)
                {                                        
                    if (project.isAccessible() && ControlsProjectUtil.isControlsProject(project)) {
                        LoggingService.logDebug(ControlsCorePlugin.getDefault(), "ControlManager: Forcing update for project: " + res); //$NON-NLS-1$
                        ControlManager.getControlModel(project);
                    }
                }
                return false;
            }
            return true;
        }
    }    
}
