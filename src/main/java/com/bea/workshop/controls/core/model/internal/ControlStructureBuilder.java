/*
 * Rebuilds the control structures of one ControlModel for its Java project, loading control
 * structures from the shared ControlsCache while holding the workspace root scheduling rule. The
 * result is written to the given ModelStructureRoot as a validity flag, a read-only flag and one
 * child update set that pairs the model's current Controls with fresh copies of the cached
 * structures. A missing or disposed model marks the root invalid; a closed, missing or
 * non-controls project leaves it valid with no update sets.
 */
package com.bea.workshop.controls.core.model.internal;

import com.bea.workshop.common.model.AbstractStructureBuilder;
import com.bea.workshop.common.model.ChildUpdateSet;
import com.bea.workshop.common.model.ModelStructureRoot;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.controls.core.ControlsProjectUtil;
import com.bea.workshop.controls.core.discovery.ControlStructure;
import com.bea.workshop.controls.core.discovery.ControlsCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Builds the control structures of a control model.
 */
class ControlStructureBuilder
  extends AbstractStructureBuilder
{
  //
  // Private
  //

  private static final int WORK_UNITS = 4;

  //
  // Fields
  //

  private ControlModel _model;

  //
  // Constructor
  //

  public ControlStructureBuilder(ControlModel model)
  {
    _model = model;
  }

  //
  // AbstractStructureBuilder implementation
  //

  public int getWorkUnits()
  {
    // Fixed size of the progress work this builder reports.
    return WORK_UNITS;
  }

  /**
   * @return the scheduling rule
   */
  public ISchedulingRule getRule()
  {
    return ResourcesPlugin.getWorkspace().getRoot();
  }

  public void build(ModelStructureRoot root, IProgressMonitor monitor)
  {
    assert root != null;
    // Stays true unless the project is gone or the model has been disposed.
    boolean validState = true;
    List<ChildUpdateSet> updateSets = new ArrayList<ChildUpdateSet>();

    IJavaProject project = _model.getArtifact();
    // The control model may be disposed if the internal artifact goes
    // away, e.g. when closing a project.
    if (project == null || _model.isDisposed())
    {
      // Only this case marks the root invalid; the later branches keep it valid.
      validState = false;
    }
    else if (!project.exists() || !project.getProject().isAccessible()
      || !ControlsProjectUtil.isControlsProject(project.getProject()))
    {
      // The project is closed or not a control project - treat this as though
      // it generated no data.
    }
    else
    {
      ControlsCache cache = ControlsCache.getDefault();
      assert cache != null : "Could not get a control cache manager";
      ISchedulingRule rule = null;
      try
      {
        rule = ResourcesPlugin.getWorkspace().getRoot();
        // Holding the workspace root rule keeps other jobs that use a conflicting rule from
        // changing resources while the cache is read; it must be released in the finally block.
        Job.getJobManager().beginRule(rule, monitor);
        
        // Now build the structures
        Collection<ControlStructure> temp = new ArrayList<ControlStructure>(); 
        try
        {
          // The project is checked again after the rule is acquired, since it may have closed
          // while this job waited.
          if (project.exists()
            && project.getProject().isAccessible())
          {
            cache.addControlsTo(temp, project, monitor);
          }          
        }
        catch (CoreException ce)
        {
          // A failed cache load is only logged; whatever structures were already added to temp are
          // still used.
          LoggingService.logException(ControlsCorePlugin.getDefault(), ce);
        }
        
        // Now clone the structures
        List<ControlStructure> structs = new ArrayList<ControlStructure>();
        for (ControlStructure struct : temp)
        {
          // Cloning keeps the model's objects from sharing structure instances held by the cache.
          structs.add(struct.clone());
        }
        
        // Create the update set
        updateSets.add(new ChildUpdateSet(
            _model.getModelObjectsByClass(Control.class),
            structs,
            Control.getFactory()));
      }
      finally
      {
        // The rule is released only if it was obtained, matching the earlier beginRule call.
        if (rule != null)
        {
          Job.getJobManager().endRule(rule);
        }
      }
    }
    // These three calls run on every path, so an inaccessible project yields a valid, read-only
    // root with an empty list of update sets.
    root.setValidState(validState);
    root.setReadOnly(true);
    root.setChildUpdateSets(updateSets);
  }

}
