package com.bea.workshop.controls.core.discovery;

/**
 * Event passed to controls listeners, carrying the controls delta.
 * 
 */
public class ControlsChangedEvent {
	private IControlsDelta _delta;
	
	/**
	 * Holds the delta as given; listeners read it through getDelta.
	 */
	public ControlsChangedEvent(IControlsDelta delta) {
		_delta = delta;
	}
	public IControlsDelta getDelta() {
		return _delta;
	}
}
