package com.bea.workshop.controls.core.informants;

import com.bea.workshop.common.informant.informants.BaseInformant;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.PotentialAnnotationRegistry;
import com.bea.workshop.common.informant.util.ASTUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Informant for Control Interface annotations
 *
 */
public class ControlInterfaceInformant extends BaseInformant {

	public ControlInterfaceInformant() {
		super();
	}
	@Override
		public List<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String location, IContentType content, List<Annotation> existingAnnotationList, ICompilationUnit icu) {
			// Returns null, not an empty list, when the content type is not a control interface or
			// the registry has no list, so callers must handle null.
			String contentType = content.getId();
			PotentialAnnotationRegistry registry = PotentialAnnotationRegistry.get();
			Vector<InformantAnnotationMetadata> retVect = null;
			if (contentType.equals("com.bea.workshop.controls.core.ControlInterface")) {
				Map<String, String[]> annotationList = null;
				annotationList = registry.getControlInterfaceAnnotations();
				if (annotationList != null) {
					retVect = getPotentialAnnotations(astNode, location, existingAnnotationList, icu, annotationList);
					// Prerequisite checks run after the candidates are gathered, because they only
					// adjust the allowed flag on entries already in the vector.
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
		 */
		public String getSymbolicValue(String annotationName, String defaultVal, String attrName, ICompilationUnit icu, ASTNode astNode) {
			String symbVal = null;
			// Only the defaultBinding attribute of @ControlInterface gets a symbolic value; every
			// other attribute yields null.
			if (annotationName.equals("org.apache.beehive.controls.api.bean.ControlInterface") && 
					attrName.equals("defaultBinding")) {
				try {
					IType[] types = icu.getTypes();
					if (types.length == 0)
						return symbVal;
					// Uses the first type in the unit, e.g. type Foo in package com.acme gives
					// "com.acme.FooImpl".
					IType type = types[0];
					String pkgName;
					IPackageFragment pkg = type.getPackageFragment(); 
					if (pkg != null && !pkg.isDefaultPackage())
						pkgName = pkg.getElementName() + ".";
					else
						pkgName = "";
					// build the qualified name of the default binding class
					symbVal = pkgName + type.getElementName() + "Impl";
				} catch (JavaModelException jme) {
					// On failure the exception is logged and null is returned, as if no value
					// applied.
					LoggingService.logException(ControlsCorePlugin.getDefault(), jme);
				}
			}
			return symbVal;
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
			// retVect must be non-null. Each recognised annotation is first disallowed, then
			// re-allowed only if its context matches. Names not listed here keep the flag set
			// earlier, and the same vector is changed in place.
			Iterator<InformantAnnotationMetadata> iter = retVect.iterator();
			while (iter.hasNext()) {
				InformantAnnotationMetadata metadata = iter.next();
				boolean found = false;

				// EventSetInfo
				if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.packaging.EventSetInfo")) {
					metadata.setAllowed(false);
					// EventSetInfo needs an interface nested in a control interface that already
					// carries @EventSet.
					if (isInnerIterfaceOfControlInterface(astNode)) {
						// Holds because isInnerIterfaceOfControlInterface is true only for a
						// TypeDeclaration.
						assert (astNode instanceof TypeDeclaration);
						if (ASTUtil.hasAnnotation((TypeDeclaration) astNode, "org.apache.beehive.controls.api.events.EventSet")) {
							found = true;
						}
					}
				}
				// EventSet
				else if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.events.EventSet")) {
					metadata.setAllowed(false);
					found = isInnerIterfaceOfControlInterface(astNode);
				}
				// PropertySet
				else if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.properties.PropertySet")) {
					metadata.setAllowed(false);
					// PropertySet is allowed only on an annotation type whose direct parent is a
					// control interface.
					if (astNode instanceof AnnotationTypeDeclaration) {
						// The statements below this comment handle the case where the following element-value pairs are needed
						// public @PropertySet(name="AliasPropertySet") @interface Aliases {
						if (isControlInterface(astNode.getParent())) {
							found = true;
						}
					} 
				}
				// ExternalPropertySets, ManifestAttribute, ManifestAttributes, Version
				else if (
						metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.bean.ExternalPropertySets") ||
						metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.packaging.ManifestAttribute") ||
						metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.packaging.ManifestAttributes") ||
						metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.versioning.Version")
						) {
					metadata.setAllowed(false);
					// These are allowed only on the control interface type itself.
					if (isControlInterface(astNode))
						found = true;
				} 
				// BeanInfo, FeatureInfo
				else if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.packaging.BeanInfo") ||
						metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.packaging.FeatureInfo")
						) {
					metadata.setAllowed(false);
					// On a method the enclosing type is checked, so BeanInfo and FeatureInfo fit
					// the control interface or its methods.
					if (astNode instanceof MethodDeclaration) {
						ASTNode parentNode = astNode.getParent();
						found = isControlInterface(parentNode);
					} else {
						found = isControlInterface(astNode);
					}
				}
				// VersionRequired
				else if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.versioning.VersionRequired")) {
					metadata.setAllowed(false);
					// VersionRequired is allowed only on fields already annotated with @Control.
					if (astNode instanceof FieldDeclaration) {
						if (ASTUtil.hasAnnotation((FieldDeclaration) astNode, "org.apache.beehive.controls.api.bean.Control")) {
							found = true;
						}
					}
				} 
				// PropertyInfo
				else if (metadata.getFullyQualifiedAnnoName().equals("org.apache.beehive.controls.api.packaging.PropertyInfo")) {
					metadata.setAllowed(false);
					// PropertyInfo is allowed only on members of an annotation type marked
					// @PropertySet.
					if (astNode instanceof AnnotationTypeMemberDeclaration) {
						ASTNode parentNode = ((AnnotationTypeMemberDeclaration)astNode).getParent();
						if (parentNode instanceof AnnotationTypeDeclaration) {
							if (ASTUtil.hasAnnotation(((AnnotationTypeDeclaration)parentNode), "org.apache.beehive.controls.api.properties.PropertySet")) {
								found = true;
							}
						}							
					}
				} 
				if (found)
					metadata.setAllowed(true);
			}
			return retVect;
		}

		/**
		 * @param astNode - ASTNode 
		 * @return - boolean value to tell if the code is an inner Interface of a Control Interface
		 */
		private boolean isInnerIterfaceOfControlInterface(ASTNode astNode) {
			// Only an interface whose direct parent is a control interface counts, so deeper
			// nesting does not match.
			if (astNode instanceof TypeDeclaration) {
				TypeDeclaration td = (TypeDeclaration) astNode;
				if (td.isInterface()) {
					ASTNode parentNode = td.getParent();
					if (isControlInterface(parentNode)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * @param astNode - ASTNode
		 * @return - boolean value to tell if the code is a Control Interface
		 */
		protected boolean isControlInterface(ASTNode astNode) {
			// A class carrying @ControlInterface does not count; the type must be an interface.
			if (astNode instanceof TypeDeclaration) {
				TypeDeclaration td = (TypeDeclaration) astNode;
				if (td.isInterface()) {
					if (ASTUtil.hasAnnotation(td, "org.apache.beehive.controls.api.bean.ControlInterface"))
						return true;
				}
			}
			return false;
		}


	
	
	

}
