/* Stand-in for the maker's model framework: a component model that keeps its model objects and
   is rebuilt in a job by a structure builder. */
package com.bea.workshop.common.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Keeps the model objects of one artifact. activateEventAdapter creates the external event
 * adapter, which has the model built at once and again whenever the artifact changes; each build
 * runs in a job holding the builder's rule and is applied with BaseModelUpdater. Readers wait
 * until the first build has been applied.
 */
public abstract class AbstractComponentModel<A>
  implements IComponentModel<A>
{
  private final A _artifact;
  private final Object _lock = new Object();
  private final List<AbstractModelObject> _objects = new ArrayList<AbstractModelObject>();
  private AbstractExternalEventAdapter _adapter;
  private UpdateJob _updateJob;
  private boolean _initialUpdateDone;
  private volatile boolean _disposed;

  protected AbstractComponentModel(A artifact)
  {
    _artifact = artifact;
  }

  public A getArtifact()
  {
    return _artifact;
  }

  /**
   * Creates the external event adapter and activates it, which schedules the first build.
   */
  public void activateEventAdapter()
  {
    _adapter = createExternalEventAdapter();
    _adapter.activate();
  }

  public <T> List<T> getModelObjectsByClass(Class<T> type)
  {
    synchronized (_lock)
    {
      waitForInitialUpdate();
      List<T> result = new ArrayList<T>();
      for (AbstractModelObject obj : _objects)
      {
        if (type.isInstance(obj))
          result.add(type.cast(obj));
      }
      return result;
    }
  }

  public boolean isDisposed()
  {
    return _disposed;
  }

  /**
   * Stops the adapter and the build job and drops every model object.
   */
  public void dispose()
  {
    synchronized (_lock)
    {
      if (_disposed)
        return;
      _disposed = true;
      _objects.clear();
      _lock.notifyAll();
    }
    if (_adapter != null)
      _adapter.deactivate();
    if (_updateJob != null)
      _updateJob.cancel();
  }

  protected abstract AbstractExternalEventAdapter createExternalEventAdapter();

  /**
   * @return true if the object may be added to this model
   */
  protected abstract boolean isValidModelObject(AbstractModelObject obj);

  protected abstract void startEdit();

  protected abstract void endEdit();

  protected abstract boolean isEditInProgress();

  /**
   * @return the text shown for the build while readers wait for the first one (the job name)
   */
  protected abstract String getWaitForInitialUpdateMessage();

  //
  // Package members, used by the adapter and the updater
  //

  /**
   * Schedules a build with the builder; a build already waiting to run is not scheduled twice.
   */
  void scheduleUpdate(AbstractStructureBuilder builder)
  {
    synchronized (_lock)
    {
      if (_disposed)
        return;
      if (_updateJob == null)
        _updateJob = new UpdateJob(builder);
    }
    _updateJob.schedule();
  }

  void addModelObject(AbstractModelObject obj)
  {
    if (!isValidModelObject(obj))
      throw new IllegalArgumentException("Not an object of " + this + ": " + obj);
    _objects.add(obj);
  }

  /**
   * Removes the object and, recursively, every object whose parent it is.
   */
  void removeModelObject(AbstractModelObject obj)
  {
    _objects.remove(obj);
    for (AbstractModelObject child : new ArrayList<AbstractModelObject>(_objects))
    {
      if (child.getParent() == obj)
        removeModelObject(child);
    }
  }

  //
  // Private
  //

  /**
   * Called with the lock held. Waits while a first build is pending, except on the build job's
   * own thread (it reads the model while it builds) and on a thread holding a rule the build job
   * needs (the job could never run).
   */
  private void waitForInitialUpdate()
  {
    while (!_initialUpdateDone && !_disposed && _updateJob != null && !isBuildBlockedBy())
    {
      try
      {
        _lock.wait();
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  private boolean isBuildBlockedBy()
  {
    IJobManager jobManager = Job.getJobManager();
    if (jobManager.currentJob() == _updateJob)
      return true;
    ISchedulingRule held = jobManager.currentRule();
    ISchedulingRule needed = _updateJob.getRule();
    return held != null && needed != null && held.isConflicting(needed);
  }

  /**
   * Runs the builder and applies what it built.
   */
  private class UpdateJob extends Job
  {
    private final AbstractStructureBuilder _builder;

    UpdateJob(AbstractStructureBuilder builder)
    {
      super(getWaitForInitialUpdateMessage());
      _builder = builder;
      setRule(builder.getRule());
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
      monitor.beginTask(getName(), _builder.getWorkUnits());
      try
      {
        ModelStructureRoot root = new ModelStructureRoot();
        _builder.build(root, monitor);
        if (monitor.isCanceled())
          return Status.CANCEL_STATUS;
        synchronized (_lock)
        {
          if (!_disposed && root.isValidState())
            new BaseModelUpdater(AbstractComponentModel.this).apply(root.getChildUpdateSets());
        }
        return Status.OK_STATUS;
      }
      finally
      {
        synchronized (_lock)
        {
          _initialUpdateDone = true;
          _lock.notifyAll();
        }
        monitor.done();
      }
    }
  }
}
