/*
 * Builds a ControlStructure describing a control interface or control extension declared in a Java
 * source file. The Eclipse content type of the file decides whether it counts as a control and
 * which kind. The target type declaration is found by parsing the compilation unit once, inside
 * getType; every public query goes through that cached result. addControlsTo is the main entry: it
 * collects the type's own methods and @EventSet inner types, merges inherited ones through
 * FileAnalyzerUtil, and resolves the implementation class. It then registers ControlsCache as a
 * listener on the resulting type hierarchies.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.util.SingleValueReference;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.controls.core.model.IControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TextElement;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class SourceFileAnalyzer
    implements IFileAnalyzer
{
    /**
     * Compilation unit being analyzed. The constructor asserts it is non-null, but addControlsTo
     * still checks for null, which matters when assertions are disabled.
     */
    private ICompilationUnit _unitHandle;
    /**
     * Set once getType has run, even if no declaration was found. Without it, a null result would
     * trigger a fresh parse on every call.
     */
    private boolean _typeDeclarationComputed = false;
    private TypeDeclaration _typeDeclaration;

    /**
     * Simple name of the type to analyze. When null, getType replaces it with the primary type's
     * name, so after the first lookup it may no longer be null.
     */
    private String _typeName;


    /**
     * Analyzes the primary type of the unit.
     */
    public SourceFileAnalyzer(ICompilationUnit unitHandle)
    {
        this(unitHandle, null);
    }


    /**
     * The type name may name an inner type; getType then searches the primary type's inner types
     * for it.
     */
    public SourceFileAnalyzer(ICompilationUnit unitHandle, String typeName)
    {
        assert unitHandle != null;
        _unitHandle = unitHandle;
        _typeName = typeName;
    }


    /**
     * Returns false both when the type lacks the annotation and when no target declaration could
     * be found.
     */
    public boolean hasAnnotation(String annotation)
    {
        TypeDeclaration type = getType();
        if (type == null)
            return false;

        return ReaderUtil.findAnnotationMatch(type, annotation) != null;
    }


    /**
     * Lazily resolves and caches the declaration to analyze; any null along the way leaves the
     * cached result null for good.
     */
    private TypeDeclaration getType()
    {
        if (!_typeDeclarationComputed)
        {
            if (_typeName == null)
            {
                // With no explicit name, the primary type supplies it. If the unit has no primary
                // type, the name stays null and no parse happens.
                IType primaryType = _unitHandle.findPrimaryType();
                if (primaryType != null)
                    _typeName = primaryType.getElementName();
            }

            if (_typeName != null)
            {
                CompilationUnit unit = ReaderUtil.parse(_unitHandle, true);
                // The parse's primary type is compared by simple identifier with the wanted name.
                // For example, wanting "Events" in Mail.java leads to an inner-type search under
                // Mail.
                _typeDeclaration = ReaderUtil.getPrimaryType(unit);

                // If the control type isn't the primary type, look for it among the inner types.
                if (_typeDeclaration != null && !_typeName.equals(_typeDeclaration.getName().getIdentifier()))
                {
                    // May yield null if no inner type has that name, which is then cached.
                    _typeDeclaration = ReaderUtil.findInnerType(_typeDeclaration, _typeName);
                }
            }

            // Marked computed regardless of outcome, so failed lookups are not retried.
            _typeDeclarationComputed = true;
        }

        return _typeDeclaration;
    }


    /**
     * Analyze the contents of this source file and add the control it declares to the passed-in collection.
     *
     * @param result If the source file is not a control interface or control extension, result will remain unchanged.
     */
    public void addControlsTo(Collection<ControlStructure> result)
    {
        if (_unitHandle == null)
        {
            return;
        }

        // Cast assumes the unit's resource is a file.
        IFile file = (IFile)_unitHandle.getResource();
        String contentTypeId = getControlContentType(file);
        // Null when the file is missing, has no readable content description, or has a content
        // type other than the two control ids; result is then left untouched.
        if (contentTypeId == null)
            return;

        // Test the content type ID to determine whether we are a ControlInterface or ControlExtension
        boolean isControlInterface = contentTypeId.equals("com.bea.workshop.controls.core.ControlInterface");
        boolean isControlExtension = contentTypeId.equals("com.bea.workshop.controls.core.ControlExtension");

        // Holds because getControlContentType returns only one of the two ids checked above.
        assert isControlInterface || isControlExtension : "Found a control that is not an interface or extension";

        TypeDeclaration type = getType();
        if (type == null)
            return;

        // An unresolved binding means no qualified name or Java element can be obtained, so the
        // file is skipped.
        ITypeBinding binding = type.resolveBinding();
        if (binding == null)
            return;

        if (!_unitHandle.exists())
        {
            return;
        }

        try
        {
            // Filesystem location of the unit's resource; a unit without a corresponding resource
            // yields null and is skipped.
            IPath location = getControlLocation();
            if (location == null)
                return;

            // get the java handles to build hierarchy
            IType           ifaceType     = (IType) binding.getJavaElement();
            IProject        project       = ifaceType.getJavaProject().getProject();
            // Supertype hierarchy used to gather inherited methods, event sets and the icon path;
            // it is also stored on the control.
            ITypeHierarchy  ifaceHierarchy = ifaceType.newSupertypeHierarchy(null);

            ArrayList<ControlMethodStructure> methods = new ArrayList<ControlMethodStructure>();
            ArrayList<EventSetStructure> eventSets = new ArrayList<EventSetStructure>();
            // Filled only by addSuperStuffTo, so the icon path set below may be null when no
            // supertype supplies one.
            SingleValueReference<String> iconPath = new SingleValueReference<String>();

            // Declared members are gathered before inherited ones, and redundant event set methods
            // are filtered only after both are in the lists.
            addLocalStuffTo(methods, eventSets);

            // walk up the hierarchy and add what is inherited from the super types

            FileAnalyzerUtil.addSuperStuffTo(methods, eventSets, iconPath, ifaceType, ifaceHierarchy);

            // filter out redundant event set methods

            FileAnalyzerUtil.filterRedundantEventSetMethods( eventSets );

            // get the implementation class if applicable

            String  implClass = isControlExtension ? null : getImplClass();
            IType implType = null;
            ITypeHierarchy implHierarchy = null;


            if (implClass != null)
            {
                // If the control has an impl class, find it and get the type hierarchy.

                implType = FileAnalyzerUtil.getImplType(implClass, project);
                if (implType != null)
                {
                    implHierarchy = implType.newSupertypeHierarchy(null);
                }
            }

            // Origin, location, interface name and impl class are fixed at construction; the rest
            // is attached through setters.
            ControlStructure control = new ControlStructure(IControl.ControlOrigin.SOURCE_FILE, location, binding.getQualifiedName(), implClass);
            control.setMethods(methods);
            control.setEventSets(eventSets);
            control.setIconPath(iconPath.get());
            control.setLabel(FileAnalyzerUtil.createLabel(ifaceType));
            control.setDescription(getDescription(type));
            control.setControlExtension(isControlExtension);
            if (implHierarchy != null)
                control.setExtensible(FileAnalyzerUtil.isExtensible(implHierarchy, project));
            control.setIfaceType(ifaceType);
            control.setIfaceHierarchy(ifaceHierarchy);
            control.setImplHierarchy(implHierarchy);

            // The cache listens to both hierarchies so it can react when the supertypes change.
            ifaceHierarchy.addTypeHierarchyChangedListener( ControlsCache.getDefault() );
            if (implHierarchy != null)
                implHierarchy.addTypeHierarchyChangedListener( ControlsCache.getDefault() );

            // Reached only when every earlier step succeeded; a JavaModelException anywhere above
            // is logged and no control is added.
            result.add(control);
        }
        catch (JavaModelException e)
        {
            ControlsCorePlugin.log(e);
        }
    }


    /**
     * Throws JavaModelException if the unit's resource cannot be determined; callers catch it in
     * addControlsTo.
     */
    private IPath getControlLocation() throws JavaModelException
    {
        IResource resource = _unitHandle.getCorrespondingResource();
        return resource == null ? null : resource.getLocation();
    }


    public String getImplClass()
    {
        TypeDeclaration type = getType();
        if (type == null)
            return null;

        // Check the defaultBinding of the @ControlInterface annotation.
        String implClass = null;
        Annotation controlAnnotation = ReaderUtil.findAnnotationMatch(type, "org.apache.beehive.controls.api.bean.ControlInterface");
        if (controlAnnotation instanceof NormalAnnotation)
        {
            implClass = ReaderUtil.getExpressionValue((NormalAnnotation)controlAnnotation, "defaultBinding");
        }

        if (implClass == null)
        {
            // No explicit impl class - guess the naming convention.
            ITypeBinding binding = type.resolveBinding();
            implClass = FileAnalyzerUtil.getDefaultImplClassName(binding.getQualifiedName());
        }

        return implClass;
    }


    /**
     * Adds declared methods, then declared event sets. Nothing is added when the type is missing
     * or its binding does not resolve.
     */
    public void addLocalStuffTo(Collection<ControlMethodStructure> result, Collection<EventSetStructure> eventSets)
    {
        TypeDeclaration type = getType();
        if (type == null)
            return;

        ITypeBinding binding = type.resolveBinding();
        if (binding == null)
            return;

        addMethodsTo(result, type);
        addEventSetsTo(eventSets, type);
    }


    /**
     * Unlike addLocalStuffTo, adds methods only and does not check the binding here; the static
     * overload asserts it instead.
     */
    public void addMethodsTo(Collection<ControlMethodStructure> result)
    {
        TypeDeclaration type = getType();
        if (type == null)
            return;
        addMethodsTo(result, type);
    }


    /**
     * Each declared method becomes a ControlMethodStructure tagged with the qualified name of the
     * type passed in. Unresolved types appear as "???".
     */
    private static void addMethodsTo(Collection<ControlMethodStructure> result, TypeDeclaration type)
    {
        MethodDeclaration[] methodInfos = type.getMethods();

        ITypeBinding typeBinding = type.resolveBinding();
        assert typeBinding != null;
        String declaringType = typeBinding.getQualifiedName();
        for (MethodDeclaration methodInfo : methodInfos)
        {
            ControlMethodStructure method = new ControlMethodStructure(methodInfo.getName().getIdentifier(),
                                                                       getReturnTypeName(methodInfo),
                                                                       declaringType);
            method.setParameterNames(getParameterNames(methodInfo));
            method.setParameterTypes(getParameterTypes(methodInfo));
            method.setExceptionTypes(getExceptionTypes(methodInfo));

            result.add(method);
        }
    }


    private static void addEventSetsTo(Collection<EventSetStructure> result, TypeDeclaration type)
    {
        TypeDeclaration[] innerTypes = type.getTypes();
        for (TypeDeclaration innerType : innerTypes)
        {
            ITypeBinding innerTypeBinding = innerType.resolveBinding();
            if (innerTypeBinding != null &&
                ReaderUtil.findAnnotationMatch(innerType, "org.apache.beehive.controls.api.events.EventSet") != null)
            {
                // this type is a event set
                EventSetStructure eventset = new EventSetStructure(innerTypeBinding.getQualifiedName(),
                                                                   innerType.getName().getIdentifier());
                ArrayList<ControlMethodStructure> methods = new ArrayList<ControlMethodStructure>();
                addMethodsTo(methods, innerType);

                // add the event set methods inherited from super types

                IType innerIType = (IType)innerTypeBinding.getJavaElement();
                if (innerIType != null)
                {
                    try
                    {
                        FileAnalyzerUtil.addSuperEventSetMethods(methods, innerIType);
                    }
                    catch (JavaModelException jme)
                    {
                        // The event set is still added with its declared methods even if
                        // collecting inherited ones fails.
                        LoggingService.logException(ControlsCorePlugin.getDefault(), jme);
                    }
                }

                eventset.setMethods(methods);
                result.add(eventset);
            }
        }
    }


    private static String getReturnTypeName(MethodDeclaration methodInfo)
    {
        // getReturnType2 is null for constructors, which are reported with return type "???".
        Type returnType = methodInfo.getReturnType2();
        return (returnType == null) ? "???" : getQualifiedName(returnType.resolveBinding());
    }


    /**
     * Names come out in declaration order, so index i lines up with index i of getParameterTypes.
     */
    private static List<String> getParameterNames(MethodDeclaration methodInfo)
    {
        List params = methodInfo.parameters();
        if (params.isEmpty())
            return Collections.emptyList();

        List<String> result = new ArrayList<String>();
        for (Object obj : params)
        {
            SingleVariableDeclaration param = (SingleVariableDeclaration)obj;
            result.add(param.getName().getIdentifier());
        }

        return result;
    }


    private static List<String> getParameterTypes(MethodDeclaration methodInfo)
    {
        List params = methodInfo.parameters();
        if (params.isEmpty())
            return Collections.emptyList();

        List<String> result = new ArrayList<String>();
        for (Object obj : params)
        {
            SingleVariableDeclaration param = (SingleVariableDeclaration)obj;
            IVariableBinding binding = param.resolveBinding();
            // Placeholder kept when the parameter's binding cannot be resolved, preserving
            // alignment with the parameter names.
            String s = "???";
            if (binding != null)
            {
                s = getQualifiedName(binding.getType());
            }

            result.add(s);
        }

        return result;
    }


    private static List<String> getExceptionTypes(MethodDeclaration methodInfo)
    {
        List exceptionNames = methodInfo.thrownExceptions();
        if (exceptionNames.isEmpty())
            return Collections.emptyList();

        List<String> result = new ArrayList<String>();
        for (Object obj : exceptionNames)
        {
            // Each thrown exception is read as a Name and reported by its resolved type's
            // qualified name, or "???".
            Name exceptionName = (Name)obj;
            result.add(getQualifiedName(exceptionName.resolveTypeBinding()));
        }

        return result;
    }


    /**
     * JDT gives an empty qualified name for local and anonymous types; these, like null bindings,
     * map to "???".
     */
    private static String getQualifiedName(ITypeBinding binding)
    {
        if (binding != null)
        {
            String name = binding.getQualifiedName();
            if (name.length() > 0)
                return name;
        }

        return "???";
    }


    /**
     * Takes only the first Javadoc tag, and only when it is untagged, i.e. the leading
     * description. Its fragments are joined by single spaces. For fragments "Sends mail" and "via
     * SMTP." the result is "Sends mail via SMTP."; with no Javadoc it is the empty string.
     */
    private static String getDescription(TypeDeclaration td)
    {
        StringBuilder desc= new StringBuilder();
        Javadoc javadoc= td.getJavadoc();
        if (javadoc != null)
        {
            List<TagElement> tags= javadoc.tags();
            if (!tags.isEmpty())
            {
                TagElement tag = tags.get(0);
                String tagName = tag.getTagName();
                if (tagName == null)
                {
                    List fragments = tag.fragments();
                    int i = 0;
                    for (Object o : fragments)
                    {
                        // The post-increment skips the separator before the first fragment only.
                        if (i++ > 0)
                        {
                            desc.append(' ');
                        }

                        if (o instanceof TextElement)
                        {
                            desc.append(((TextElement)o).getText());
                        }
                        else
                        {
                            // Non-text fragments such as inline tags are rendered with their
                            // toString form.
                            desc.append(o.toString());
                        }
                    }
                }
            }
        }

        return desc.toString();
    }


    /**
     * Returns the content type id only for the two control types. A missing file, an unreadable
     * description or any other type yields null.
     */
    public String getControlContentType( IFile file )
    {
        assert file != null;

        if (!file.exists())
            return null;

        IContentDescription contentDesc= null;
        try
        {
            contentDesc= file.getContentDescription();
        }
        catch (CoreException ce)
        {
            // Ignored; treated as having no content description
            contentDesc = null;
        }

        if (contentDesc != null)
        {
            IContentType contentType = contentDesc.getContentType();
            if (contentType != null)
            {
                String id = contentType.getId();
                if ("com.bea.workshop.controls.core.ControlInterface".equals(id) ||
                    "com.bea.workshop.controls.core.ControlExtension".equals(id))
                {
                    return id;
                }
            }
        }

        return null;
    }

}
