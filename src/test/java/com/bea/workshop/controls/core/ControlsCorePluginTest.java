/*
 * Stops and restarts the plug-in's bundle and checks what start registers and stop undoes: the
 * prime job that fills ControlManager's model map for projects with the controls facet,
 * ControlsCache as a JavaCore element-changed listener, and the assembly source listener among
 * JavaCore's pre-resource-change listeners. As none of this is public, models reads
 * ControlManager's private static _models map by reflection, while cacheJavaListeners and
 * assemblyListenerMasks scan JDT's internal DeltaProcessingState arrays. The job listener is added
 * before bundle.start so the prime job's completion cannot be missed.
 */
package com.bea.workshop.controls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.controls.core.discovery.ControlsCache;
import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.publish.GeneratedResourceChangeListenerForAssemblySrcDir;
import com.bea.workshop.controls.core.test.EclipseRunner;
import com.bea.workshop.controls.core.test.TestProjects;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.internal.core.DeltaProcessingState;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * J1: the plug-in's start and stop, as OSGi drives them.
 */
@RunWith(EclipseRunner.class)
public class ControlsCorePluginTest {

    @Test
    public void startPrimesModelsListensAndStopStopsTheCache() throws Exception {
        // A running plug-in must have the cache registered exactly once before the test changes
        // anything.
        assertEquals(1, cacheJavaListeners());
        IProject primed = TestProjects.createJavaProject("PrimedProject").getProject();
        TestProjects.installFacet(primed, "workshop.beehive.controls", "1.0.1");
        IProject later = TestProjects.createJavaProject("LaterProject").getProject();
        TestProjects.installFacet(later, "workshop.beehive.controls", "1.0.1");
        // LaterProject is closed before the restart, so priming must leave it out.
        later.close(null);
        TestProjects.waitForJobs();

        Bundle bundle = ControlsCorePlugin.getDefault().getBundle();
        bundle.stop();
        // Clearing the map after stop means any entry found later was put there by the next start.
        models().clear();

        CompletableFuture<IStatus> primeResult = new CompletableFuture<IStatus>();
        // The prime job is recognised by its name, read from the same message bundle the plug-in
        // uses.
        String primeJobName = ControlsCoreMessages.getString("ControlManager.prime.job.name");
        JobChangeAdapter listener = new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                if (event.getJob().getName().equals(primeJobName)) {
                    primeResult.complete(event.getResult());
                }
            }
        };
        Job.getJobManager().addJobChangeListener(listener);
        try {
            bundle.start();
            // Waits up to 60 seconds for the prime job to finish and requires an OK result.
            assertEquals(IStatus.OK, primeResult.get(60, TimeUnit.SECONDS).getSeverity());
        } finally {
            Job.getJobManager().removeJobChangeListener(listener);
        }
        assertTrue(models().containsKey(primed));
        // Exactly one assembly listener, registered for POST_CHANGE and PRE_BUILD together as one
        // bitwise OR mask.
        assertEquals(Arrays.asList(IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_BUILD), assemblyListenerMasks());
        assertFalse(models().containsKey(later));

        // Opening the closed project adds its model right away, with no wait for jobs.
        later.open(null);
        assertTrue(models().containsKey(later));

        // The listener registered with JavaCore marks what lands in the assembly source folder.
        IFolder assemblySrc = primed.getFolder("build/assembly/.src");
        IFile generated = assemblySrc.getFile("Generated.java");
        generated.create(new ByteArrayInputStream("class Generated {}".getBytes()), true, null);
        // The check follows create with no wait, so the listener must mark the file during the
        // workspace operation itself.
        assertTrue(generated.isDerived());

        TestProjects.waitForJobs();
        // stop must remove both listeners, and the second start must add each back exactly once
        // rather than duplicating them.
        bundle.stop();
        assertEquals(0, cacheJavaListeners());
        assertEquals(Collections.emptyList(), assemblyListenerMasks());
        bundle.start();
        assertEquals(1, cacheJavaListeners());
        assertEquals(1, assemblyListenerMasks().size());
        assertNotNull(ControlsCorePlugin.getDefault());

        // After the restart, a control added to the primed project's sources reaches its model.
        TestProjects.waitForJobs();
        primed.getFile("src/Tap.java").create(new ByteArrayInputStream(
            "@org.apache.beehive.controls.api.bean.ControlInterface public interface Tap { }".getBytes()), true, null);
        TestProjects.waitForJobs();
        assertNotNull(ControlManager.getControlModel(primed).getControl("Tap"));
    }

    @SuppressWarnings("unchecked")
    private static Map<IProject, ?> models() throws Exception {
        // The field is static, so get is called with null.
        Field field = ControlManager.class.getDeclaredField("_models");
        field.setAccessible(true);
        return (Map<IProject, ?>) field.get(null);
    }

    /** How often ControlsCache is among JavaCore's element-changed listeners. */
    private static int cacheJavaListeners() {
        DeltaProcessingState state = JavaModelManager.getDeltaState();
        int count = 0;
        // The loop stops at the count field rather than the array length.
        for (int i = 0; i < state.elementChangedListenerCount; i++) {
            // Compares by identity with the cache singleton, so a duplicate registration counts
            // twice.
            if (state.elementChangedListeners[i] == ControlsCache.getDefault()) {
                count++;
            }
        }
        return count;
    }

    /** The event masks of the assembly source listeners registered with JavaCore. */
    private static List<Integer> assemblyListenerMasks() {
        DeltaProcessingState state = JavaModelManager.getDeltaState();
        List<Integer> masks = new ArrayList<Integer>();
        for (int i = 0; i < state.preResourceChangeListenerCount; i++) {
            if (state.preResourceChangeListeners[i] instanceof GeneratedResourceChangeListenerForAssemblySrcDir) {
                // The mask array runs parallel to the listener array, so index i gives the mask of
                // listener i.
                masks.add(state.preResourceChangeEventMasks[i]);
            }
        }
        return masks;
    }
}
