/*
 * Supplies control implementation value-add completions. For the implementation content type, it
 * takes candidates from the registry's value-add map and gates the callback security annotation
 * through CallbackSecurityCondition. It does not apply the parent's prerequisite rules.
 */
package com.bea.workshop.controls.core.informants;

import com.bea.workshop.common.informant.informants.CallbackSecurityCondition;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.PotentialAnnotationRegistry;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;

public class ControlImplementationValueAddInformant extends ControlImplementationInformant {

    
    @Override
    public Vector<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String location, IContentType content,
            List<Annotation> existingAnnotationList, ICompilationUnit icu) {

        String contentType = content.getId();
        Vector<InformantAnnotationMetadata> retVect = null;

        if (contentType.equals("com.bea.workshop.controls.core.ControlImplementation")) {
            Map<String, String[]> annotationList = null;
            annotationList = PotentialAnnotationRegistry.get().getControlImplementationValueAddAnnotations();

            if (annotationList != null) {
                retVect = this.getPotentialAnnotations(astNode, location, existingAnnotationList, icu, annotationList);
                // This call reaches this class's own private getPreRequistes; the parent's private
                // method of the same name is never reached.
                retVect = getPreRequistes(retVect, existingAnnotationList, icu, astNode);
            }
        }

        return retVect;
    }

    @Override
    public String getSymbolicValue(String annotationName, String defaultVal,
            String attrName, ICompilationUnit icu, ASTNode astNode) {
        // NOT IMPLEMENTED FOR THIS CONTENT TYPE
        return null;
    }
    
    /**
     * Only the CallbackSecurity entry is gated. It starts disallowed and is re-allowed when a new
     * CallbackSecurityCondition evaluates to true, given the whole candidate vector, the existing
     * annotations, the compilation unit and the node. All other entries keep their flag.
     */
    private Vector<InformantAnnotationMetadata> getPreRequistes(Vector<InformantAnnotationMetadata> retVect,
            List<Annotation> existingAnnotationList, ICompilationUnit icu, ASTNode astNode) {

        for (Iterator<InformantAnnotationMetadata> iterator = retVect.iterator(); iterator.hasNext();) {
            InformantAnnotationMetadata metadata = iterator.next();
            
            boolean found = false;
            
            if (metadata.getFullyQualifiedAnnoName().equals("com.bea.control.ExternalCallbackTarget.CallbackSecurity")) {
                metadata.setAllowed(false);
                CallbackSecurityCondition condition = new CallbackSecurityCondition();
                found = condition.evaluate(retVect, existingAnnotationList, icu, astNode);
            }
            
            if (found) {
            	metadata.setAllowed(true);
            }

        }

        return retVect;

    }

    
}
