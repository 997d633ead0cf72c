/*
 * Holds one event set's fully qualified name, short name and list of methods. clone copies both
 * names but hands the same method list object to the copy, so changes to that list through either
 * object are seen by both.
 */
package com.bea.workshop.controls.core.discovery;

import java.util.Collections;
import java.util.List;

public class EventSetStructure {

    /**
     * Collections.emptyList() is immutable, so adding through getMethods() before setMethods
     * replaces the list throws UnsupportedOperationException.
     */
    private List<ControlMethodStructure> _eventMethods = Collections.emptyList();
    private String _eventSetName;
    private String _fullyQualifiedName;

    public EventSetStructure(String fqName, String eventSetName) {
        // Both names are required, and the checks run only when assertions are enabled.
        assert eventSetName != null : "Event set name was null.";
        assert fqName != null : "Event set name was null.";

        _fullyQualifiedName = fqName;
        _eventSetName = eventSetName;
    }

    public String getEventSetName() {
        return _eventSetName;
    }

    public void setEventSetName(String setName) {
        _eventSetName = setName;
    }

    public String getFullyQualifiedName() {
        return _fullyQualifiedName;
    }

    public void setFullyQualifiedName(String fqName) {
        _fullyQualifiedName = fqName;
    }

    public void setMethods(List<ControlMethodStructure> eventMethods) {
        _eventMethods = eventMethods;
    }

    public List<ControlMethodStructure> getMethods() {
        return _eventMethods;
    }

    @Override
    public EventSetStructure clone() {
        EventSetStructure clone = new EventSetStructure(this.getFullyQualifiedName(), this.getEventSetName());
        clone.setMethods(this.getMethods());

        return clone;
    }
}
