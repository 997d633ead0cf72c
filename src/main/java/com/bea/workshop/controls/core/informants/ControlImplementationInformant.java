/*
 * Offers annotation completions for control implementation sources. The registry's control
 * implementation map supplies the candidates for the node, and each gated candidate is then
 * allowed only when the node fits. Most rules look at a field's resolved type and check whether it
 * is an event set interface, a bean context, or a control bean or control interface. The remaining
 * rules need the node, or a method's parent, to be a type annotated ControlImplementation. Other
 * content types, or a missing map, give null.
 */
package com.bea.workshop.controls.core.informants;

import com.bea.workshop.common.informant.informants.BaseInformant;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.PotentialAnnotationRegistry;
import com.bea.workshop.common.informant.util.ASTUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ControlImplementationInformant extends BaseInformant {

    public Vector<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String location, IContentType content,
            List<Annotation> existingAnnotationList, ICompilationUnit icu) {

        String contentType = content.getId();
        PotentialAnnotationRegistry registry = PotentialAnnotationRegistry.get();
        Vector<InformantAnnotationMetadata> retVect = null;

        if (contentType.equals("com.bea.workshop.controls.core.ControlImplementation")) {
            Map<String, String[]> annotationList = null;
            annotationList = registry.getControlImplementationAnnotations();

            if (annotationList != null) {
                retVect = this.getPotentialAnnotations(astNode, location, existingAnnotationList, icu, annotationList);
                retVect = getPreRequistes(retVect, existingAnnotationList, icu, astNode);
            }
        }

        return retVect;
    }

    /**
     * Each listed annotation is disallowed first and re-allowed only when its test passes;
     * unlisted candidates are left as they came. The field tests depend on ASTUtil resolving the
     * node's field type, so if no binding comes back, the annotation stays disallowed.
     */
    private Vector<InformantAnnotationMetadata> getPreRequistes(Vector<InformantAnnotationMetadata> retVect,
            List<Annotation> existingAnnotationList, ICompilationUnit icu, ASTNode astNode) {

        for (Iterator<InformantAnnotationMetadata> iterator = retVect.iterator(); iterator.hasNext();) {
            InformantAnnotationMetadata metadata = iterator.next();
            
            
            boolean found = false;

            if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.events.Client")) {
                metadata.setAllowed(false);
            	ITypeBinding fieldTypeBinding = ASTUtil.getResolvedTypeBindingOnField(astNode);
            	IAnnotationBinding[] annos = null;       
                if (fieldTypeBinding != null) {

                	// Client needs the field's type to be an interface that directly carries
                	// EventSet; the name comparison ignores case.
                	if (fieldTypeBinding.isInterface()) {
                		annos = fieldTypeBinding.getAnnotations();
                		for (IAnnotationBinding annoName : annos) {
                			if(annoName.getAnnotationType().getQualifiedName().equalsIgnoreCase("org.apache.beehive.controls.api.events.EventSet")) {
                				found = true;
                				break;
                			}	
                		}
                	}
                }
                
            } else if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.context.Context")) {
                metadata.setAllowed(false);
            	ITypeBinding fieldTypeBinding = ASTUtil.getResolvedTypeBindingOnField(astNode);
                if (fieldTypeBinding != null) {
                	// Context is allowed when the field's type is ControlBeanContext or extends it
                	// through its superclass chain.
                	found = isControlBeanContext(fieldTypeBinding);
                }
                
            } else if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.bean.Control")) {
                metadata.setAllowed(false);
            	ITypeBinding fieldTypeBinding = ASTUtil.getResolvedTypeBindingOnField(astNode);
                if (fieldTypeBinding != null) {
                	// Control accepts a generated bean type, or a type that is itself, or directly
                	// implements, an interface annotated ControlInterface.
                	found = isControlBean(fieldTypeBinding) || checkInterfaceForControlAnnotation(fieldTypeBinding);
                }
              
            } else if (metadata.getFullyQualifiedAnnoName().equals(
				"org.apache.beehive.controls.api.versioning.VersionRequired")) {
                metadata.setAllowed(false);
				ITypeBinding fieldTypeBinding = ASTUtil.getResolvedTypeBindingOnField(astNode);
				if (fieldTypeBinding != null) {
					assert(astNode instanceof FieldDeclaration);					
					// VersionRequired needs a field that is already annotated Control.
					found = ASTUtil.hasAnnotation(((FieldDeclaration)astNode), "org.apache.beehive.controls.api.bean.Control");
				}
				
            } else if (metadata.getFullyQualifiedAnnoName().equals(
            		"org.apache.beehive.controls.api.bean.ControlReferences")
            		|| metadata.getFullyQualifiedAnnoName().equals(
            				"org.apache.beehive.controls.api.bean.Threading")
            		|| metadata.getFullyQualifiedAnnoName().equals(
            				"org.apache.beehive.controls.api.versioning.VersionSupported")) {
                metadata.setAllowed(false);
                // These three are allowed only on a type declaration carrying
                // ControlImplementation.
                found = isControlImplementation(astNode);
            } else if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.events.EventHandler")) {
            	metadata.setAllowed(false);
            	// EventHandler is allowed only on a method whose direct parent is a
            	// ControlImplementation type, so methods in anonymous or enum bodies do not
            	// qualify.
            	found = (astNode instanceof MethodDeclaration && isControlImplementation(astNode.getParent()));
            }
            
            
            if (found) {
                metadata.setAllowed(true);
            }
        }

        return retVect;
    }

    /**
     * Climbs the superclass chain until it reaches a superclass whose qualified name contains the
     * runtime ControlBean name. It then checks the class just below that superclass for a
     * ControlInterface interface. Example: for B extends A extends ControlBean, the call on B
     * recurses to A, finds ControlBean as A's superclass, and checks A's interfaces. A null
     * superclass returns false.
     */
    private boolean isControlBean(ITypeBinding typeBinding) {
        ITypeBinding classBinding = typeBinding.getSuperclass();
   
        if (classBinding != null) {
            String name = classBinding.getQualifiedName();
            if (name.indexOf("org.apache.beehive.controls.runtime.bean.ControlBean") != -1) {
                return checkInterfaceForControlAnnotation(typeBinding);
            } 
            return isControlBean(classBinding);         
        } 
        return false;
    }
        
    /**
     * Matches by exact qualified name on the type or any of its superclasses. Interfaces are not
     * searched, and a null superclass ends the walk.
     */
    private boolean isControlBeanContext(ITypeBinding typeBinding) {
    	if (typeBinding.getQualifiedName().equals("org.apache.beehive.controls.runtime.bean.ControlBeanContext")) { 
    		return true;
    	}
    	
        ITypeBinding classBinding = typeBinding.getSuperclass();
        if (classBinding != null) {
            return isControlBeanContext(classBinding);         
        } 
        return false;                    
    }
    
    /**
     * Looks only at the type's direct interfaces, plus the type itself (appended last) when it is
     * an interface; deeper superinterfaces are not checked. Example: an interface with two
     * superinterfaces yields a three-slot array, with itself at index 2.
     */
    private boolean checkInterfaceForControlAnnotation(ITypeBinding typeBinding) {
      
        ITypeBinding[] allInterfaceBindings = null;
    	
        ITypeBinding[] extendedInterfaceBindings = typeBinding.getInterfaces();

       // If typeBinding is an interface, include that one too
       if (typeBinding.isInterface()) {
        	allInterfaceBindings = new ITypeBinding[extendedInterfaceBindings.length + 1] ;
        	
        	for (int i = 0; i < extendedInterfaceBindings.length; i++) {
        		allInterfaceBindings[i] = extendedInterfaceBindings[i] ;	
        	}
        	
        	allInterfaceBindings[allInterfaceBindings.length - 1] = typeBinding;
        	
        } else {
        	allInterfaceBindings = extendedInterfaceBindings;
        }

        for (ITypeBinding binding : allInterfaceBindings) {
            if (binding != null) {
				IAnnotationBinding[] resAnnos = binding.getAnnotations();
				for (IAnnotationBinding annotation : resAnnos) {
					if (annotation.getAnnotationType().getQualifiedName().equals("org.apache.beehive.controls.api.bean.ControlInterface")) {
						return true;
					}
				}
            }
        }
        return false;
    }
    
    protected boolean isControlImplementation(ASTNode astNode) {
		// A TypeDeclaration may be a class or an interface, and either passes if it carries
		// ControlImplementation.
		return (astNode instanceof TypeDeclaration	&& ASTUtil.hasAnnotation((TypeDeclaration)astNode,
							"org.apache.beehive.controls.api.bean.ControlImplementation"));
    }    
    
    public String getSymbolicValue(String annotationName, String defaultVal,
            String attrName, ICompilationUnit icu, ASTNode astNode) {
        // NOT IMPLEMENTED FOR THIS CONTENT TYPE
        return null;
    }
    
}
