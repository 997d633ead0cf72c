/* Stand-in for the controls assembler of the WebLogic install: records what an assembly was given, in the places the assembly writes to. */
package com.bea.control.assembly.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Assembles one module. It writes what it was given (module name and directory, application root,
 * context factories, client manifests, class path) as assembly.properties into the source output
 * directory and into WEB-INF of the module directory, creating them as needed. In an EAR
 * (appRootDir not null), when a client manifest holds the line "application.xml=changed", it
 * appends a comment naming the module to appRootDir/META-INF/application.xml.
 */
public class AssemblerImpl {

    public void assemble(File appRootDir, File moduleDir, String moduleName, File srcOutputDir,
            List contextFactories, List clientManifests, List classPaths, ClassLoader loader)
            throws IOException {
        Properties record = new Properties();
        record.setProperty("module.name", moduleName);
        record.setProperty("module.dir", moduleDir.getPath());
        record.setProperty("app.root", appRootDir == null ? "" : appRootDir.getPath());
        record.setProperty("context.factories", join(contextFactories));
        record.setProperty("client.manifests", join(clientManifests));
        record.setProperty("class.path", join(classPaths));
        write(record, new File(srcOutputDir, "assembly.properties"));
        write(record, new File(moduleDir, "WEB-INF/assembly.properties"));

        if (appRootDir != null && asksForApplicationXmlChange(clientManifests)) {
            File applicationXml = new File(appRootDir, "META-INF/application.xml");
            applicationXml.getParentFile().mkdirs();
            FileWriter out = new FileWriter(applicationXml, true);
            try {
                out.write("<!-- assembled module " + moduleName + " -->\n");
            } finally {
                out.close();
            }
        }
    }

    private static boolean asksForApplicationXmlChange(List manifests) throws IOException {
        for (Iterator i = manifests.iterator(); i.hasNext();) {
            BufferedReader in = new BufferedReader(new FileReader((File) i.next()));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().equals("application.xml=changed")) {
                        return true;
                    }
                }
            } finally {
                in.close();
            }
        }
        return false;
    }

    private static void write(Properties record, File file) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            record.store(out, "controls assembly");
        } finally {
            out.close();
        }
    }

    /**
     * The list's elements joined with the path separator, in list order.
     */
    private static String join(List list) {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = list.iterator(); i.hasNext();) {
            if (sb.length() > 0) {
                sb.append(File.pathSeparator);
            }
            sb.append(i.next());
        }
        return sb.toString();
    }
}
