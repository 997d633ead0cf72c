/*
 * Builds the class loader the assembler runs in. A logging directory under the assembly metadata
 * temp area receives commons-logging.properties and log4j.xml, copied from the plugin with a
 * file-name token replaced. That directory is the only URL of a URLClassLoader whose parent is the
 * project's WebLogic runtime loader. ClassLoaderFactory then builds the project's class loader on
 * top of it. If logging setup fails, it is logged and the URL list stays empty.
 */
package com.bea.workshop.controls.core.publish;

import com.bea.workshop.common.util.classloader.ClosableClassLoader;
import com.bea.workshop.common.util.fileio.EclipseFileUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ClassLoaderFactory;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.wls.core.WlsRuntimeClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Utility class for creating classloaders used for doing the wlw controls assembly.
 */
public class ControlsClassLoaders {
    /**
     * Creates a ClassLoader used for invoking the Controls assembly
     * @param project the project where the assembly will be run.
     * @return a new ClosableClassLoader
     * @throws AssemblyException
     * @throws IOException
     */

    public static ClosableClassLoader createAssemblyClassLoader(IJavaProject project)
        throws IOException, AssemblyException {
        List<URL> urls = new ArrayList<URL>();

        try {
            // Any failure here is only logged, and the assembly still gets a loader, just without
            // the logging directory.
            urls.add(configureWLBeehiveLogging());
        } catch (Exception e) {
            LoggingService.logException(ControlsCorePlugin.getDefault(), e);
        }

        // Make WebLogic classes available to the assembler
        ClassLoader wlsClassLoader = (ClassLoader) project.getProject().getAdapter(WlsRuntimeClassLoader.class);
        URLClassLoader loggingClassLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), wlsClassLoader);
        try {
            // The returned loader is closable; AssemblyRunner closes it when the assembly
            // finishes.
            return ClassLoaderFactory.getInstance().getClassLoaderFromProject(project, loggingClassLoader);
        } catch (JavaModelException e) {
        	throw new AssemblyException(e);
        }


    }

    /**
     * Copies text line by line, replacing every occurrence of token in each line; lines are
     * written with the platform line separator.
     */
    private static void copyReplacingStr(File src, File dest, String token, String replace) throws IOException {

        BufferedReader reader = null;
        PrintWriter writer = null;
        try {
            reader=new BufferedReader(new FileReader(src));
            writer=new PrintWriter(dest);

            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.replace(token, replace);
                writer.println(line);
            }
        } finally {

            // Close errors are ignored so that closing the reader cannot keep the writer from
            // being closed.
            try { reader.close(); } catch (Exception x) {}
            try { writer.close(); } catch (Exception x) {}
        }

    }


    private static void copyLoggingConfigFile(String fileToCopy, IPath loggingPath) throws IOException {
            File fileToCopyAsFile = EclipseFileUtil.getFileFromPlugin(
            	ControlsCorePlugin.getDefault(),"/resources/assemblylogging/" + fileToCopy);
            // The destination keeps the source file's name inside the logging directory.
            File destFileToCopy = loggingPath.append(fileToCopyAsFile.getName()).toFile();

            // Existing copies are never overwritten, so a file copied earlier keeps its log path
            // even if the plugin's version changes.
            if (!destFileToCopy.exists()) {
            	IPath logDirPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(".metadata");
            	// For example, a workspace at /ws logs to /ws/.metadata/.controls.log.
            	String workspaceMetadata = logDirPath.append(".controls.log").toString();
                copyReplacingStr(fileToCopyAsFile, destFileToCopy, "@FILE_NAME@",  workspaceMetadata);
            }

    }


    private static URL configureWLBeehiveLogging() throws IOException {

        IPath loggingPath = AssemblyConfig.getAssemblyMetadataTempDir("/logging");

        // The result is ignored because mkdirs returns false when the directory already exists.
        loggingPath.toFile().mkdirs();

        // The logging directory goes on the classpath so the logging
        // configuration files copied into it are found.
        URL url = null;
        // The directory exists at this point, so toURI ends the URL with a slash and
        // URLClassLoader treats it as a directory of resources.
        url  = new File(loggingPath.toPortableString()).toURI().toURL();

        // Both files land in the directory already on the URL, where the logging libraries find
        // them as classpath resources.
        copyLoggingConfigFile("commons-logging.properties", loggingPath);
        copyLoggingConfigFile("log4j.xml", loggingPath);


        return url;
    }
}
