/*
 * Reads a compiled class through a JDT class-file reader and, when it carries ControlInterface or
 * ControlExtension, builds a ControlStructure describing it. addControlsTo gathers the class's own
 * methods and its EventSet inner classes, merges members from its supertype hierarchy through
 * FileAnalyzerUtil, and resolves the implementation class for interfaces. It then registers
 * ControlsCache to hear changes to the interface and implementation hierarchies. Subclasses decide
 * where classes come from: createAnalyzerFor opens another class file by name, while
 * getControlOrigin and getControlLocation label the result. An analyzer with a null reader counts
 * as absent and contributes nothing; static helpers let other code test a workspace class file for
 * an annotation.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.common.util.SingleValueReference;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.controls.core.model.IControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.core.util.IAnnotation;
import org.eclipse.jdt.core.util.IAnnotationComponent;
import org.eclipse.jdt.core.util.IAnnotationComponentValue;
import org.eclipse.jdt.core.util.IAttributeNamesConstants;
import org.eclipse.jdt.core.util.IClassFileAttribute;
import org.eclipse.jdt.core.util.IClassFileReader;
import org.eclipse.jdt.core.util.IConstantPoolConstant;
import org.eclipse.jdt.core.util.IConstantPoolEntry;
import org.eclipse.jdt.core.util.IExceptionAttribute;
import org.eclipse.jdt.core.util.IInnerClassesAttribute;
import org.eclipse.jdt.core.util.IInnerClassesAttributeEntry;
import org.eclipse.jdt.core.util.IMethodInfo;
import org.eclipse.jdt.core.util.IRuntimeVisibleAnnotationsAttribute;

public abstract class ClassFileAnalyzer implements IFileAnalyzer {
    
    public static final String CLASS_FILE_SUFFIX = ".class";
    /**
     * Prefix of the placeholder parameter names made by getParameterNames: a method taking three
     * parameters gets p0, p1 and p2.
     */
    public static final String METHOD_PARAM_NAME = "p";
    
    private IPackageFragmentRoot _packageRoot;
    /**
     * Null marks a class that could not be read; exists() and the entry points that check it then
     * do nothing, but addMethodsTo does not check, so callers must test exists() first.
     */
    private IClassFileReader _reader = null;
    
    public ClassFileAnalyzer(IPackageFragmentRoot packageRoot, IClassFileReader reader) {
        _packageRoot = packageRoot;
        _reader = reader;
    }

    public IPackageFragmentRoot getPackageRoot() {
        return _packageRoot;
    }
    
    public boolean exists() {
        return _reader != null;
    }

    protected abstract ClassFileAnalyzer createAnalyzerFor(String fileName) throws JavaModelException;
    
    protected abstract IControl.ControlOrigin getControlOrigin();
    
    protected abstract IPath getControlLocation();
    
    public void addControlsTo(Collection<ControlStructure> result) {
        if (!exists()) {
            return;
        }
        boolean isControlExtension = false;
        // The interface annotation is tested first, so a class carrying both annotations is
        // treated as an interface, not an extension.
        boolean isControlInterface = hasAnnotation(ControlAnnotations.CONTROL_INTERFACE);
        if (!isControlInterface) {
            isControlExtension = hasAnnotation(ControlAnnotations.CONTROL_EXTENSION);
            if (!isControlExtension) {
                // nothing to do with this class
                return;
            }
        }
        try {
            IType ifaceType = getClassFile().getType();
            IProject project = ifaceType.getJavaProject().getProject();                
            // Supertype hierarchy built without a progress monitor; it supplies inherited methods,
            // event sets and icon path, and is stored on the control so later hierarchy changes
            // reach ControlsCache.
            ITypeHierarchy ifaceHierarchy = ifaceType.newSupertypeHierarchy(null);
            
            ArrayList<ControlMethodStructure> methods = new ArrayList<ControlMethodStructure>();
            ArrayList<EventSetStructure> eventSets = new ArrayList<EventSetStructure>();
            SingleValueReference<String> iconPath = new SingleValueReference<String>();
            
            addLocalStuffTo(methods, eventSets);
            FileAnalyzerUtil.addSuperStuffTo(methods, eventSets, iconPath, ifaceType, ifaceHierarchy);
            // Runs after local and inherited event sets are merged, so filtering sees the complete
            // set.
            FileAnalyzerUtil.filterRedundantEventSetMethods(eventSets);

            // Extensions never get an implementation class; for interfaces it comes from
            // defaultBinding or from FileAnalyzerUtil's default name.
            String implClass = isControlExtension ? null : getImplClass();
            
            IType implType = null;
            ITypeHierarchy implHierarchy = null;
            if (implClass != null) {
                implType = FileAnalyzerUtil.getImplType(implClass, project);
                // When the implementation type is not found in the project, the control keeps a
                // null implementation hierarchy and setExtensible is never called.
                if (implType != null) {
                    implHierarchy = implType.newSupertypeHierarchy(null);
                }
            }

            String className = getClassName();
            ControlStructure control = new ControlStructure(getControlOrigin(), getControlLocation(), className, implClass);
            control.setMethods(methods);
            control.setEventSets(eventSets);
            control.setIconPath(iconPath.get());
            control.setLabel(FileAnalyzerUtil.createLabel(getClassFile().getType()));
            control.setControlExtension(isControlExtension);
            if (implHierarchy != null) {
                control.setExtensible(FileAnalyzerUtil.isExtensible(implHierarchy, project));
            }
            control.setIfaceType(ifaceType);
            control.setIfaceHierarchy(ifaceHierarchy);
            control.setImplHierarchy(implHierarchy);
            ifaceHierarchy.addTypeHierarchyChangedListener(ControlsCache.getDefault());
            if (implHierarchy != null) {
                implHierarchy.addTypeHierarchyChangedListener(ControlsCache.getDefault());
            }
            
            result.add(control);
            
        } catch (JavaModelException e) {
            // A Java model failure is logged and this class then adds nothing to result.
            ControlsCorePlugin.log(e);
        }
    }    

    /**
     * Scans the ControlInterface annotation's components for defaultBinding and uses its string
     * value; without the annotation, the attribute or a UTF-8 string value, the name is derived
     * from this class's dotted name instead.
     */
    public String getImplClass() {
        String implClass = null;
        IAnnotation controlAnnotation = getAnnotation(ControlAnnotations.CONTROL_INTERFACE, _reader);
        if (controlAnnotation != null) {
            IAnnotationComponent[] components = controlAnnotation.getComponents();
            for (IAnnotationComponent component : components) {
                String componentName = new String(component.getComponentName());
                if (ControlAnnotations.DEFAULT_BINDING_ATTR.equals(componentName)) {
                    IAnnotationComponentValue value = component.getComponentValue();
                    // Only a UTF-8 constant is accepted, and the first defaultBinding found wins.
                    if (value.getTag() == IAnnotationComponentValue.STRING_TAG) {
                        IConstantPoolEntry constantPoolEntry = value.getConstantValue();
                        if (constantPoolEntry.getKind() == IConstantPoolConstant.CONSTANT_Utf8) {
                            implClass = new String(constantPoolEntry.getUtf8Value());
                            break;
                        }
                    }
                }
            }
        }
        if (implClass == null) {
            implClass = FileAnalyzerUtil.getDefaultImplClassName(getClassName());
        }
        return implClass;
    }

    public void addLocalStuffTo(Collection<ControlMethodStructure> result, Collection<EventSetStructure>eventSets) throws JavaModelException {
        if (!exists()) {
            return;
        }
        addMethodsTo(result);
        addEventSetsTo(eventSets);
    }

    public boolean hasAnnotation(String annotation) {
        return exists() && getAnnotation(annotation, _reader) != null;
    }

    /**
     * Looks only in the class's RuntimeVisibleAnnotations attribute, so annotations not retained
     * at runtime are never found; returns null when that attribute is absent.
     */
    public static IAnnotation getAnnotation(String annotation, IClassFileReader reader) {
        IClassFileAttribute[] attributes = reader.getAttributes();
        IRuntimeVisibleAnnotationsAttribute runtimeVisibleAnnotations = (IRuntimeVisibleAnnotationsAttribute) findClassFileAttribute(attributes, IAttributeNamesConstants.RUNTIME_VISIBLE_ANNOTATIONS);
        if (runtimeVisibleAnnotations == null) {
            return null;
        }
        IAnnotation[] annotations = runtimeVisibleAnnotations.getAnnotations();
        return findAnnotation(annotations, annotation);
    }
    
    public static IAnnotation getAnnotation(String annotation, IFile classFile) {
        // Opens the file at its filesystem location, reading only method infos and class-level
        // attributes; if the reader cannot be created, the annotation is reported absent.
        IClassFileReader reader = ToolFactory.createDefaultClassFileReader(
                classFile.getLocation().toFile().getAbsolutePath(), 
                ATTRIBUTES_TO_READ);
        if (reader == null) {
            return null;
        }
        return getAnnotation(annotation, reader);
    }
    
    public static boolean hasAnnotation(String annotation, IFile classFile) {
        return getAnnotation(annotation, classFile) != null;
    }

    /**
     * Every method info in the class file is added, with no filtering by name or access flags, and
     * its parameter names are placeholders because none are read from the class file.
     */
    public void addMethodsTo(Collection<ControlMethodStructure> result) {
        IMethodInfo[] methodInfos = _reader.getMethodInfos();
        String declaringType = new String(normalize(_reader.getClassName()));
        for (IMethodInfo methodInfo : methodInfos) {
            String name = new String(normalize(methodInfo.getName()));
            // Slashes become dots so Signature can parse the descriptor: "(Ljava/lang/String;I)V"
            // yields return type "void" and parameter types "java.lang.String" and "int".
            char[] descriptor = normalize(methodInfo.getDescriptor());
            // TODO: What about ITerminalSymbols.TypeParameterSignatureStart?
            String returnType = new String(Signature.toCharArray(Signature.getReturnType(descriptor)));
            ControlMethodStructure method = new ControlMethodStructure(name, returnType, declaringType);
            method.setParameterNames(getParameterNames(descriptor));
            // TODO: What about ITerminalSymbols.TypeParameterSignatureStart?
            method.setParameterTypes(toTypeNames(Signature.getParameterTypes(descriptor)));
            IExceptionAttribute exceptionAttribute = methodInfo.getExceptionAttribute();
            // Only methods with an Exceptions attribute get exception types, converted from slash
            // form to dotted names.
            if (exceptionAttribute != null) {
                method.setExceptionTypes(toStrings(exceptionAttribute.getExceptionNames()));
            }
            result.add(method);
        }
    }

    /**
     * Each entry of the InnerClasses attribute, not only those nested in this class, is opened
     * through createAnalyzerFor; those that exist and carry EventSet become EventSetStructures.
     */
    private void addEventSetsTo(Collection<EventSetStructure> eventSets) throws JavaModelException {
        IInnerClassesAttribute innerClassesAttribute = _reader.getInnerClassesAttribute();
        if (innerClassesAttribute == null) {
            return;
        }
        IInnerClassesAttributeEntry[] entries = innerClassesAttribute.getInnerClassAttributesEntries();
        for (IInnerClassesAttributeEntry entry : entries) {
            // TODO: what is the index for?, i.e. - should entries be filtered by that index
            char[] name = entry.getInnerClassName();
            if (name != null) {
                // The inner class name is in the reader's internal form, with ".class" appended,
                // e.g. "pkg/Outer$Events.class".
                ClassFileAnalyzer analyzer = createAnalyzerFor(
                        new String(name) + ClassFileAnalyzer.CLASS_FILE_SUFFIX);
                if (analyzer.exists() && analyzer.hasAnnotation(ControlAnnotations.EVENT_SET)) {
                    IType eventSetType = analyzer.getClassFile().getType();
                    String fqName = eventSetType.getFullyQualifiedName('.');
                    /**
                     * Translate the FQ name to replace the '$'
                     * separators of inner classes with '.'.
                     */
                    fqName = fqName.replace('$', '.');
                    // For an inner class pkg.MyControl$Callback, fqName becomes
                    // "pkg.MyControl.Callback"; the simple name goes "MyControl$Callback" to
                    // "MyControl.Callback", and the substring after the last dot gives "Callback".
                    String simpleName = Signature.getSimpleName(analyzer.getClassName());
                    simpleName = simpleName.replace('$', '.');
                    EventSetStructure eventSet = new EventSetStructure(fqName, simpleName.substring(simpleName.lastIndexOf('.')+1));
                    ArrayList<ControlMethodStructure> methods = new ArrayList<ControlMethodStructure>();
                    // Collects the methods declared in the event set's own class file before
                    // inherited ones are merged in.
                    analyzer.addMethodsTo(methods);

                    // Add any methods on any super EventSet interfaces
                    FileAnalyzerUtil.addSuperEventSetMethods(methods, eventSetType);

                    eventSet.setMethods(methods);
                    eventSets.add(eventSet);
                }
            }
        }
    }

    /**
     * Splits the dotted class name into package and file within this analyzer's root:
     * "pkg.sub.Foo" gives package "pkg.sub" and "Foo.class", and an inner class "pkg.Outer$In"
     * gives "Outer$In.class".
     */
    private IClassFile getClassFile() {
        String className = new String(normalize(_reader.getClassName()));
        IPackageFragment pkg = _packageRoot.getPackageFragment(Signature.getQualifier(className));
        return pkg.getClassFile(Signature.getSimpleName(className) + CLASS_FILE_SUFFIX);
    }
    
    private String getClassName() {
        return new String(normalize(_reader.getClassName()));
    }

    private static List<String> getParameterNames(char[] descriptor) {
        int count = Signature.getParameterCount(descriptor);
        if (count == 0) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<String>(count);
        for (int i=0; i<count; i++) {
            result.add(METHOD_PARAM_NAME + i);
        }
        return result;
    }
    
    /**
     * Replaces '/' with '.' in a copy, turning internal names such as "java/lang/String" into
     * "java.lang.String" without altering the reader's array.
     */
    private static char[] normalize(char[] data) {
        return CharOperation.replaceOnCopy(data, '/', '.');
    }
    
    private static List<String> toStrings(char[][] datas) {
        if (datas.length == 0) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<String>(datas.length);
        for (char[] data : datas) {
            result.add(new String(normalize(data)));
        }
        return result;
    }
    
    /**
     * Turns each type signature into a readable name, e.g. "Ljava.lang.String;" into
     * "java.lang.String" and "I" into "int".
     */
    private static List<String> toTypeNames(char[][] datas) {
        if (datas.length == 0) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<String>(datas.length);
        for (char[] data : datas) {
            result.add(new String(Signature.toCharArray(data)));
        }
        return result;
    }

    /**
     * Returns the first attribute whose name matches exactly, or null when none does.
     */
    private static IClassFileAttribute findClassFileAttribute(IClassFileAttribute[] attributes, char[] attributeName) {
        int max = attributes.length;
        for (int i = 0; i < max; i++) {
            if (CharOperation.equals(attributes[i].getAttributeName(), attributeName)) {
                return attributes[i];
            }
        }
        return null;
    }
    
    /**
     * Annotation type names arrive as signatures, so
     * "Lorg/apache/beehive/controls/api/bean/ControlInterface;" is normalized and converted to its
     * dotted form before the exact comparison with name.
     */
    private static IAnnotation findAnnotation(IAnnotation[] annotations, String name) {
        for (IAnnotation annotation : annotations) {
            char[] typeName = normalize(annotation.getTypeName());
            if (CharOperation.equals(name.toCharArray(), Signature.toCharArray(typeName))) {
                return annotation;
            }
        }
        return null;
    }
    
    /**
     * Method infos feed addMethodsTo, and class-level attributes hold the runtime annotations and
     * the InnerClasses table.
     */
    protected static final int ATTRIBUTES_TO_READ = IClassFileReader.METHOD_INFOS | IClassFileReader.CLASSFILE_ATTRIBUTES;
    
}
