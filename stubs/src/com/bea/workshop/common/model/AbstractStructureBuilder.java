/* Stand-in for the maker's model framework: computes the structures a model is rebuilt from. */
package com.bea.workshop.common.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Builds the structures of a model. The model runs it in a job that holds getRule() and reports
 * getWorkUnits() units of work.
 */
public abstract class AbstractStructureBuilder
{
  /**
   * Fills the root with the update sets of the model's top-level objects.
   */
  public abstract void build(ModelStructureRoot root, IProgressMonitor monitor);

  /**
   * @return the scheduling rule the build job holds
   */
  public abstract ISchedulingRule getRule();

  /**
   * @return the units of work build reports on its monitor
   */
  public abstract int getWorkUnits();
}
