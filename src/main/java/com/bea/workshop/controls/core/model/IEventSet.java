package com.bea.workshop.controls.core.model;

import java.util.Collection;

/**
 * <p> A control interface class can have the <code>@EventSet</code> annotation on it to
 * indicate an event set interface class. A control interface
 * will aggregate several different kinds of interface classes, so it can have
 * several EventSet annotations on it. Then, to be completely unambiguous, every
 * regular (<code>IEventSetMethod</code>) method that isn't a <code>
 * ControlMethod</code>) must be associated with one and only one EventSet.
 */
public interface IEventSet {
    /** Property Constants */

    public static final String PROP_Name = IEventSet.class.getName() + ".Name"; //$NON-NLS-1$
    /**
     * The key is IEventSet's qualified name plus ".FullyQualifiedName". It pairs with PROP_Name,
     * which holds the short name returned by getName(). Unlike IControl, this interface does not
     * extend IModelObject.
     */
    public static final String PROP_FullyQualifiedName = IEventSet.class.getName() + ".FullyQualifiedName"; //$NON-NLS-1$

    /**
     * This method will return the name of the event set interface class
     * @return The name of an event set set interface class.
     */
    public String getName ();

    /**
     * This method will return the fully qualified event set interface name
     * @return The fully qualified event set interface name.
     */
    public String getFullyQualifiedName ();

    /**
     * This method will return the parent control
     * @return The parent control.
     */
    public IControl getControl ();

    /**
     * Returns a Collection of IEventSetMethod objects associated with this
     * interface.
     *
     * @return Non-null Collection of IEventSetMethod objects.
     */
    public Collection<IEventSetMethod> getMethods ();
}
