package com.bea.workshop.controls.core.informants;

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
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Informant for value-add Control Interface annotations.
 *
 */
public class ControlInterfaceValueAddInformant extends
		ControlInterfaceInformant {

	public ControlInterfaceValueAddInformant() {
		super();
	}
	@Override
	public Vector<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String location, IContentType content, List<Annotation> existingAnnotationList, ICompilationUnit icu) {
		// Same flow as the parent, but it reads the value-add list from the registry. It still
		// returns null when there is nothing to offer.
		String contentType = content.getId();
		Vector<InformantAnnotationMetadata> retVect = null;
		if (contentType.equals("com.bea.workshop.controls.core.ControlInterface")) {
			Map<String, String[]> annotationList = null;
			annotationList = PotentialAnnotationRegistry.get().getControlInterfaceValueAddAnnotations();
			if (annotationList != null) {
				retVect = getPotentialAnnotations(astNode, location, existingAnnotationList, icu, annotationList);
				// This resolves to this class's own private getPreRequistes, so the parent's
				// rules, such as EventSet and PropertySet, never apply to value-add annotations.
				retVect = getPreRequistes(retVect, existingAnnotationList, icu, astNode); 
			}
		} 
		return retVect;
	}
	
	/*-
	 * The getSymbolicValue() method allows you assign a default value to an annotation attribute.
	 * annotationName = Fully Qualified Annotation Name
	 * defaultVal = the String value of a configuration for the attribute
	 * attrName = Attribute Name
	 * icu = the compilation unit from which you can retrieve various annotation values
     * astNode = the AST node of the current construct (ASTNode.TYPE_DECLARATION, 
     *           ASTNode.METHOD_DECLARATION or ASTNode.FIELD_DECLARATION), which you can 
     *           use to get information about the construct (e.g. names, modifiers)
	 * @see ControlInterfaceInformant#getSymbolicValue(String, String, String, ICompilationUnit, ASTNode)
	 */
	@Override
	public String getSymbolicValue(String annotationName, String defaultVal, String attrName, ICompilationUnit icu, ASTNode astNode) {
		// Always null, so no value-add attribute gets a symbolic default, and defaultBinding gets
		// none here either.
		return null;
	}

	/**
	 * Process potential annotation for pre requisites
	 * @param retVect - the Vector of potential annotations
	 * @param astNode - the AST node of the current construct
	 * @return - the same Vector with the allowed flags set
	 */
	private Vector<InformantAnnotationMetadata> getPreRequistes(
			Vector<InformantAnnotationMetadata> retVect,
			List<Annotation> existingAnnotationList, ICompilationUnit icu,
			ASTNode astNode) {
		// Same pattern as the parent: reset each recognised entry to disallowed, then re-allow it
		// only when the context fits.
		Iterator<InformantAnnotationMetadata> iter = retVect.iterator();
		while (iter.hasNext()) {
			InformantAnnotationMetadata metadata = iter.next();
			boolean found = false;
			// MessageBuffer
			if (metadata.getFullyQualifiedAnnoName().equals("com.bea.control.annotations.MessageBuffer")) {
				metadata.setAllowed(false);
				if (astNode instanceof MethodDeclaration) {
					ASTNode parentNode = astNode.getParent();
					found = isControlInterface(parentNode);
				}
			}
			// TransactionAttribute or Security
			else if (metadata.getFullyQualifiedAnnoName().equals("com.bea.control.annotations.Security") || 
					metadata.getFullyQualifiedAnnoName().equals("com.bea.control.annotations.TransactionAttribute")) {
			    metadata.setAllowed(false);
			    
			    
				// On a method the enclosing type is checked; otherwise the node itself must be the
				// control interface.
				if (astNode instanceof MethodDeclaration) {
					ASTNode parentNode = astNode.getParent();
					found = isControlInterface(parentNode);
				}
				else
					found = isControlInterface(astNode);
			}
			if (found)
				metadata.setAllowed(true);
		}
		return retVect;
	}




}
