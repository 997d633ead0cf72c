/* Stand-in for the maker's informant framework: the condition for offering CallbackSecurity. */
package com.bea.workshop.common.informant.informants;

import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * CallbackSecurity (nested in com.bea.control.ExternalCallbackTarget) fits a class that implements
 * ExternalCallbackTarget, on the class or on one of its methods.
 */
public class CallbackSecurityCondition
{
  private static final String CALLBACK_TARGET = "com.bea.control.ExternalCallbackTarget";

  /**
   * @return true if the node is a class that implements ExternalCallbackTarget (directly or
   *         through a supertype), or a method declared in one
   */
  public boolean evaluate(List<InformantAnnotationMetadata> candidates, List<Annotation> existingAnnotationList,
    ICompilationUnit icu, ASTNode astNode)
  {
    ASTNode typeNode = astNode instanceof MethodDeclaration ? astNode.getParent() : astNode;
    if (!(typeNode instanceof TypeDeclaration) || ((TypeDeclaration)typeNode).isInterface())
      return false;
    ITypeBinding binding = ((TypeDeclaration)typeNode).resolveBinding();
    return binding != null && implementsCallbackTarget(binding);
  }

  private static boolean implementsCallbackTarget(ITypeBinding type)
  {
    for (ITypeBinding iface : type.getInterfaces())
    {
      if (CALLBACK_TARGET.equals(iface.getErasure().getQualifiedName()) || implementsCallbackTarget(iface))
        return true;
    }
    return type.getSuperclass() != null && implementsCallbackTarget(type.getSuperclass());
  }
}
