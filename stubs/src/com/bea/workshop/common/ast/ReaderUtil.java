/* Stand-in for the maker's AST reader: parses compilation units with JDT and finds types,
   annotations, annotation values and methods. */
package com.bea.workshop.common.ast;

import com.bea.workshop.common.util.jdt.ClassUtil;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Reads Java source through the JDT DOM.
 */
public class ReaderUtil
{
  /**
   * Parses the unit (with the compiler settings of its project) into a JLS4 AST, the DOM level
   * whose API the callers use (e.g. MethodDeclaration.thrownExceptions()).
   */
  @SuppressWarnings("deprecation")
  public static CompilationUnit parse(ICompilationUnit unit, boolean resolveBindings)
  {
    ASTParser parser = ASTParser.newParser(AST.JLS4);
    parser.setKind(ASTParser.K_COMPILATION_UNIT);
    parser.setSource(unit);
    parser.setResolveBindings(resolveBindings);
    return (CompilationUnit)parser.createAST(null);
  }

  /**
   * @return the top-level class or interface named like the unit's file, else the first one, or
   *         null if the unit declares none
   */
  public static TypeDeclaration getPrimaryType(CompilationUnit unit)
  {
    String primaryName = null;
    if (unit.getJavaElement() != null)
    {
      primaryName = unit.getJavaElement().getElementName();
      int dot = primaryName.lastIndexOf('.');
      if (dot > 0)
        primaryName = primaryName.substring(0, dot);
    }
    TypeDeclaration first = null;
    for (Object type : unit.types())
    {
      if (type instanceof TypeDeclaration)
      {
        TypeDeclaration td = (TypeDeclaration)type;
        if (td.getName().getIdentifier().equals(primaryName))
          return td;
        if (first == null)
          first = td;
      }
    }
    return first;
  }

  /**
   * Searches the member types of the type, depth first, for one with the simple name.
   *
   * @return the member type, or null
   */
  public static TypeDeclaration findInnerType(TypeDeclaration type, String name)
  {
    for (TypeDeclaration inner : type.getTypes())
    {
      if (inner.getName().getIdentifier().equals(name))
        return inner;
      TypeDeclaration found = findInnerType(inner, name);
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * @return the annotation of the declaration whose type has the qualified name, or null
   */
  public static Annotation findAnnotationMatch(BodyDeclaration declaration, String qualifiedName)
  {
    for (Object modifier : declaration.modifiers())
    {
      if (modifier instanceof Annotation && matches((Annotation)modifier, qualifiedName))
        return (Annotation)modifier;
    }
    return null;
  }

  /**
   * Tells whether the annotation is of the type with the qualified name: by its binding when the
   * type resolves, else by the written name and the imports and package of its compilation unit.
   */
  public static boolean matches(Annotation annotation, String qualifiedName)
  {
    IAnnotationBinding binding = annotation.resolveAnnotationBinding();
    if (binding != null && binding.getAnnotationType() != null
      && !binding.getAnnotationType().isRecovered())
    {
      return qualifiedName.equals(binding.getAnnotationType().getQualifiedName());
    }

    String written = annotation.getTypeName().getFullyQualifiedName();
    if (written.equals(qualifiedName))
      return true;
    if (!qualifiedName.endsWith("." + written))
      return false;

    // "prefix" is what the written name must be relative to: its package or enclosing type.
    String prefix = qualifiedName.substring(0, qualifiedName.length() - written.length() - 1);
    int dot = written.indexOf('.');
    String imported = prefix + "." + (dot < 0 ? written : written.substring(0, dot));
    ASTNode root = annotation.getRoot();
    if (!(root instanceof CompilationUnit))
      return false;
    CompilationUnit unit = (CompilationUnit)root;
    if (prefix.equals("java.lang")
      || (unit.getPackage() != null && prefix.equals(unit.getPackage().getName().getFullyQualifiedName())))
      return true;
    for (Object obj : unit.imports())
    {
      ImportDeclaration imp = (ImportDeclaration)obj;
      if (imp.isStatic())
        continue;
      String name = imp.getName().getFullyQualifiedName();
      if (imp.isOnDemand() ? name.equals(prefix) : name.equals(imported))
        return true;
    }
    return false;
  }

  /**
   * @return the value of the annotation member as a string (a string literal's value, else the
   *         constant value, else the source text), or null if the member is not given
   */
  public static String getExpressionValue(NormalAnnotation annotation, String memberName)
  {
    for (Object obj : annotation.values())
    {
      MemberValuePair pair = (MemberValuePair)obj;
      if (pair.getName().getIdentifier().equals(memberName))
      {
        Expression value = pair.getValue();
        if (value instanceof StringLiteral)
          return ((StringLiteral)value).getLiteralValue();
        Object constant = value.resolveConstantExpressionValue();
        return constant != null ? constant.toString() : value.toString();
      }
    }
    return null;
  }

  /**
   * Finds the method of the type with the name and parameter types. Parameter type names are
   * qualified names as the model keeps them ("int", "java.lang.String[]",
   * "java.util.List<java.lang.String>"); they are compared without type arguments.
   *
   * @return the method, or null if the type is null or has no such method
   */
  public static IMethod findMethod(IType type, String name, List<String> parameterTypes)
  {
    if (type == null)
      return null;
    try
    {
      for (IMethod method : type.getMethods())
      {
        if (!method.getElementName().equals(name))
          continue;
        String[] signatures = method.getParameterTypes();
        if (signatures.length != parameterTypes.size())
          continue;
        boolean same = true;
        for (int i = 0; i < signatures.length && same; i++)
        {
          String wanted = ClassUtil.stripTypeParameters(parameterTypes.get(i)).replace('$', '.');
          same = wanted.equals(getErasedTypeName(type, signatures[i]));
        }
        if (same)
          return method;
      }
    }
    catch (JavaModelException e)
    {
      return null;
    }
    return null;
  }

  /**
   * Turns a parameter signature into a qualified name without type arguments, resolving a source
   * signature's simple name in the declaring type.
   */
  private static String getErasedTypeName(IType declaringType, String signature)
    throws JavaModelException
  {
    int dimensions = Signature.getArrayCount(signature);
    String erased = Signature.getTypeErasure(Signature.getElementType(signature));
    String name = Signature.toString(erased);
    if (erased.charAt(0) == Signature.C_UNRESOLVED)
    {
      String[][] resolved = declaringType.resolveType(name);
      if (resolved != null && resolved.length > 0)
      {
        name = resolved[0][0].length() == 0 ? resolved[0][1] : resolved[0][0] + "." + resolved[0][1];
      }
    }
    StringBuilder sb = new StringBuilder(name);
    for (int i = 0; i < dimensions; i++)
      sb.append("[]");
    return sb.toString();
  }
}
