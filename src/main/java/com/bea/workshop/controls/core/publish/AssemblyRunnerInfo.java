/*
 * Carries the inputs of one AssemblyRunner.runAssembly call in mutable fields. The constructor
 * sets them and each has a getter and setter. Values are stored as given, with no validation, and
 * the list passed in is shared with the caller.
 */
package com.bea.workshop.controls.core.publish;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A data object used to pass information to AssemblyRunner.
 */
public class AssemblyRunnerInfo {

	/**
	 * Project whose classpath and client manifests drive the assembly; its name becomes the module
	 * name.
	 */
	private IProject componentProject;
   	/**
   	 * Null for a standalone web module, in which case runAssembly passes a null application root.
   	 */
   	private IProject earProject;
   	/**
   	 * Converted to a File and handed to the assembler as the module directory.
   	 */
   	private IPath moduleDir;
   	/**
   	 * Converted to a File and handed to the assembler as its source output directory.
   	 */
   	private IPath srcOutputDir;
   	/**
   	 * Only read when earProject is non-null.
   	 */
   	private IPath earDeployPath;
   	/**
   	 * Passed to the assembler unchanged.
   	 */
   	private List<String> contextFactories;
   	private IProgressMonitor monitor;

   	public AssemblyRunnerInfo(IProject componentProject, IProject earProject, IPath moduleDir,
   			IPath srcOutputDir, IPath earDeployPath, List<String> contextFactories, IProgressMonitor monitor) {
   		this.componentProject = componentProject;
   		this.earProject = earProject;
   		this.moduleDir = moduleDir;
   		this.srcOutputDir = srcOutputDir;
   		this.earDeployPath = earDeployPath;
   		this.contextFactories = contextFactories;
   		this.monitor = monitor;
   	}

	public IProject getComponentProject() {
		return componentProject;
	}

	public void setComponentProject(IProject componentProject) {
		this.componentProject = componentProject;
	}

	public List<String> getContextFactories() {
		return contextFactories;
	}

	public void setContextFactories(List<String> contextFactories) {
		this.contextFactories = contextFactories;
	}

	public IPath getEarDeployPath() {
		return earDeployPath;
	}

	public void setEarDeployPath(IPath earDeployPath) {
		this.earDeployPath = earDeployPath;
	}

	public IProject getEarProject() {
		return earProject;
	}

	public void setEarProject(IProject earProject) {
		this.earProject = earProject;
	}

	public IPath getModuleDir() {
		return moduleDir;
	}

	public void setModuleDir(IPath moduleDir) {
		this.moduleDir = moduleDir;
	}

	public IProgressMonitor getMonitor() {
		return monitor;
	}

	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public IPath getSrcOutputDir() {
		return srcOutputDir;
	}

	public void setSrcOutputDir(IPath srcOutputDir) {
		this.srcOutputDir = srcOutputDir;
	}

}
