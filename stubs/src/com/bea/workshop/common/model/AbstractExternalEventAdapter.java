/* Stand-in for the maker's model framework: turns outside events into rebuilds of a model. */
package com.bea.workshop.common.model;

/**
 * Listens to whatever a model is built from and has the model rebuilt with its structure builder.
 * The model activates it (which also schedules the first build) and deactivates it on dispose.
 */
public abstract class AbstractExternalEventAdapter
{
  private final AbstractComponentModel<?> _model;
  private final AbstractStructureBuilder _builder;

  protected AbstractExternalEventAdapter(AbstractComponentModel<?> model,
    AbstractStructureBuilder builder)
  {
    _model = model;
    _builder = builder;
  }

  /**
   * Starts listening to the outside events.
   */
  protected abstract void startListening();

  /**
   * Stops listening to the outside events.
   */
  protected abstract void stopListening();

  /**
   * Schedules a rebuild of the model with the builder.
   */
  protected final void updateModel()
  {
    _model.scheduleUpdate(_builder);
  }

  final void activate()
  {
    startListening();
    updateModel();
  }

  final void deactivate()
  {
    stopListening();
  }
}
