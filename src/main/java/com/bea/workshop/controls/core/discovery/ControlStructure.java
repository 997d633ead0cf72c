/*
 * Holds the minimal facts about one control that the controls cache compares and merges: palette
 * metadata (label, group, priorities, icon, palette flag), the interface and implementation type
 * names, origin and location, and the control's method and event-set structures. Most fields are
 * plain get/set pairs; the package-private members hold JDT type hierarchies and a merge flag that
 * ControlsCache drives. isAffectedByType decides whether a changed type touches the control by
 * checking its own names, then the hierarchies, then each method's type names. clone copies the
 * metadata and fresh clones of each method and event set, but not the IType, the hierarchies or
 * the merge flag.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlInsertionDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;

/**
 * The intent of this class is to provide the minimal control information required to
 * apply the control delta rules.
 * 
 */
public class ControlStructure {

    private String _label;
    private Integer _priority;
    private String _group;
    private Integer _groupPriority;
    private String _iconPath;
    private String _id;
    private Class<? extends IControlInsertionDelegate> _insertionDelegateClass;
    private String _interfaceType;
    private String _description;
    private Boolean _includeInPalette;
    private Integer _palettePriority;
    /**
     * Both lists start as the shared immutable empty list, so callers must replace them through
     * the setters; adding to the default list throws UnsupportedOperationException.
     */
    private List<ControlMethodStructure> _controlMethods = Collections.emptyList();
    private List<EventSetStructure> _controlEventSets = Collections.emptyList();
    private IControl.ControlOrigin _origin;
    private IPath _location;
    private boolean _isControlExtension;
    private boolean _isExtensible;
    private String _implClassName;
    /**
     * Set by ControlsCache.collapseControls so a plugin-origin control takes over the members of
     * only its first duplicate.
     */
    private boolean _hasBeenMerged = false;
    /**
     * Package-private state: the interface type and the hierarchies are set and read only through
     * package-private accessors, and ControlsCache is registered as a change listener on the
     * hierarchies elsewhere.
     */
    private IType _ifaceType;
    private ITypeHierarchy _ifaceHierarchy;
    /**
     * May stay null when the control has no implementation hierarchy; the readers below check for
     * that, unlike the interface hierarchy.
     */
    private ITypeHierarchy _implHierarchy;

    /**
     * Same as the full constructor with a null id.
     */
    public ControlStructure(IControl.ControlOrigin origin, IPath location, String interfaceClass,
        String implClassName) {
        this(null, origin, location, interfaceClass, implClassName);
    }

    public ControlStructure(String id, IControl.ControlOrigin origin, IPath location, String interfaceClass,
        String implClassName) {
        // These checks run only when assertions are enabled; otherwise a null origin or interface
        // name is stored as given.
        assert origin != null;
        assert interfaceClass != null;
        _id = id;
        _origin = origin;
        _location = location;
        _interfaceType = interfaceClass;
        _implClassName = implClassName;
    }

    /**
     * Returns the interface type name, which is also the key ControlsCache uses to find
     * duplicates.
     */
    public String toString() {
        return getInterfaceType();
    }

    /**
     * @return A fully-qualified name of the control interface class.
     */
    public String getInterfaceType() {
        return _interfaceType;
    }

    /**
     * @return A fully-qualified name of the control implementation class, if any.
     */
    public String getImplClassName() {
        return _implClassName;
    }

    /**
     * @return The human-readable description of the control.
     */
    public String getDescription() {
        return _description;
    }
    
    public void setDescription(String description) {
        _description = description;
    }
    
    /**
     * @return The palette group that should contain the tool for the control.
     */
    public String getGroup() {
        return _group;
    }
    
    public void setGroup(String group) {
        _group = group;
    }

    /**
     * @return The priority of this control in the palette tool list.
     */
    public Integer getPriority() {
        return _priority;
    }
    
    public void setPriority(Integer priority) {
        _priority = priority;
    }

    /**
     * @return The priority of this control within its group.
     */
    public Integer getGroupPriority() {
        return _groupPriority;
    }
    
    public void setGroupPriority(Integer groupPriority) {
        _groupPriority = groupPriority;
    }

    /**
     * @return The path of an icon to represent the control.
     */
    public String getIconPath() {
        return _iconPath;
    }
    
    public void setIconPath(String iconPath) {
        _iconPath = iconPath;
    }

    /*
     * @return A short human-readable identifier for the control that will be shown in edit-time 
     *         tools.
     */
    public String getLabel() {
        return _label;
    }
    
    public void setLabel(String label) {
        _label = label;
    }

    /**
     * @return Whether the control should be loaded in the palette.
     */
    public Boolean getIncludeInPalette() {
        return _includeInPalette;
    }
    
    public void setIncludeInPalette(Boolean palette) {
        _includeInPalette = palette;
    }

    /**
     * @return The overall palette priority of this control (including its group).
     */
    public Integer getPalettePriority() {
        return _palettePriority;
    }
    
    public void setPalettePriority(Integer palettePriority) {
        _palettePriority = palettePriority;
    }

    public String getId() {
        return _id;
    }

    public Class<? extends IControlInsertionDelegate> getInsertionDelegateClass() {
        return _insertionDelegateClass;
    }
    
    public void setInsertionDelegateClass(Class<? extends IControlInsertionDelegate> delegate) {
        _insertionDelegateClass = delegate;
    }

    public IControl.ControlOrigin getOrigin() {
        return _origin;
    }

    public IPath getLocation() {
        return _location;
    }

    public boolean isControlExtension() {
        return _isControlExtension;
    }
    
    public void setControlExtension(boolean b) {
        _isControlExtension = b;
    }
    
    public boolean isExtensible() {
        return _isExtensible;
    }
    
    public void setExtensible(boolean b) {
        _isExtensible = b;
    }
    
    public List<ControlMethodStructure> getMethods() {
        return _controlMethods;
    }
    
    /**
     * Checks cheapest first and stops at the first hit: own names, then the JDT hierarchies, then
     * each method's parameter, return and exception type names. typeName must not be null, since
     * equals is called on it.
     */
    public boolean isAffectedByType(IType type, String typeName) {
        // The control's own interface name answers false at once, before the hierarchy or method
        // checks could answer true.
        if (typeName.equals(_interfaceType)) {
            return false;
        }
        if (typeName.equals(_implClassName)) {
            return true;
        }
        // The hierarchy test needs a resolved IType; with a null type only the name comparisons
        // decide.
        if (type != null && hierarchyContainsType(type)) {
            return true;
        }
        
        // For example, a control whose method takes a parameter of type a.B is affected when a.B
        // changes, even though a.B is outside both hierarchies.
        for (ControlMethodStructure m : _controlMethods) {
            if (m.isAffectedByType(typeName)) {
                return true;
            }
        }
        
        return false;
    }

    public void setMethods(List<ControlMethodStructure> controlMethods) {
        _controlMethods = controlMethods;
    }

    public List<EventSetStructure> getEventSets() {
        return _controlEventSets;
    }

    public void setEventSets(List<EventSetStructure> controlEventSets) {
        _controlEventSets = controlEventSets;
    }

    boolean hasBeenMerged() {
        return _hasBeenMerged;
    }

    void setHasBeenMerged(boolean b) {
        _hasBeenMerged = b;
    }
    
    ITypeHierarchy getIfaceHierarchy() {
        return _ifaceHierarchy;
    }
    
    void setIfaceHierarchy(ITypeHierarchy ifaceHierarchy) {
        _ifaceHierarchy = ifaceHierarchy;
    }
    
    ITypeHierarchy getImplHierarchy() {
        return _implHierarchy;
    }
    
    void setImplHierarchy(ITypeHierarchy implHierarchy) {
        _implHierarchy = implHierarchy;
    }
    
    /**
     * Precondition: the interface hierarchy must have been set, as it is dereferenced without a
     * null check; the implementation hierarchy is optional.
     */
    boolean hierarchyContainsType(IType type) {
        assert type != null;
        if (_ifaceHierarchy.contains(type)) {
            return true;
        }
        if (_implHierarchy != null && _implHierarchy.contains(type)) {
            return true;
        }
        return false;
    }
    
    /**
     * Detaches the ControlsCache singleton that receives typeHierarchyChanged callbacks; the same
     * null rule as above applies to the two hierarchies.
     */
    void stopListeningToHierarchy() {
        _ifaceHierarchy.removeTypeHierarchyChangedListener(ControlsCache.getDefault());
        if (_implHierarchy != null) {
            _implHierarchy.removeTypeHierarchyChangedListener(ControlsCache.getDefault());
        }
    }
    
    /**
     * The clone starts with a false merge flag and no hierarchies, so collapsing or hierarchy
     * tests on it start fresh.
     */
    public ControlStructure clone() {
        ControlStructure clone = new ControlStructure(_id, _origin, _location, this.getInterfaceType(),
            this.getImplClassName());
        
        clone.setDescription(this.getDescription());
        clone.setGroup(this.getGroup());
        clone.setGroupPriority(this.getGroupPriority());
        clone.setIconPath(this.getIconPath());
        clone.setLabel(this.getLabel());
        clone.setIncludeInPalette(this.getIncludeInPalette());
        clone.setPalettePriority(this.getPalettePriority());
        clone.setPriority(this.getPriority());
        clone.setInsertionDelegateClass(this.getInsertionDelegateClass());
        clone.setControlExtension(this.isControlExtension());
        clone.setExtensible(this.isExtensible());
        
        // Methods and event sets are cloned one by one into new mutable lists, so later setMethods
        // or setEventSets calls on either copy leave the other untouched.
        List<ControlMethodStructure> cloneMethods = new ArrayList<ControlMethodStructure>();
        List<ControlMethodStructure> methods = this.getMethods();
        for (ControlMethodStructure methodStructure : methods) {
            cloneMethods.add(methodStructure.clone());
        }
        clone.setMethods(cloneMethods);
        
        List<EventSetStructure> cloneEventSets = new ArrayList<EventSetStructure>();
        List<EventSetStructure> eventSets = this.getEventSets();
        for (EventSetStructure eventSetStructure : eventSets) {
            cloneEventSets.add(eventSetStructure.clone());
        }
        clone.setEventSets(cloneEventSets);

        return clone;
    }

    
    IType getIfaceType() {
        return _ifaceType;
    }

    void setIfaceType(IType ifaceType) {
        this._ifaceType = ifaceType;
    }

}
