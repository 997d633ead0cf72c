/*
 * Classifies workspace files and Java types as control interfaces, extensions or implementations
 * by testing the file's Eclipse content type against one of three content-type ids. Each IType
 * overload takes the type's underlying resource and delegates to the matching IFile overload, and
 * a type not backed by a workspace file gets false.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.common.util.fileio.EclipseFileUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IType;

public class ControlsFileUtil {
	
	/**
	 * Content-type ids handed to EclipseFileUtil.isContentType; the install and uninstall
	 * delegates register informants under these same literal strings, so a change here must be
	 * made there too.
	 */
	public static final String CONTROL_INTERFACE_CONTENT_TYPE =
		"com.bea.workshop.controls.core.ControlInterface"; //$NON-NLS-1$
	public static final String CONTROL_EXTENSION_CONTENT_TYPE =
		"com.bea.workshop.controls.core.ControlExtension"; //$NON-NLS-1$
	public static final String CONTROL_IMPLEMENTATION_CONTENT_TYPE =
		"com.bea.workshop.controls.core.ControlImplementation"; //$NON-NLS-1$
	

	public static boolean isControlExtension(IType aType) 
	{	
		// instanceof is also false for a null resource, so a type with no workspace file reaches
		// the false branch without a separate null check.
		if (aType.getResource() instanceof IFile) 
		{
			return isControlExtension((IFile)(aType.getResource()));
		}
		else
		{
			//Types in Jar's are not ControlExtensions.
			return false;
		}
	}
	
	public static boolean isControlExtension(IFile aFile)
	{
		return EclipseFileUtil.isContentType(aFile, CONTROL_EXTENSION_CONTENT_TYPE);
	}

	public static boolean isControlImplementation(IFile aFile)
	{
		return EclipseFileUtil.isContentType(aFile, CONTROL_IMPLEMENTATION_CONTENT_TYPE);
	}
	
	
	public static boolean isControlImplementation(IType aType) 
	{	
		if (aType.getResource() instanceof IFile) 
		{
			return isControlImplementation((IFile)(aType.getResource()));
		}
		else
		{
			//Types in Jar's are not ControlImplementations.
			return false;
		}
	}

	public static boolean isControlInterface(IFile aFile)
	{
		return EclipseFileUtil.isContentType(aFile, CONTROL_INTERFACE_CONTENT_TYPE);
	}
	
	public static boolean isControlInterface(IType aType)
	{
		if (aType.getResource() instanceof IFile)
		{
			return isControlInterface((IFile)(aType.getResource()));
		}
		else
		{
			//Types in Jar's are not ControlInterfaces.
			return false;
		}
	}
}
