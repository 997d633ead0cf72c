package com.bea.workshop.controls.core.discovery;

import java.util.Collection;

import org.eclipse.jdt.core.JavaModelException;

/**
 * Implemented for source files, class files in class folders, and class entries inside jars.
 */
public interface IFileAnalyzer {
    /**
     * Used when there was an error determining a method name.
     */
    final static String MISSING_NAME = "???";

    /**
     * @param eventSetResult
     *        - events, in case this local stuff is in a EventSet class.
     */
    public void addLocalStuffTo(Collection<ControlMethodStructure> result, Collection<EventSetStructure> eventSetResult)
            throws JavaModelException;

    /**
     * Does the file have the specified annotation?
     * 
     * @param annotationName
     *        The fully qualified name.
     * @return True if <var>annotationName</var> is one of the annotations for the type.
     */
    public boolean hasAnnotation(String annotationName);

    /**
     * Adds the type's own methods. It is used on event set super interfaces after hasAnnotation
     * has confirmed the EventSet annotation.
     */
    public void addMethodsTo(Collection<ControlMethodStructure> result);
}
