/* Stand-in for the maker's informant framework: base class of the informants an annotation editor
   asks which annotations it may offer at a place in a Java file. */
package com.bea.workshop.common.informant.informants;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * An informant tells the annotation editor which annotations may go on an AST node of a file of
 * the content types it is mapped to (see AnnotationInformantRegistry), and symbolic default values
 * of annotation attributes. The editor creates informants with the no-argument constructor.
 */
public abstract class BaseInformant
{
  /**
   * @param astNode the declaration (or the compilation unit) the annotations would go on
   * @param location the editor's description of the place; the node decides the candidates
   * @param content the content type of the file
   * @param existingAnnotationList the annotations the node already carries
   * @param icu the file
   * @return the annotations to offer with their allowed flags, or null if the informant has none
   */
  public abstract List<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String location,
    IContentType content, List<Annotation> existingAnnotationList, ICompilationUnit icu);

  /**
   * @return the value to propose for the attribute, or null for none
   */
  public abstract String getSymbolicValue(String annotationName, String defaultVal, String attrName,
    ICompilationUnit icu, ASTNode astNode);

  /**
   * Returns the candidates that may go on this kind of node (their targets, see
   * PotentialAnnotationRegistry) and that the node does not carry yet, all allowed, in the order of
   * the candidate map.
   */
  protected Vector<InformantAnnotationMetadata> getPotentialAnnotations(ASTNode astNode, String location,
    List<Annotation> existingAnnotationList, ICompilationUnit icu, Map<String, String[]> candidates)
  {
    Vector<InformantAnnotationMetadata> result = new Vector<InformantAnnotationMetadata>();
    String target = getTarget(astNode);
    if (target == null)
      return result;
    for (Map.Entry<String, String[]> candidate : candidates.entrySet())
    {
      if (Arrays.asList(candidate.getValue()).contains(target)
        && !isPresent(candidate.getKey(), existingAnnotationList))
      {
        result.add(new InformantAnnotationMetadata(candidate.getKey(), true));
      }
    }
    return result;
  }

  /**
   * The common prerequisite pass: hands back the candidates for the informant's own pass, an
   * empty vector when there were none (null).
   */
  protected Vector<InformantAnnotationMetadata> doPreRequisites(Vector<InformantAnnotationMetadata> retVect,
    List<Annotation> existingAnnotationList, ICompilationUnit icu, ASTNode astNode)
  {
    return retVect != null ? retVect : new Vector<InformantAnnotationMetadata>();
  }

  /**
   * Returns the annotation types declared as members of the type or of any of its supertypes
   * whose @Target admits the kind of node (no @Target admits every declaration), all allowed.
   *
   * @param nodeType ASTNode.FIELD_DECLARATION, METHOD_DECLARATION, TYPE_DECLARATION or
   *        COMPILATION_UNIT (its type)
   */
  protected List<InformantAnnotationMetadata> getAnnotationsFromBaseClasses(ITypeBinding binding, int nodeType)
  {
    String elementType;
    if (nodeType == ASTNode.FIELD_DECLARATION)
      elementType = "FIELD";
    else if (nodeType == ASTNode.METHOD_DECLARATION)
      elementType = "METHOD";
    else
      elementType = "TYPE";

    Set<String> names = new LinkedHashSet<String>();
    for (ITypeBinding type : getTypeAndSupertypes(binding))
    {
      for (ITypeBinding member : type.getDeclaredTypes())
      {
        if (member.isAnnotation() && isTargetAllowed(member, elementType))
          names.add(member.getQualifiedName());
      }
    }
    List<InformantAnnotationMetadata> result = new ArrayList<InformantAnnotationMetadata>();
    for (String name : names)
      result.add(new InformantAnnotationMetadata(name, true));
    return result;
  }

  //
  // Private
  //

  /**
   * The place kind of a node as the candidate targets name it, or null for a node that takes no
   * annotations. A compilation unit stands for its first type.
   */
  private static String getTarget(ASTNode node)
  {
    switch (node.getNodeType())
    {
      case ASTNode.COMPILATION_UNIT:
        List<?> types = ((CompilationUnit)node).types();
        return types.isEmpty() ? null : getTarget((ASTNode)types.get(0));
      case ASTNode.TYPE_DECLARATION:
        return ((TypeDeclaration)node).isInterface() ? "interface" : "class";
      case ASTNode.ENUM_DECLARATION:
        return "enum";
      case ASTNode.ANNOTATION_TYPE_DECLARATION:
        return "annotationType";
      case ASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION:
        return "annotationTypeMember";
      case ASTNode.FIELD_DECLARATION:
        return "field";
      case ASTNode.METHOD_DECLARATION:
        return ((MethodDeclaration)node).isConstructor() ? "constructor" : "method";
      default:
        return null;
    }
  }

  private static boolean isPresent(String qualifiedName, List<Annotation> existingAnnotationList)
  {
    if (existingAnnotationList == null)
      return false;
    for (Annotation annotation : existingAnnotationList)
    {
      if (ReaderUtil.matches(annotation, qualifiedName))
        return true;
    }
    return false;
  }

  private static Set<ITypeBinding> getTypeAndSupertypes(ITypeBinding binding)
  {
    Set<ITypeBinding> result = new LinkedHashSet<ITypeBinding>();
    List<ITypeBinding> todo = new ArrayList<ITypeBinding>();
    todo.add(binding.getErasure());
    while (!todo.isEmpty())
    {
      ITypeBinding type = todo.remove(0);
      if (!result.add(type))
        continue;
      if (type.getSuperclass() != null)
        todo.add(type.getSuperclass().getErasure());
      for (ITypeBinding iface : type.getInterfaces())
        todo.add(iface.getErasure());
    }
    return result;
  }

  private static boolean isTargetAllowed(ITypeBinding annotationType, String elementType)
  {
    for (IAnnotationBinding meta : annotationType.getAnnotations())
    {
      if ("java.lang.annotation.Target".equals(meta.getAnnotationType().getQualifiedName()))
      {
        Set<String> targets = new HashSet<String>();
        for (IMemberValuePairBinding pair : meta.getDeclaredMemberValuePairs())
        {
          Object value = pair.getValue();
          Object[] values = value instanceof Object[] ? (Object[])value : new Object[] { value };
          for (Object v : values)
          {
            if (v instanceof IVariableBinding)
              targets.add(((IVariableBinding)v).getName());
          }
        }
        return targets.contains(elementType);
      }
    }
    return true;
  }
}
