/* Stand-in for the maker's informant utilities: annotation and type-binding look-ups on AST nodes. */
package com.bea.workshop.common.informant.util;

import com.bea.workshop.common.ast.ReaderUtil;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * AST helpers for informants.
 */
public class ASTUtil
{
  /**
   * @return true if the declaration carries an annotation of the type with the qualified name
   */
  public static boolean hasAnnotation(BodyDeclaration declaration, String qualifiedName)
  {
    return ReaderUtil.findAnnotationMatch(declaration, qualifiedName) != null;
  }

  /**
   * @return the resolved type of the field, or null if the node is not a field declaration or its
   *         type does not resolve
   */
  public static ITypeBinding getResolvedTypeBindingOnField(ASTNode node)
  {
    if (node instanceof FieldDeclaration)
      return ((FieldDeclaration)node).getType().resolveBinding();
    return null;
  }

  /**
   * @return the binding of the declared type, or null if the node is not a type declaration or
   *         does not resolve
   */
  public static ITypeBinding getResolvedTypeBindingOnType(ASTNode node)
  {
    if (node instanceof AbstractTypeDeclaration)
      return ((AbstractTypeDeclaration)node).resolveBinding();
    return null;
  }
}
