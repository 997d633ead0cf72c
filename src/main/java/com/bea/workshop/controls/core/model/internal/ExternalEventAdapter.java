package com.bea.workshop.controls.core.model.internal;

import com.bea.workshop.common.model.AbstractExternalEventAdapter;
import com.bea.workshop.controls.core.discovery.ControlsCache;
import com.bea.workshop.controls.core.discovery.ControlsChangedEvent;
import com.bea.workshop.controls.core.discovery.IControlsListener;

/**
 * Keeps a control model current: listens to the ControlsCache and has the model rebuilt with a
 * ControlStructureBuilder whenever a controls change affects the model's project.
 */
class ExternalEventAdapter
  extends AbstractExternalEventAdapter
  implements IControlsListener
{
  //
  // Fields
  //

  private ControlModel _model;

  //
  // Constructor
  //

  ExternalEventAdapter(ControlModel model)
  {
    super(model, new ControlStructureBuilder(model));
    _model = model;
  }

  //
  // AbstractExternalEventAdapter implementation
  //

  @Override
  protected void startListening()
  {
    ControlsCache.getDefault().addListener(this);
  }

  @Override
  protected void stopListening()
  {
    ControlsCache.getDefault().removeListener(this);
  }

  //
  // IControlsListener implementation
  //

  public void changed(ControlsChangedEvent event)
  {
    // The cache calls this while it holds its lock, so the rebuild is only scheduled here.
    if (event.getDelta().affectsProject(_model.getArtifact()))
    {
      updateModel();
    }
  }
}
