/*
 * Runs after components are added to an EAR. For each added WAR that has a controls facet whose
 * WAR library module reference is in its descriptor, it removes that reference and adds the facet
 * version's EAR reference, typed EAR, to the same project. execute reads the source EAR and the
 * target components from the data model, schedules a job and returns OK at once, so the update
 * runs after the operation has finished. The job calls updateLibModulesIfNecessary. It checks the
 * EAR facet, weblogic.xml and weblogic-application.xml, asks on the UI thread to continue and to
 * edit those files, and then calls moveLibraryRefFromWarToEar once for each matching facet.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.common.ui.util.ThreadUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.wls.core.WlsEarUtil;
import com.bea.workshop.wls.core.facets.WlsEarFacet;
import com.bea.workshop.wls.core.j2eelib.LibraryModule;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.LibraryModulesSvc;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * A post-op for Add to Ear that moves the Controls library module references
 * of the added WARs to the ear.
 * 
 */
public class AddToEarPostOp extends AbstractDataModelOperation {

  /**
   * Message of the ERROR status the job returns when updating throws CoreException.
   */
  private static final String ERROR_MSG = "Exception trying to add J2EE libraries to ear";

  private static final ResourceLoader _resourceLoader
      = new ResourceLoader( AddToEarPostOp.class );

  /**
   * Written by the runnable on the UI thread and read by the job thread after
   * ThreadUtil.ensureRunOnUIThread returns; a false value ends the whole update, including any
   * WARs not yet reached.
   */
  private boolean userSaidOk;
  

  /**
   * The returned status is always OK or comes from the empty-target check; failures while updating
   * references appear only as the scheduled job's status.
   */
  public IStatus execute(final IProgressMonitor monitor, IAdaptable info)
      throws ExecutionException {
    IVirtualComponent sc = getSourceComponent();
    // The assertion is checked only when assertions are enabled; otherwise a null source component
    // fails at getProject with a NullPointerException.
    assert sc != null;
    final IProject ear = sc.getProject();
    final List<IVirtualComponent> comps = getTargetComponents();

    // With no target components on the model, whether null or empty, nothing is scheduled.
    if (comps == null || comps.size() == 0) {
      return Status.OK_STATUS;
    }

    // Add the libmodule refs in a job.
    final Job j = new Job("add library modules to ear") {
        // Runs on a job worker thread and wraps a CoreException in an ERROR status carrying
        // ERROR_MSG and the cause; unchecked exceptions are not caught here.
        protected IStatus run(IProgressMonitor monitor) {
          try {
            updateLibModulesIfNecessary(ear, comps);
            return Status.OK_STATUS;
          } catch (CoreException ce) {
            return new Status(IStatus.ERROR,
                ControlsCorePlugin.getDefault().toString(),
                IStatus.OK, ERROR_MSG, ce);
          }
        }

      };
    // The job locks the whole workspace while it runs.
    j.setRule(ResourcesPlugin.getWorkspace().getRoot());
    // Scheduling is asynchronous; execute does not wait for the job.
    j.schedule();

    return Status.OK_STATUS;
  }

  /**
   * This routine updates the ear lib modules if the ear in which Controls are
   * added in the Add to EAR step has been marked as a Weblogic EAR.  If that is
   * the case, then any library Modules (aka J2EE libraries for Weblogic) of the
   * Controls facets that are referenced by a WAR will be
   * removed from the WAR and replaced with a library module ref that is added
   * to the EAR.
   * 
   * @param ear The EAR being added to
   * @param comps The list of WARs being added to
   * @throws CoreException
   */
  private void updateLibModulesIfNecessary(final IProject ear,
      List<IVirtualComponent> comps) 
        throws CoreException {
    
    // Only an EAR that exists and has the WLS EAR facet installed is processed; otherwise no WAR
    // is touched.
    if (!ear.exists() || !WlsEarFacet.isInstalled(ear)) {
      return;
    }
    // Each WAR is checked against both facets independently, so a WAR with both facets can have
    // two references moved.
    IProjectFacet controlsProjectFacet =
        ProjectFacetsManager.getProjectFacet("workshop.beehive.controls");
    IProjectFacet wlsControlsProjectFacet =
        ProjectFacetsManager.getProjectFacet("wls.controls");

    for (IVirtualComponent targetComp : comps) {
      if (targetComp == null) {
        continue;
      }
      IProject targetProj = targetComp.getProject();
      
      // References currently declared in the WAR's descriptor; getWarRefIfPresentForFacet matches
      // against these by name only.
      List<LibraryModuleRef> moduleRefs
          = LibraryModulesSvc.getDescriptorReferences(targetProj);
      IFacetedProject fproj = ProjectFacetsManager.create(targetProj);

      LibraryModuleRef controlsWarRef
          = getWarRefIfPresentForFacet(controlsProjectFacet, moduleRefs, fproj);
      LibraryModuleRef wlsControlsWarRef
          = getWarRefIfPresentForFacet(wlsControlsProjectFacet,
            moduleRefs, fproj);
      // The file checks and the prompt happen only when at least one reference will move; a WAR
      // with neither goes straight to the next pass.
      if (controlsWarRef != null || wlsControlsWarRef != null) {
        // We might have to change weblogic.xml and/or weblogic-application.xml;
        // ensure they're edit-able.
        final Display display = PlatformUI.getWorkbench().getDisplay();
        final IWorkspace ws = ResourcesPlugin.getWorkspace();
        WebProject webProject = WebProjectManager.getWebProject(targetProj);
        IContainer webContentRoot = webProject.getWebAppRootContainer();
        // Each missing-resource case below returns from the whole method, so later WARs in comps
        // are left unchanged as well.
        if (webContentRoot == null || !webContentRoot.exists()) {
          // if can't find it, don't do anything.
          return;
        }
        final IFile weblogicXml
            = webContentRoot.getFile(new Path("WEB-INF/weblogic.xml"));
        // Nothing to do without weblogic.xml.
        if (weblogicXml == null || !weblogicXml.exists()) {
          return;
        }
        // weblogic-application.xml is looked up under META-INF of the EAR content folder that
        // WlsEarUtil reports.
        IFolder earContent = WlsEarUtil.getEarContentFromEarProject(ear);
        if (earContent == null || !earContent.exists()) {
          // if can't find it, don't do anything.
          return;
        }
        final IFile weblogicApplicationXml
            = earContent.getFile("META-INF/weblogic-application.xml");
        // Nothing to do without weblogic-application.xml.
        if (weblogicApplicationXml == null || !weblogicApplicationXml.exists()) {
          return;
        }
        // The prompt and validateEdit run on the UI thread; validateEdit is handed the active
        // shell of the workbench display.
        Runnable runnable = new Runnable() {
            public void run() {
              userSaidOk = userWishesToContinue(ear);
              if (! userSaidOk) {
                return;
              }
              ws.validateEdit(new IFile[] { weblogicXml, weblogicApplicationXml },
                  display.getActiveShell());
            }
          };
        ThreadUtil.ensureRunOnUIThread(runnable);
        
        // A negative answer stops the whole method, not just this WAR.
        if (! userSaidOk) {
          return;
        }
      }
      // Each move is independent; when both facets match, the plain controls reference is moved
      // before the wls one.
      if (controlsWarRef != null) {
        moveLibraryRefFromWarToEar(controlsProjectFacet, targetProj, fproj,
            controlsWarRef);
      }
      if (wlsControlsWarRef != null) {
        moveLibraryRefFromWarToEar(wlsControlsProjectFacet, targetProj, fproj,
            wlsControlsWarRef);
      }
    }    
    
  }

  /**
   * Removes the WAR-typed reference first, then resolves the installed version of the same facet
   * and adds that version's EAR reference with type EAR to the same project. An unrecognized facet
   * version throws a RuntimeException after the removal has already been made.
   */
  private void moveLibraryRefFromWarToEar(IProjectFacet controlsProjectFacet,
      IProject targetProj, IFacetedProject fproj,
      LibraryModuleRef controlsWarRef)
          throws CoreException {
    LibraryModulesSvc.removeLibraryModuleRef(targetProj, controlsWarRef);
    IProjectFacetVersion facetVersion = fproj.getInstalledVersion(controlsProjectFacet);
    ControlsFacetVersion controlsFacetVersion
        = ControlsFacetsVersions.getControlsVersionForFacetVersion(facetVersion);
    LibraryModuleRef controlsEarRef
        = controlsFacetVersion.getEarLibraryModuleRef();
    LibraryModulesSvc.addLibraryModuleRef(targetProj, controlsEarRef,
        LibraryModule.Type.EAR);
  }
  
  /**
   * Returns the installed facet version's WAR reference only when the facet is present and
   * moduleRefs has a reference with the same name; otherwise it returns null. Only names are
   * compared, so a descriptor entry named "beehive-controls-1.0-war" matches whatever its spec
   * version.
   */
  private LibraryModuleRef getWarRefIfPresentForFacet(IProjectFacet controlsProjectFacet,
      List<LibraryModuleRef> moduleRefs,
      IFacetedProject fproj) {
    LibraryModuleRef controlsWarRef = null;
    if (fproj.hasProjectFacet(controlsProjectFacet)) {
      IProjectFacetVersion facetVersion = fproj.getInstalledVersion(controlsProjectFacet);
      ControlsFacetVersion controlsFacetVersion
          = ControlsFacetsVersions.getControlsVersionForFacetVersion(facetVersion);
      if (isLibModuleFoundInList(moduleRefs, controlsFacetVersion.getWarLibraryModuleRef().getName())) {
        controlsWarRef = controlsFacetVersion.getWarLibraryModuleRef();
      }
    }
    return controlsWarRef;
  }

  /**
   * The operation reports itself as neither redoable nor undoable.
   */
  public boolean canRedo() {
    return false;
  }

  public boolean canUndo() {
    return false;
  }
  
  /**
   * Unchecked cast of the model's target-component property; execute handles a null result.
   */
  private List<IVirtualComponent> getTargetComponents() {
    return (List<IVirtualComponent>) model.getProperty(
        "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT");
  }

  private IVirtualComponent getSourceComponent() {
    return (IVirtualComponent) model.getProperty(
        "ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT");
  }

  /**
   * Linear scan comparing names with equals; an empty list gives false.
   */
  private boolean isLibModuleFoundInList(List<LibraryModuleRef> moduleRefs, String libModuleName)
  {

    for (LibraryModuleRef lmr : moduleRefs) {
      if (lmr.getName().equals(libModuleName)) {
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Always returns true, so the UI-thread runnable always goes on to validateEdit.
   */
  private boolean userWishesToContinue(IProject ear) {
      return true;
  }
}
