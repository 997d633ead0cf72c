/*
 * Base upgrade step that removes listed variable-based jars from a project's annotation processing
 * factory path and then lets a subclass add its own processor entry. check reports whether any
 * factory container id in the path is in the list. prepare declares the three settings files the
 * step edits. execute removes each matching jar, writes the path back, and only then calls
 * addPluginAptProxy.
 */
package com.bea.workshop.controls.core.upgrade;

import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.apt.core.internal.util.FactoryContainer;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public abstract class BeehiveFactoryPathUpgradeParticipant
  extends AbstractProjectUpgradeParticipant
{
  /**
   * Container ids to remove, matched against FactoryContainer.getId() by exact string equality
   * through List.contains.
   */
  private List<String> aptVarJarPaths;
  
  public BeehiveFactoryPathUpgradeParticipant(List<String> vars) {
    aptVarJarPaths = vars;
  }
  
  @Override
  public boolean check(IProject project) throws CoreException {
    
    IJavaProject jproj = JavaCore.create(project);
    if (null == jproj) return false;
    
    // Cast to the internal FactoryPath type because only it offers getAllContainers and
    // removeVarJar.
    FactoryPath path = (FactoryPath) AptConfig.getFactoryPath(jproj);
    final Map<FactoryContainer, FactoryPath.Attributes> containers =
      path.getAllContainers();
    for (FactoryContainer container : containers.keySet())
    {
      String id = container.getId();
      // One matching container is enough to say the upgrade applies.
      if (aptVarJarPaths.contains(id)) return true;
    }
    return false;
  }

  @Override
  protected void prepare(
    IProject project,
    Set<IProjectUpgradeParticipant.Action> actions)
  {
    // Declares the factory path file and the two preference files that setting the factory path
    // writes, each as an EDIT action.
    IFile f = project.getFile(".factorypath");
    actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, f));
    f = project.getFile(".settings/org.eclipse.jdt.apt.core.prefs");
    actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, f));
    f = project.getFile(".settings/org.eclipse.core.resources.prefs");
    actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, f));
  }
  
  @Override
  public void execute(IProject project, IProgressMonitor monitor)
    throws CoreException
  {
    IJavaProject jproj = JavaCore.create(project);
    if (null == jproj) return;
    
    FactoryPath path = (FactoryPath) AptConfig.getFactoryPath(jproj);
    
    final Map<FactoryContainer, FactoryPath.Attributes> containers =
      path.getAllContainers();
    for (FactoryContainer container : containers.keySet())
    {
      String id = container.getId();
      if (aptVarJarPaths.contains(id))
      {
        // Each matching id is removed as a variable jar path, so an id is only removed when it was
        // stored in that variable-relative form.
        path.removeVarJar(new Path(id));
      }
    }
    // The edited path is stored back before the subclass hook runs, so the removals take effect
    // first.
    AptConfig.setFactoryPath(jproj, path);
    
    // Called even when no container matched, so the subclass entry is always added on execute.
    addPluginAptProxy(jproj);
  }

  /**
   * Subclass hook that adds the replacement processor entry to the project after the old jars are
   * gone.
   */
  protected abstract void addPluginAptProxy(IJavaProject jproj)
    throws CoreException;
}
