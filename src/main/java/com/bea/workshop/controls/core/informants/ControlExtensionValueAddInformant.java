/*
 * Adds a second source of control extension completions, the registry's value-add map. It filters
 * that map by the control's supertypes: the vendor resource annotations are kept only when the
 * file's primary type extends the JDBC or JMS system control found in the project. The survivors
 * then pass through the inherited doPreRequisites step and then through this class's own gating.
 * That gating allows MessageBuffer, Security and TransactionAttribute only on a control extension
 * interface or its methods. Unlike the parent, it does not merge annotations from superclasses.
 */
package com.bea.workshop.controls.core.informants;

import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.PotentialAnnotationRegistry;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class ControlExtensionValueAddInformant extends ControlExtensionInformant {
    
    private static final String JMS_CONTROL_SUPERTYPE = "org.apache.beehive.controls.system.jms.JMSControl";
    private static final String JDBC_CONTROL_SUPERTYPE = "org.apache.beehive.controls.system.jdbc.JdbcControl";


    /**
     * Each row names an annotation at index 0, followed by the supertypes of which at least one
     * must be present. Annotations absent from the table are not restricted.
     */
    private static final String[][] ANNO_RESTRICTIONS = {
    	
    	{ "com.bea.control.annotations.VendorResourceRef" , JMS_CONTROL_SUPERTYPE, JDBC_CONTROL_SUPERTYPE },
    	{ "com.bea.control.annotations.VendorResourceEnvRef" , JMS_CONTROL_SUPERTYPE }
    
    };

    
    @Override
    public Vector<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String location, IContentType content,
            List<Annotation> existingAnnotationList, ICompilationUnit icu) {
        String contentType = content.getId();

        Vector<InformantAnnotationMetadata> retVect = null;

        if (contentType.equals("com.bea.workshop.controls.core.ControlExtension")) {
            Map<String, String[]> annotationList = null;
            annotationList = PotentialAnnotationRegistry.get().getControlExtensionValueAddAnnotations();

            if (annotationList != null) {
                retVect = getPotentialAnnotations(astNode, location, existingAnnotationList, icu, annotationList);
            
                // The supertype list is computed once before the loop. Entries are removed through
                // the iterator, so the vector can shrink while it is being walked.
                Iterator<InformantAnnotationMetadata> iter = retVect.iterator();
            
                List<String> superTypes = getKnownSuperTypes ( icu );
            
                while ( iter.hasNext() ) {
            	
            	InformantAnnotationMetadata data = iter.next();
            	
                String name = data.getFullyQualifiedAnnoName();
            
                if ( ! isValidForType ( name, superTypes ) )    {        		
                    iter.remove();
                }     					
              }
            
            }
 
        }        
         // Like the other informants, null when there is nothing to offer.
         if (retVect == null)
             return null;
         // doPreRequisites runs first, so for the annotations the private step below names, that
         // step sets the final allowed flag.
         retVect = this.doPreRequisites(retVect, existingAnnotationList, icu, astNode);
         // This call resolves to this class's own private getPreRequistes, not to the parent's
         // private method of the same name.
         return getPreRequistes(retVect, existingAnnotationList, icu, astNode);
    }
    
    /**
     * The first table row whose name matches decides: the result is true if any of that row's
     * supertypes is in the list, and false otherwise. Example: with the list [JdbcControl],
     * VendorResourceRef is kept and VendorResourceEnvRef is removed; with an empty list both are
     * removed.
     */
    private boolean isValidForType(String annoName, List<String> superTypes ) {

    	for ( String [] restriction : ANNO_RESTRICTIONS ) {		

    	String name = restriction[0];

    	if (name.equals(annoName)) {			

    	// must have a supertype that matches the restriction

    		for ( int i = 1; i < restriction.length; i ++ ) {
              	if ( superTypes.contains( restriction[ i ] ) ) {
              		return true;
              	}
    		}
        	return false;    			
    	}    			
       }    	
    	return true; 
    }


    @Override
    public String getSymbolicValue(String annotationName, String defaultVal,
            String attrName, ICompilationUnit icu, ASTNode astNode) {
        // NOT IMPLEMENTED FOR THIS CONTENT TYPE
        return null;
    }

 
    /**
     * Builds the primary type's supertype hierarchy and reports which of the two system control
     * types it contains, listing JDBC before JMS. A missing primary type, a system type not found
     * in the project, or a JavaModelException (which is logged) leaves the matching names out, so
     * the restricted annotations get dropped.
     */
    private List<String> getKnownSuperTypes(ICompilationUnit icu) {

        try {     

            IType currentType = icu.findPrimaryType();

            if (currentType == null || !currentType.exists() ) {
            	return Collections.emptyList();
            }

            IType jdbctype =  icu.getJavaProject().findType ( JDBC_CONTROL_SUPERTYPE );  
        
            IType jmstype =  icu.getJavaProject().findType ( JMS_CONTROL_SUPERTYPE );  
        
            ITypeHierarchy hierarchy = currentType.newSupertypeHierarchy(new NullProgressMonitor());        
            List<String> results = new ArrayList<String>();
       
            if (jdbctype != null && jdbctype.exists() && hierarchy.contains(jdbctype)) {
            	results.add(JDBC_CONTROL_SUPERTYPE);
            }
            
            if (jmstype != null && jmstype.exists() && hierarchy.contains(jmstype)) {
        	results.add(JMS_CONTROL_SUPERTYPE);
            }
        
           return results;
           
        } catch ( JavaModelException jme ) {

            LoggingService.logException(ControlsCorePlugin.getDefault(), jme);        	
            return Collections.emptyList();       	               
         }

    }

	
	/**
	 * Follows the parent's pattern: each named annotation starts disallowed and is re-allowed when
	 * the node qualifies. MessageBuffer is allowed only on a method directly inside a control
	 * extension interface, while Security and TransactionAttribute are also allowed on the
	 * interface declaration itself.
	 */
	private Vector<InformantAnnotationMetadata>  getPreRequistes(Vector<InformantAnnotationMetadata> retVect,
            List<Annotation> existingAnnotationList, ICompilationUnit icu,ASTNode astNode) {

        for (Iterator<InformantAnnotationMetadata> iterator = retVect.iterator(); iterator.hasNext();) {
            InformantAnnotationMetadata metadata = iterator.next();
            
            boolean found = false;

            if (metadata.getFullyQualifiedAnnoName().equals("com.bea.control.annotations.MessageBuffer")) {
                metadata.setAllowed(false);
                if (astNode instanceof MethodDeclaration) {
                    ASTNode parentNode = astNode.getParent();
                    found = isControlExtension(parentNode);
                }

            } else if (metadata.getFullyQualifiedAnnoName().equals("com.bea.control.annotations.Security")
                    || metadata.getFullyQualifiedAnnoName().equals(
                            "com.bea.control.annotations.TransactionAttribute")) {
                metadata.setAllowed(false);
                if (astNode instanceof MethodDeclaration) {
                    ASTNode parentNode = astNode.getParent();
                    found = isControlExtension(parentNode);
                } else {
                    found = isControlExtension(astNode);
                }
            }
            if (found == true) {
                metadata.setAllowed(true);
            }
        }

        return retVect;
    }

}
