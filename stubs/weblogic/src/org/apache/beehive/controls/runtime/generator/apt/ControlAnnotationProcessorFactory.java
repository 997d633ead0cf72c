/* Stand-in for the Beehive controls annotation processor factory of the WebLogic install: generates a control bean source for each control interface and control extension. */
package org.apache.beehive.controls.runtime.generator.apt;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.InterfaceDeclaration;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * For each top-level interface annotated with ControlInterface or ControlExtension, writes through
 * the APT Filer a control bean source <Name>Bean in the same package: a class extending
 * ControlBean that names its control interface. Other annotated declarations give nothing.
 */
public class ControlAnnotationProcessorFactory implements AnnotationProcessorFactory {

    private static final String CONTROL_INTERFACE = "org.apache.beehive.controls.api.bean.ControlInterface";
    private static final String CONTROL_EXTENSION = "org.apache.beehive.controls.api.bean.ControlExtension";

    public Collection<String> supportedOptions() {
        return Collections.emptyList();
    }

    public Collection<String> supportedAnnotationTypes() {
        // ControlImplementation and PropertySet are claimed here, so apt hands them to this
        // factory, but process skips them. The Beehive processor, unlike this stub, also generates
        // an initializer class for each ControlImplementation.
        return Arrays.asList(CONTROL_INTERFACE, CONTROL_EXTENSION,
            "org.apache.beehive.controls.api.bean.ControlImplementation",
            "org.apache.beehive.controls.api.properties.PropertySet");
    }

    public AnnotationProcessor getProcessorFor(final Set<AnnotationTypeDeclaration> atds,
            final AnnotationProcessorEnvironment env) {
        return new AnnotationProcessor() {
            public void process() {
                Set<InterfaceDeclaration> controls = new LinkedHashSet<InterfaceDeclaration>();
                for (AnnotationTypeDeclaration atd : atds) {
                    String name = atd.getQualifiedName();
                    if (!name.equals(CONTROL_INTERFACE) && !name.equals(CONTROL_EXTENSION)) {
                        continue;
                    }
                    for (Declaration d : env.getDeclarationsAnnotatedWith(atd)) {
                        if (d instanceof InterfaceDeclaration && ((InterfaceDeclaration) d).getDeclaringType() == null) {
                            controls.add((InterfaceDeclaration) d);
                        }
                    }
                }
                for (InterfaceDeclaration control : controls) {
                    writeBean(env, control);
                }
            }
        };
    }

    private static void writeBean(AnnotationProcessorEnvironment env, InterfaceDeclaration control) {
        String pkg = control.getPackage().getQualifiedName();
        String bean = control.getSimpleName() + "Bean";
        try {
            PrintWriter out = env.getFiler().createSourceFile(pkg.length() == 0 ? bean : pkg + "." + bean);
            if (pkg.length() > 0) {
                out.println("package " + pkg + ";");
                out.println();
            }
            out.println("/** Control bean generated for " + control.getQualifiedName() + ". */");
            // The written bean holds only the interface name constant. The Beehive generator
            // instead emits a full bean class with constructors and a proxy method for each
            // operation of the control interface.
            out.println("public class " + bean + " extends org.apache.beehive.controls.runtime.bean.ControlBean {");
            out.println("    public static final String CONTROL_INTERFACE = \"" + control.getQualifiedName() + "\";");
            out.println("}");
            out.close();
        } catch (IOException e) {
            env.getMessager().printError(control.getPosition(), "Can't generate " + bean + ": " + e.getMessage());
        }
    }
}
