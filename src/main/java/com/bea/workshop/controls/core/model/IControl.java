package com.bea.workshop.controls.core.model;

import com.bea.workshop.common.model.IModelObject;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

/**
 * A Control is a Java interface that extends the base Control interface.
 * Its interface methods are represented by IControlMethod objects.
 */
public interface IControl
        extends IModelObject<IControlModel>
{
    /** Property Constants */

    /** <p>The property indicating the interface type being extended */
    static final String PROP_InterfaceType = IControl.class.getName() + ".InterfaceType"; //$NON-NLS-1$

    /** <p>The property indicating the label for this control */
    static final String PROP_Label = IControl.class.getName() + ".Label"; //$NON-NLS-1$

    /** <p>The property indicating the description for this control */
    static final String PROP_Description = IControl.class.getName() + ".Description"; //$NON-NLS-1$

    /** <p>The property indicating the group for this control */
    static final String PROP_Group = IControl.class.getName() + ".Group"; //$NON-NLS-1$

    /** <p>The property indicating the group priority for this control */
    static final String PROP_GroupPriority = IControl.class.getName() + ".GroupPriority"; //$NON-NLS-1$

    /** <p>The property indicating if this Control is to be included in the Control Palette */
    static final String PROP_IncludeInPalette = IControl.class.getName() + ".IncludeInPalette"; //$NON-NLS-1$

    /** <p>The property indicating the palette priority for this control */
    static final String PROP_PalettePriority = IControl.class.getName() + ".PalettePriority"; //$NON-NLS-1$

    /** <p>The property containing the insertion delegate class */
    static final String PROP_InsertionDelegate = IControl.class.getName() + ".InsertionDelegate"; //$NON-NLS-1$
    
    /** <p>The property indicating the origin of this Control */
    static final String PROP_Origin = IControl.class.getName() + ".Origin"; //$NON-NLS-1$

    /** <p>The location of this Control */
    static final String PROP_Location = IControl.class.getName() + ".Location"; //$NON-NLS-1$

    /** <p>The ID for this Control */
    static final String PROP_Id = IControl.class.getName() + ".Id"; //$NON-NLS-1$

    /** <p>The property containing the icon path */
    static final String PROP_IconPath = IControl.class.getName() + ".IconPath"; //$NON-NLS-1$

    /** <p>The property containing the priority */
    static final String PROP_Priority = IControl.class.getName() + ".Priority"; //$NON-NLS-1$

    /** <p>The property indicating if this control is a control extension */
    static final String PROP_IsControlExtension = IControl.class.getName() + ".IsControlExtension"; //$NON-NLS-1$

    /** <p>The property indicating if this control is extensible */
    static final String PROP_IsExtensible = IControl.class.getName() + ".IsExtensible"; //$NON-NLS-1$

    /** <p>The property indicating the Implementation class name */
    static final String PROP_ImplementationClass = IControl.class.getName() + ".ImplementationClass"; //$NON-NLS-1$

    /**
     * Value returned by getOrigin(). The origin is stored under the key PROP_Origin, which, like
     * every key above, is this interface's qualified name plus a suffix, for example
     * com.bea.workshop.controls.core.model.IControl.Origin.
     */
    public enum ControlOrigin {
        SOURCE_FILE,
        CLASS_FILE,
        JAR_FILE,
        PLUGIN
    }
    
    /** <p>Returns the interface type name for this Control, such as <code>
     * myCoolControl.CoolControl</code> */
    public String getInterfaceType ();
    
    
    /**
     * <p>Return the control insertion delegate class for the control */
    public Class<? extends IControlInsertionDelegate> getInsertionDelegateClass();
    /**
     * Companion to getInsertionDelegateClass(). The delegate gets an
     * IControlInsertionDelegateContext and returns the element to insert, in place of the default
     * way of inserting the control.
     */
    public IControlInsertionDelegate getInsertionDelegate();

    /**
     * This method will return a Collection of IControlMethod objects.
     * Each IControlMethod object represents an interface method for the Control.
     *
     * @return A non-null Collection of IControlMethod objects
     */
    public Collection<IControlMethod> getMethods ();
    
    /**
     * <p>This method returns a <tt>Collection</tt> of <tt>
     * IEventSet</tt> objects. Each <tt>IEventSet</tt> objects represents
     * one of the classes implementing the control, and 
     * has its own set of {@link com.bea.workshop.controls.core.model.IEventSetMethod}
     * objects. Most control classes will implement only one IEventSet, 
     * but in the case of controls extending other controls, (for instance, 
     * subcontrols) then the base control classes will have their own IEventSet.
     *
     * @return A non-null Collection of IEventSet objects
     */
    public Collection<IEventSet> getEventSets ();
    
    /**
     * <p>Return the origin of this control (see {@link ControlOrigin}) */
    public ControlOrigin getOrigin ();
    
    /**
     * <p>Return the location of this control */
    public IPath getLocation ();
    
    /**
     * <p>Returns the ID for this control
     */
    public String getId();
    
    /**
     * <p>Is this control an extension of another?
     */
    public boolean isControlExtension();
    
    /**
     * <p>Can this control be extended with other controls?
     */
    public boolean isExtensible();
    
    /**
     * <p>Return the Fully Qualified Java class name that implements the control
     */
    public String getImplementationClassName();
    
}
