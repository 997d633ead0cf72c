/* Stand-in for the Beehive controls client annotation processor factory of the WebLogic install: writes the control client manifests the assembly reads. */
package org.apache.beehive.controls.runtime.generator.apt;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For each class with fields annotated with Control (a control client), writes through the APT
 * Filer, into the class output beside the compiled class, the client manifest
 * <Client>.controls.properties: one line <field>=<field type> per Control field. A nested class
 * gets its binary simple name, e.g. Outer$Inner.controls.properties.
 */
public class ControlClientAnnotationProcessorFactory implements AnnotationProcessorFactory {

    private static final String CONTROL = "org.apache.beehive.controls.api.bean.Control";

    public Collection<String> supportedOptions() {
        return Collections.emptyList();
    }

    public Collection<String> supportedAnnotationTypes() {
        // ControlReferences is claimed, but process skips it, so in this stub only fields
        // annotated with Control lead to a manifest.
        return Arrays.asList(CONTROL, "org.apache.beehive.controls.api.bean.ControlReferences");
    }

    public AnnotationProcessor getProcessorFor(final Set<AnnotationTypeDeclaration> atds,
            final AnnotationProcessorEnvironment env) {
        return new AnnotationProcessor() {
            public void process() {
                Map<TypeDeclaration, List<FieldDeclaration>> clients = new LinkedHashMap<TypeDeclaration, List<FieldDeclaration>>();
                for (AnnotationTypeDeclaration atd : atds) {
                    if (!atd.getQualifiedName().equals(CONTROL)) {
                        continue;
                    }
                    for (Declaration d : env.getDeclarationsAnnotatedWith(atd)) {
                        if (d instanceof FieldDeclaration) {
                            FieldDeclaration field = (FieldDeclaration) d;
                            List<FieldDeclaration> fields = clients.get(field.getDeclaringType());
                            if (fields == null) {
                                fields = new ArrayList<FieldDeclaration>();
                                clients.put(field.getDeclaringType(), fields);
                            }
                            fields.add(field);
                        }
                    }
                }
                for (Map.Entry<TypeDeclaration, List<FieldDeclaration>> client : clients.entrySet()) {
                    writeManifest(env, client.getKey(), client.getValue());
                }
            }
        };
    }

    private static void writeManifest(AnnotationProcessorEnvironment env, TypeDeclaration client,
            List<FieldDeclaration> fields) {
        String pkg = client.getPackage().getQualifiedName();
        String qualifiedName = client.getQualifiedName();
        String binaryName = (pkg.length() == 0 ? qualifiedName : qualifiedName.substring(pkg.length() + 1)).replace('.', '$');
        String fileName = binaryName + ".controls.properties";
        try {
            // This stub writes only the client manifest. The Beehive client processor also
            // generates a ClientInitializer source for each control client, which sets up its
            // Control fields at run time.
            PrintWriter out = env.getFiler().createTextFile(Filer.Location.CLASS_TREE, pkg, new File(fileName), null);
            out.println("# Controls used by " + qualifiedName);
            for (FieldDeclaration field : fields) {
                out.println(field.getSimpleName() + "=" + field.getType());
            }
            out.close();
        } catch (IOException e) {
            env.getMessager().printError(client.getPosition(), "Can't write " + fileName + ": " + e.getMessage());
        }
    }
}
