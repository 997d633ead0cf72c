/*
 * Runs the controls assembler for one component project, loading it reflectively. It asks
 * JavaProjectAnalyzer for control client manifest files and returns without doing anything when
 * there are none. Otherwise it builds an assembly class loader and a set of classpath strings. It
 * makes that loader the thread's context class loader and calls AssemblerImpl.assemble with values
 * from AssemblyRunnerInfo. The context class loader is restored and the assembly loader closed
 * whether or not the call fails. Failures surface as AssemblyException.
 */
package com.bea.workshop.controls.core.publish;

import com.bea.workshop.common.util.classloader.ClosableClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Invokes the WLW Controls assembler.
 */
public class AssemblyRunner {

    /**
     * Runs the controls assembly.
     * @param info the component project, the ear project (may be null), the module and
     *        source output directories, the ear deploy path, the context factories and
     *        the progress monitor
     */
    public void runAssembly(AssemblyRunnerInfo info) throws AssemblyException {

    	IProject componentProject = info.getComponentProject();
    	IProject earProject = info.getEarProject();
    	IPath moduleDir = info.getModuleDir();
    	IPath srcOutputDir = info.getSrcOutputDir();
    	IPath earDeployPath = info.getEarDeployPath();
    	List<String> contextFactories = info.getContextFactories();

        IJavaProject javaProject = JavaCore.create(componentProject);
        // The project's name is passed to the assembler as the module name.
        String moduleName = componentProject.getName();

        JavaProjectAnalyzer analyzer = new JavaProjectAnalyzer(javaProject);
        Set<File> clientManifestFiles;

        try {
            clientManifestFiles = analyzer.getControlClientProperties();
        } catch (CoreException e) {
            throw new AssemblyException(e);
        }

        // Only run the assembly when there are control client manifests
        if (clientManifestFiles.size() > 0)  {
        	// Copied into a list because assemble takes List parameters.
        	List<File> clientManifestFilesAsList = new ArrayList<File>();
        	clientManifestFilesAsList.addAll(clientManifestFiles);

            File appRootDir;
	        // A null app root tells the assembler there is no EAR; earDeployPath is only read when
	        // an EAR project is set.
	        if (earProject == null) {
	            appRootDir = null;
	        } else {
	            appRootDir = earDeployPath.toFile();
	        }


	    	// Saved so the finally block can put it back on this thread.
	    	ClassLoader originalContextCL = Thread.currentThread().getContextClassLoader();

	    	ClosableClassLoader assemblyClassLoader = null;
		    try {
	            assemblyClassLoader = ControlsClassLoaders.createAssemblyClassLoader(javaProject);

	            List<String> classPaths = new ArrayList<String>();
	    	    classPaths.addAll(new ClassPathBuilder().buildClassPath(javaProject));

	    	    // Code the assembler loads through the context class loader then resolves against
	    	    // the project and WebLogic classes.
	    	    Thread.currentThread().setContextClassLoader(assemblyClassLoader);

	            // Loaded by name through the assembly loader, so the class comes from the loader
	            // ControlsClassLoaders built.
	            Class assemblerImplClass = assemblyClassLoader.loadClass("com.bea.control.assembly.internal.AssemblerImpl");
	            Object assemblerImpl = assemblerImplClass.newInstance();

	            // The eight parameter types must match exactly. A mismatch throws
	            // NoSuchMethodException, which the generic catch wraps.
	            Method impl = assemblerImplClass.getMethod("assemble", File.class, File.class, String.class,
	            		File.class, List.class, List.class, List.class, ClassLoader.class);
	            impl.invoke(assemblerImpl, appRootDir, moduleDir.toFile(), moduleName,
	            		srcOutputDir.toFile(), contextFactories, clientManifestFilesAsList, classPaths, assemblyClassLoader);
	        } catch (InvocationTargetException e) {
	            // Unwraps the reflection wrapper so the AssemblyException carries the assembler's
	            // own failure.
	            throw new AssemblyException(e.getTargetException());
	        } catch (Exception e) {
	            throw new AssemblyException(e);
	        } finally {
	        	Thread.currentThread().setContextClassLoader(originalContextCL);
	        	// Null when creating the loader failed, so there is nothing to close.
	        	if (assemblyClassLoader != null) {
	        	    assemblyClassLoader.close();
	        	}
	        }
	    }
    }
}
