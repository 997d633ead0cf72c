/*
 * Boots an OSGi framework once per JVM, installs the Eclipse plugins directory, the jars under
 * runtime.bundles, selected jars from /usr/share/java, a generated ant bundle and the bundles at
 * stub.bundle, plugin.classes and test.classes, then starts the plug-in. Each test class is loaded
 * again through the plug-in bundle and given to a BlockJUnit4ClassRunner, to which getDescription
 * and run delegate, so the tests run against the framework's classes. framework and plugin are
 * static and shared; start is synchronized and returns the cached plugin after the first call.
 * main reuses start for a manual launch, waits for the job manager to go idle and prints each
 * com.bea.workshop bundle's state.
 */
package com.bea.workshop.controls.core.test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Runs a test class inside the Equinox runtime: the served Eclipse bundles, the Maven Central
 * bundles in target/runtime, the stand-in bundle, this plug-in and the tests as its fragment,
 * with a fresh workspace per JVM. The class is loaded again through the plug-in bundle.
 */
public class EclipseRunner extends Runner {

    /**
     * Every jar here is installed except the framework's own org.eclipse.osgi jar.
     */
    private static final String PLUGINS = "/usr/lib/eclipse/plugins";
    /** Jars of /usr/share/java that the UI closure of the served host needs (README). */
    private static final String[] SHARED_JARS = { "atinject-jsr330-api-", "batik-", "commons-jxpath",
        "geronimo-annotation-1.3-spec", "icu4j-", "jna-", "xml-apis-ext-", "xz-" };

    /**
     * Set by the first start and kept for the rest of the JVM; the shutdown hook stops it.
     */
    private static Framework framework;
    private static Bundle plugin;

    private final Runner delegate;

    public EclipseRunner(Class<?> testClass) throws Exception {
        // The framework boots when JUnit builds the runner for the first test class; later classes
        // reuse it.
        delegate = new BlockJUnit4ClassRunner(start().loadClass(testClass.getName()));
    }

    public Description getDescription() {
        return delegate.getDescription();
    }

    public void run(RunNotifier notifier) {
        delegate.run(notifier);
    }

    /**
     * Starts the plug-in in its host as the tests do, with a workspace, and prints the state of
     * this project's bundles (README: start command).
     */
    public static void main(String[] args) {
        // Stays 1 unless everything below completes, so the exit code reports failure for any
        // throwable.
        int status = 1;
        try {
            start().start();
            // Lets the start-up jobs, the plug-in's prime job among them, end before the runtime stops.
            Object jobManager = plugin.loadClass("org.eclipse.core.runtime.jobs.Job").getMethod("getJobManager").invoke(null);
            while (!(Boolean) jobManager.getClass().getMethod("isIdle").invoke(jobManager)) {
                Thread.sleep(100);
            }
            for (Bundle bundle : framework.getBundleContext().getBundles()) {
                if (bundle.getSymbolicName().startsWith("com.bea.workshop")) {
                    // A state other than active or resolved is printed as its number.
                    System.out.println(bundle.getSymbolicName() + " " + (bundle.getState() == Bundle.ACTIVE ? "ACTIVE"
                    : bundle.getState() == Bundle.RESOLVED ? "RESOLVED" : "state " + bundle.getState()));
                }
            }
            status = 0;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            System.exit(status);
        }
    }

    private static synchronized Bundle start() throws Exception {
        // Later calls return the plug-in already started.
        if (plugin != null) {
            return plugin;
        }
        Path work = Path.of(System.getProperty("test.work"));
        if (Files.exists(work)) {
            try (Stream<Path> s = Files.walk(work)) {
                // Reverse order puts children before parents, so each directory is empty when
                // deleted and every JVM gets a new configuration and workspace; failed deletes are
                // ignored.
                s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Map<String, String> props = new HashMap<String, String>();
        props.put(Constants.FRAMEWORK_STORAGE, work.resolve("configuration").toString());
        props.put("osgi.instance.area", work.resolve("workspace").toUri().toString());
        // The framework class loader as bundle parent, together with boot delegation of org.junit
        // and org.hamcrest, lets tests inside the framework share JUnit's classes with the runner
        // outside, so annotations and assertion errors are the same types.
        props.put("osgi.parentClassloader", "fwk");
        props.put(Constants.FRAMEWORK_BOOTDELEGATION, "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*");
        props.put("eclipse.consoleLog", "true");
        // Takes the first FrameworkFactory that ServiceLoader finds; with none on the classpath
        // next throws NoSuchElementException.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(props);
        framework.start();
        BundleContext context = framework.getBundleContext();

        List<String> locations = new ArrayList<String>();
        for (File jar : list(new File(PLUGINS))) {
            if (!jar.getName().startsWith("org.eclipse.osgi_")) {
                locations.add(jar.toURI().toString());
            }
        }
        for (File jar : list(new File(System.getProperty("runtime.bundles")))) {
            locations.add(jar.toURI().toString());
        }
        for (File jar : list(new File("/usr/share/java"))) {
            for (String prefix : SHARED_JARS) {
                // A shared jar is taken only if its name starts with a listed prefix, it is not a
                // symbolic link and its manifest names a bundle.
                if (jar.getName().startsWith(prefix) && !Files.isSymbolicLink(jar.toPath()) && isBundle(jar)) {
                    locations.add(jar.toURI().toString());
                }
            }
        }
        // The reference: prefix installs directories in place without copying, so freshly built
        // classes are used as they are.
        locations.add("reference:" + antBundle(work).toURI());
        locations.add("reference:" + new File(System.getProperty("stub.bundle")).toURI());
        locations.add("reference:" + new File(System.getProperty("plugin.classes")).toURI());
        locations.add("reference:" + new File(System.getProperty("test.classes")).toURI());

        List<Bundle> bundles = new ArrayList<Bundle>();
        for (String location : locations) {
            // Everything is installed before anything starts, so the resolver sees all bundles
            // together.
            bundles.add(context.installBundle(location));
        }
        for (Bundle bundle : bundles) {
            String name = bundle.getSymbolicName();
            // Fragments cannot be started; they attach to their hosts.
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) != null) {
                continue;
            }
            // These three start eagerly; other bundles start only if they declare an activation
            // policy, and then lazily, on first class load.
            if (name.equals("org.apache.felix.scr") || name.equals("org.eclipse.equinox.common")
                    || name.equals("org.eclipse.core.runtime")) {
                bundle.start();
            } else if (bundle.getHeaders().get(Constants.BUNDLE_ACTIVATIONPOLICY) != null) {
                try {
                    bundle.start(Bundle.START_ACTIVATION_POLICY);
                } catch (Exception e) {
                    // A bundle that does not resolve here (e.g. one of the launchers) is left installed.
                }
            }
            if (name.equals("com.bea.workshop.controls.core")) {
                plugin = bundle;
            }
        }
        // Fails with the resolver's reason when the plug-in does not resolve.
        plugin.start(Bundle.START_ACTIVATION_POLICY);
        if (plugin.getState() != Bundle.STARTING && plugin.getState() != Bundle.ACTIVE) {
            // Neither STARTING nor ACTIVE after the lazy start, so it is started eagerly.
            plugin.start();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                framework.stop();
                // Waits up to 20 seconds for the framework to stop when the JVM exits.
                framework.waitForStop(20000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        return plugin;
    }

    private static List<File> list(File dir) {
        List<File> jars = new ArrayList<File>();
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".jar")) {
                jars.add(f);
            }
        }
        // Sorted by path, so the install order is the same on every run.
        jars.sort(Comparator.naturalOrder());
        return jars;
    }

    private static boolean isBundle(File jar) throws IOException {
        try (JarFile j = new JarFile(jar)) {
            // Jars without Bundle-SymbolicName are plain libraries and are skipped.
            return j.getManifest() != null
                && j.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME) != null;
        }
    }

    /** JDT APT requires org.apache.ant, which no package serves as a bundle: Debian's ant.jar wrapped. */
    private static File antBundle(Path work) throws IOException {
        Path dir = work.resolve("org.apache.ant");
        Files.createDirectories(dir.resolve("META-INF"));
        // The directory is written again on each start, since the work directory was wiped;
        // external: puts ant.jar from outside the bundle on its class path, and four ant packages
        // are exported.
        Files.writeString(dir.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\n"
            + "Bundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.ant\nBundle-Version: 1.10.13\n"
            + "Bundle-ClassPath: external:/usr/share/java/ant.jar\n"
            + "Export-Package: org.apache.tools.ant,org.apache.tools.ant.taskdefs,org.apache.tools.ant.types,"
            + "org.apache.tools.ant.util\n");
        return dir.toFile();
    }
}
