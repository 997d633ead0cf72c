package com.bea.workshop.controls.core;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.wls.core.facets.WlsEarFacet;
import com.bea.workshop.wls.core.facets.WlsWebFacet;
import com.bea.workshop.wls.core.j2eelib.LibraryModule;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.LibraryModulesSvc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * This post operation takes care of removing references to 
 * a controls projects libraries node from an ear's deployment 
 * descriptor if the project is removed from the ear.
 */
public class RemoveFromEarPostOp extends AbstractDataModelOperation {

	private static final String ERROR_MSG =
	"Exception trying to add J2EE libraries to ear"; //$NON-NLS-1$

	private static final ResourceLoader _resourceLoader =
		new ResourceLoader(RemoveFromEarPostOp.class);

	public RemoveFromEarPostOp() {
		super();
	}

	/**
	 * Returns OK at once unless some target is a WebLogic web project with the Beehive controls
	 * facet. Otherwise it schedules the descriptor update in a background job and returns OK
	 * without waiting for it.
	 */
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {

		
		IVirtualComponent sc = this.getSourceComponent();
		assert(sc != null);
		final IProject ear = sc.getProject();
		
		final List<IVirtualComponent> comps = this.getTargetComponents();
		// A null or empty target list means there is nothing to update.
		if (comps == null || comps.size()==0) return Status.OK_STATUS;
		boolean foundControlsWar= false;
		for(IVirtualComponent comp:comps){
			
			if(WlsWebFacet.isInstalled(comp.getProject())){
				if(ControlsProjectUtil.isControlsProject(comp.getProject())){
					foundControlsWar = true;
					break;
				}
			}
		}
		
		//
		// For purposes of these APIs, deleting
		// an ear and removing a module are treated
		// the same thing. In both cases, we
		// want to remove the reference to the weblogic
		// controls LibraryModule in the weblogic-application.xml
		// if there's an older war in the ear (hence the need to check
		// on this post deletion side of things).
		//
		
		
		if(!foundControlsWar) return Status.OK_STATUS;
		
		// Loop through the libraries node children and
		// look for the "weblogic-*-controls" libModuleRef.
		Job j = new Job( "Remove library modules from ear" ) //$NON-NLS-1$
	    {
	        // A CoreException from the update becomes this job's error status. It never reaches
	        // the caller of execute, which has already returned.
	        protected IStatus run(final IProgressMonitor monitor)
	        {
	            try
	            {
	            	updateLibModulesIfNecessary(ear, comps);
	            	
	                return Status.OK_STATUS;
	            }
	            catch (final CoreException ce)
	            {
	                return new Status(IStatus.ERROR,
	                    ControlsCorePlugin.getDefault().toString(), 
	                    0, ERROR_MSG, ce);
	            }
	        }
	    };
	    
	    // The workspace root rule keeps this job from running at the same time as any other job
	    // holding a workspace resource rule.
	    j.setRule(ResourcesPlugin.getWorkspace().getRoot());
	    j.schedule();
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Take a look at the ear's referenced modules and see
	 * if any of them have an EarRef stored in them. If so
	 * that may mean there are multiple projects with different
	 * versions of controls in them and the ear may still need an
	 * an ear level reference to the weblogic controls library.
	 * 
	 * @throws CoreException 
	 */
	private boolean checkControlsEarRefExistInProjects(IProject earprj, LibraryModuleRef controlsEarRef) throws CoreException
	{
		IProject[] prjs = getEARReferencedProjects(earprj);
		
		if (prjs == null || prjs.length == 0) return false;
		for (IProject project : prjs)
		{
			if (LibraryModulesSvc.containsLibraryRef(project, controlsEarRef, true))
				return true;
		}
		return false;
	}

	/**
	 * Search the ear and get all j2ee module references.
	 */
	private IProject[] getEARReferencedProjects(IProject earprj) {
		
		EARArtifactEdit appEdit = EARArtifactEdit
				.getEARArtifactEditForRead(earprj);
		
		IVirtualReference[] refs = appEdit.getJ2EEModuleReferences();		
		ArrayList<IProject> refprojects = new ArrayList<IProject>();
		if(refs != null && refs.length > 0){
			for(IVirtualReference ref: refs){
				IProject subprj = ref.getReferencedComponent().getProject();
				if(subprj != null){
					refprojects.add(subprj);
				}
			}
		}
		return refprojects.toArray(new IProject[refprojects.size()]);
	}

	private void updateLibModulesIfNecessary(final IProject ear,
			List<IVirtualComponent> comps) throws CoreException
	{
		// By the time the job runs the ear may no longer exist. Nothing is done unless it also has
		// the WebLogic ear facet.
		if (!ear.exists() || !WlsEarFacet.isInstalled(ear)) return;
		// First find the ear libraryModuleRefs for beehive controls and wlcontrols facets.
		
		final IProjectFacet controlsProjectFacet = ProjectFacetsManager
				.getProjectFacet(ControlsProjectUtil.CONTROLS_FACET_NAME);
		final IProjectFacet wlsControlsProjectFacet = ProjectFacetsManager
				.getProjectFacet(ControlsProjectUtil.WLS_CONTROLS_FACET_NAME);
		
		
		//get the weblogic-application.xml ModuleRefs;
		List<LibraryModuleRef> earModuleRefs = LibraryModulesSvc
				.getDescriptorReferences(ear);
		
		
		// For each target web project with the controls facet, both facets are checked. A facet
		// whose ear library name is listed in the ear descriptor has its ear ref removed and the
		// matching war ref added.
		for (IVirtualComponent targetComp : comps) {			
			final IProject targetProj = targetComp.getProject();
			IFacetedProject fproj = ProjectFacetsManager.create(targetProj);
			
			if(WlsWebFacet.isInstalled(targetProj)){
				if(ControlsProjectUtil.isControlsProject(targetProj)){			
			
			
					// Both lookups use the descriptor refs read once before the loop.
					LibraryModuleRef controlsEarRef = getEarRefIfPresentForFacet(controlsProjectFacet,
							earModuleRefs, fproj); 
					
					LibraryModuleRef wlsControlsEarRef = getEarRefIfPresentForFacet(wlsControlsProjectFacet,
							earModuleRefs, fproj); 
					
					if(controlsEarRef != null){
						//remove ear ref.
						LibraryModulesSvc.removeLibraryModuleRef(targetProj, controlsEarRef);
						//add war ref.
						moveLibraryRefFromEarToWar(controlsProjectFacet, ear, targetProj,
								fproj, controlsEarRef);			
					}
					if(wlsControlsEarRef != null){
						//remove ear ref.
						LibraryModulesSvc.removeLibraryModuleRef(targetProj, wlsControlsEarRef);
						//add war ref.
						moveLibraryRefFromEarToWar(wlsControlsProjectFacet, ear, targetProj,
								fproj, wlsControlsEarRef);			
					}				
			}
		}
		}
	}

	/**
	 * Adds the war library ref that matches the installed version of the given facet, and takes the
	 * ear ref out of the ear's descriptor unless a project still in the ear holds it. Does nothing
	 * when the ear ref is null.
	 */
	private void moveLibraryRefFromEarToWar(
			final IProjectFacet controlsProjectFacet, final IProject earProj,
			final IProject targetProj, IFacetedProject fproj,
			LibraryModuleRef controlsEarRef) throws CoreException {
			
				if(controlsEarRef != null){			

					
					//Time to add the webApp ref to the weblogic.xml of the war module. First we need to 
					//find out what controls version we were installed with. 
					IProjectFacetVersion facetVersion = fproj.getInstalledVersion(controlsProjectFacet);
			    	ControlsFacetVersion controlsFacetVersion = ControlsFacetsVersions.getControlsVersionForFacetVersion(facetVersion);
					
					//get the WarLibraryModuleRef for the controls facet version.
					LibraryModuleRef controlsWarRef = controlsFacetVersion.getWarLibraryModuleRef();
					
					//Now lets add it back.
					LibraryModulesSvc.addLibraryModuleRef(targetProj, controlsWarRef, LibraryModule.Type.WAR, new String[0]);
					//The ear keeps its ref only while a project still in it holds one.
					if (!checkControlsEarRefExistInProjects(earProj, controlsEarRef))
						LibraryModulesSvc.removeLibraryModuleRef(earProj, controlsEarRef);
				}
		
		}

	/**
	 * Returns the facet version's ear library ref when the project has the facet and a ref of the
	 * same name is in moduleRefs; otherwise null. Only names are compared, so facet version 9.2
	 * matches any descriptor ref named "weblogic-controls-1.0", whatever its version.
	 */
	private LibraryModuleRef getEarRefIfPresentForFacet(
			final IProjectFacet controlsProjectFacet,
			List<LibraryModuleRef> moduleRefs, 
			IFacetedProject fproj) {
		
		LibraryModuleRef controlsEarRef = null;
		if (fproj.hasProjectFacet(controlsProjectFacet)) {
			
			// Grab the facet version for the controls facet (9.2 vs 10.x).
			IProjectFacetVersion facetVersion = fproj
					.getInstalledVersion(controlsProjectFacet);
			ControlsFacetVersion controlsFacetVersion = ControlsFacetsVersions
					.getControlsVersionForFacetVersion(facetVersion);

			// get name of EarLibraryModuleRef (weblogic-controls-1.0 vs
			// weblogic-controls-10.0).
			String earLibModRefName = controlsFacetVersion
					.getEarLibraryModuleRef().getName();
			if (isLibModuleFoundInList(moduleRefs, earLibModRefName))
				// Grab the object ref itself so we can use it later.
				controlsEarRef = controlsFacetVersion.getEarLibraryModuleRef();
		}
		return controlsEarRef;
	}

	/**
	 * Neither undo nor redo is offered; the descriptor changes happen later in a background job.
	 */
	@Override
	public boolean canRedo() {
		return false;
	}

	@Override
	public boolean canUndo() {
		return false;
	}
	
	private List<IVirtualComponent> getTargetComponents(){
		return (List<IVirtualComponent>)model.getProperty("ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT"); //$NON-NLS-1$
	}
	
	private IVirtualComponent getSourceComponent(){
		return (IVirtualComponent)model.getProperty("ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT"); //$NON-NLS-1$
	}

	
	/**
	 * Exact, case-sensitive name match; an empty list yields false.
	 */
	private boolean isLibModuleFoundInList(List<LibraryModuleRef> moduleRefs, String libModuleName) {		
		
		for (LibraryModuleRef lmr:moduleRefs) {
			if (lmr.getName().equals(libModuleName))
				return true;
		}
		return false;

}
}
