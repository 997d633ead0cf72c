package com.bea.workshop.controls.core.discovery;

/**
 * Listener for notification about changes to beehive controls.
 */
public interface IControlsListener {

    /**
     * Called with an event that describes the change to the controls.
     */
    public void changed(ControlsChangedEvent event);
}
