package com.bea.workshop.controls.core.discovery;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The intent of this class is to provide the minimal method information required
 * to apply the control method delta logic.
 * 
 */
public class ControlMethodStructure {
	private String _returnType;
	private String _methodName;
	private boolean _callback = false;
	private String _declaringType;
	private List<String> _parameterTypes = Collections.emptyList();
	private List<String> _parameterNames = Collections.emptyList();
	private List<String> _exceptionTypes = Collections.emptyList();
    /**
     * Every type name this method's signature mentions: the return type, parameter types and
     * exception types. The setters keep it in step, and isAffectedByType reads it.
     */
    private Set<String> _types = new HashSet<String>();
	
	public ControlMethodStructure(String methodName, String returnType, String declaringType) {
		_methodName = methodName;
		_returnType = returnType;
		_declaringType = declaringType;
        _types.add(_returnType);
	}
	
    /**
     * The copy rebuilds its type set through the setters. It holds the same list instances as this
     * object, so changing a list through either one changes both.
     */
    public ControlMethodStructure clone() {
        ControlMethodStructure clone =
            new ControlMethodStructure(_methodName, _returnType, _declaringType);
        clone.setCallback(this.isCallback());
        clone.setParameterTypes(this.getParameterTypes());
        clone.setParameterNames(this.getParameterNames());
        clone.setExceptionTypes(this.getExceptionTypes());
        
        return clone;
    }
    
    public boolean isAffectedByType(String typeName) {
        // A recorded "???" entry makes this method count as affected by any type name.
        return _types.contains("???") || _types.contains(typeName);
    }
    
	/**
	 * @return The name of the control method.
	 */
	public String getMethodName() {
		return _methodName;
	}

	/**
	 * @return The Java return type of the control method.
	 */
	public String getReturnType() {
		return _returnType;
	}
	
	/**
	 * @return Fully-qualified name of the interface or class that declares the method.
	 */
	public String getDeclaringType() {
		return _declaringType;
	}

	/**
	 * @return True if the signature of the method determines it to be an event-callback. Note 
	 *         this doesn't mean the method was actually used as an event-callback in the control 
	 *         declaration. Rather, it means the form of the method is such that it possibly 
	 *         could be used in that way.
	 */
	public boolean isCallback() {
		return _callback;
	}
	
	/**
	 * @return Returns the names of the exception types as strings.
	 */
	public List<String> getExceptionTypes() {
		return _exceptionTypes;
	}
	
	/**
	 * @return Returns the names of the parameters as strings.
	 */
	public List<String> getParameterNames() {
		return _parameterNames;
	}
	
	public void setCallback(boolean callback) {
		_callback = callback;
	}
	
	public void setExceptionTypes(List<String> exceptionTypes) {
        // The old names leave the set before the field is replaced; those the rest of the
        // signature still names go back in. A null list makes addAll throw.
        _types.removeAll(_exceptionTypes);
        _exceptionTypes = exceptionTypes;
        _types.addAll(exceptionTypes);
        _types.add(_returnType);
        _types.addAll(_parameterTypes);
	}
	
	public void setParameterTypes(List<String> parameterTypes) {
	    // Same order as setExceptionTypes: drop the previous names, then add the new ones.
	    _types.removeAll(_parameterTypes);
		_parameterTypes = parameterTypes;
		_types.addAll(parameterTypes);
		_types.add(_returnType);
		_types.addAll(_exceptionTypes);
	}
	
	/**
	 * @return Returns the names of the parameter types as strings.
	 */
	public List<String> getParameterTypes() {
		return _parameterTypes;
	}

	public void setParameterNames(List<String> parameterNames) {
		_parameterNames = parameterNames;
	}
}
