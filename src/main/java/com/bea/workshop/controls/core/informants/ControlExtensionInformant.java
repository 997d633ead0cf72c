/*
 * Offers annotation completions for control extension sources. For a node in a file whose content
 * type is the control extension type, it takes candidates from the registry's control extension
 * map and adds those the base informant finds in the superclass hierarchy of the related type. It
 * then sets each candidate's allowed flag according to where the node sits: VersionRequired needs
 * a field that already carries Control, and the packaging and manifest annotations need an
 * interface declaration that carries ControlExtension. Any other content type, or a missing
 * registry map, yields null.
 */
package com.bea.workshop.controls.core.informants;

import com.bea.workshop.common.informant.informants.BaseInformant;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.PotentialAnnotationRegistry;
import com.bea.workshop.common.informant.util.ASTUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ControlExtensionInformant extends BaseInformant {


    /**
     * Returns null unless the content type matches and the registry supplies a map. The
     * prerequisite pass runs last, so it also judges the annotations merged in from superclasses.
     */
    public Vector<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String location, IContentType content,
            List<Annotation> existingAnnotationList, ICompilationUnit icu) {
        String contentType = content.getId();
        PotentialAnnotationRegistry registry = PotentialAnnotationRegistry.get();
        Vector<InformantAnnotationMetadata> retVect = null;
        
        if (contentType.equals("com.bea.workshop.controls.core.ControlExtension")) {
            Map<String, String[]> annotationList = null;
            annotationList = registry.getControlExtensionAnnotations();

            if (annotationList != null) {
                retVect = this.getPotentialAnnotations(astNode, location, existingAnnotationList, icu, annotationList);
                retVect.addAll(getAnnotationsFromSuperclasses(astNode, icu));
                retVect = getPreRequistes(retVect, existingAnnotationList, icu,astNode);
            }
            
        }
        return retVect;
    }

    /**
     * Gets any annotations that would be found from the super class type
     * hierarchy.
     */
    private List<InformantAnnotationMetadata> getAnnotationsFromSuperclasses(ASTNode astNode,
        ICompilationUnit compilationUnit) {

    	// The node kind picks whose hierarchy is searched. A field uses the binding ASTUtil
    	// resolves for it, a whole file uses its first top-level type, a method uses its nearest
    	// enclosing class or interface declaration, and a type uses itself. Other node kinds, or a
    	// binding that does not resolve, give an empty list.
    	int nodeType = astNode.getNodeType();
        ITypeBinding binding = null;
        if (nodeType == ASTNode.FIELD_DECLARATION) {
        	binding = ASTUtil.getResolvedTypeBindingOnField(astNode);
        }
        else if (nodeType == ASTNode.COMPILATION_UNIT) {
        	CompilationUnit wholeFile = (CompilationUnit)astNode;
        	List<AbstractTypeDeclaration> types = wholeFile.types();
        	if (types.size() > 0) {
        		// Only the first declared type counts; a file with no types gives no binding.
        		binding = types.get(0).resolveBinding();
        	}
        }
        else if (nodeType == ASTNode.METHOD_DECLARATION) {
        	MethodDeclaration method = (MethodDeclaration) astNode;
        	TypeDeclaration type = getDeclaringType(method);
        	if (type != null) {
        		binding = type.resolveBinding();
        	}
        }
        else if (astNode.getNodeType() == ASTNode.TYPE_DECLARATION) {
        	binding = ASTUtil.getResolvedTypeBindingOnType(astNode);
        }
        
        if (binding != null) {
            return getAnnotationsFromBaseClasses(binding, nodeType);
        } else {
            return Collections.emptyList();
        }
    }
    
    private TypeDeclaration getDeclaringType(ASTNode node) {
    	while (node != null) {
    		// The walk starts from the parent, so the node itself is never returned. Only
    		// TypeDeclaration stops the walk, so enum and anonymous class bodies are passed over,
    		// and reaching the root yields null.
    		node = node.getParent();
    		if (node != null && node.getNodeType() == ASTNode.TYPE_DECLARATION) {
    			return (TypeDeclaration)node;
    		}
    	}
    	return null;
    }

    /**
     * Each named annotation is first disallowed and then re-allowed when its condition holds.
     * Every other candidate keeps the flag getPotentialAnnotations gave it.
     */
    private Vector<InformantAnnotationMetadata>  getPreRequistes(Vector<InformantAnnotationMetadata> retVect,
            List<Annotation> existingAnnotationList, ICompilationUnit icu,ASTNode astNode) {

        for (Iterator iterator = retVect.iterator(); iterator.hasNext();) {
            boolean found = false;
            InformantAnnotationMetadata metadata = (InformantAnnotationMetadata) iterator.next();
            
             // VersionRequired stays allowed only on a field that already has Control.
             if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.versioning.VersionRequired")) {
            	metadata.setAllowed(false);
            	if (astNode instanceof FieldDeclaration) {
            		found = ASTUtil.hasAnnotation(((FieldDeclaration)astNode), "org.apache.beehive.controls.api.bean.Control");
            	}
             }
             else if (metadata.getFullyQualifiedAnnoName().equals(
            		"org.apache.beehive.controls.api.packaging.BeanInfo")
            		|| metadata.getFullyQualifiedAnnoName().equals(
                    "org.apache.beehive.controls.api.packaging.FeatureInfo")) {
                 metadata.setAllowed(false);
                // On a method the enclosing declaration is tested, so BeanInfo and FeatureInfo are
                // allowed on a control extension interface and on its direct methods.
                if (astNode instanceof MethodDeclaration) {
                    ASTNode node = astNode.getParent();
                    found = isControlExtension(node);
                } else {
                    found = isControlExtension(astNode);
                }
              }
            else if (metadata.getFullyQualifiedAnnoName().equals(
				"org.apache.beehive.controls.api.packaging.ManifestAttribute")
				|| metadata.getFullyQualifiedAnnoName().equals(
						"org.apache.beehive.controls.api.packaging.ManifestAttributes")) {
				 // Manifest attributes are allowed only on the interface declaration itself, never
				 // on its members.
				 metadata.setAllowed(false);
				 found = isControlExtension(astNode);
            }
            if (found == true) {
                metadata.setAllowed(true);
            }
        }

        return retVect;
    }

    public String getSymbolicValue(String annotationName, String defaultVal,
            String attrName, ICompilationUnit icu, ASTNode astNode) {
        // NOT IMPLEMENTED FOR THIS CONTENT TYPE
        return null;
    }
    
    /**
     * True only for an interface declaration carrying ControlExtension. A class with that
     * annotation, or any other node kind, returns false.
     */
    protected boolean isControlExtension(ASTNode astNode) {
        if (astNode instanceof TypeDeclaration) {
            TypeDeclaration td = (TypeDeclaration) astNode;
            if (td.isInterface()) {
				return ASTUtil.hasAnnotation(td, "org.apache.beehive.controls.api.bean.ControlExtension");
            }
        }
        
        return false;
    }

}
