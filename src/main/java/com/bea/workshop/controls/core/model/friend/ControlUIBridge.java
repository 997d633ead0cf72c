/*
 * Exposes a control's display attributes (label, description, group, palette placement, icon and
 * priority) by forwarding each getter to the wrapped internal Control, so every call reads that
 * object's current attribute values.
 */
package com.bea.workshop.controls.core.model.friend;

import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.internal.Control;

/**
 * Control UI wrapper.
 */
public class ControlUIBridge
{
  //
  // Fields
  //

  private final Control _control;

  //
  // Constructors
  //

  public ControlUIBridge(IControl control)
  {
    // The assertion only runs with assertions enabled; without it, a non-Control argument fails at
    // the cast with ClassCastException, and a null argument is stored, so each getter would throw
    // NullPointerException.
    assert control instanceof Control;
    _control = (Control)control;
  }

  //
  // Delegating accessors
  //

  public String getLabel()
  {
    return _control.getLabel();
  }

  public String getDescription()
  {
    return _control.getDescription();
  }

  public String getGroup()
  {
    return _control.getGroup();
  }

  public Integer getGroupPriority()
  {
    return _control.getGroupPriority();
  }

  public Boolean getIncludeInPalette()
  {
    return _control.getIncludeInPalette();
  }

  public Integer getPalettePriority()
  {
    return _control.getPalettePriority();
  }

  public String getIconPath()
  {
    return _control.getIconPath();
  }

  public Integer getPriority()
  {
    return _control.getPriority();
  }

}
