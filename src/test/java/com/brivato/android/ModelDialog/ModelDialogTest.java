/*
 * Tests ModelDialog's hand-off between the caller and a worker that runs a RunFunction. SynCall
 * returns to the caller once the worker reaches SynViewCall, with that view step already run. Each
 * SynQuitUILoop lets the worker go on to its next view call or to its end. SynIsInViewLoop reads 1
 * while the worker waits and 0 once it has finished.
 */
package com.brivato.android.ModelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ModelDialogTest {

    /** The worker hands the caller back at each SynViewCall and goes on only after SynQuitUILoop. */
    @Test
    public void workerWaitsInTheViewCallUntilTheLoopQuits() throws Exception {
        // Synchronized because the worker adds steps while the test reads them.
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final RunFunction viewStep = new RunFunction() {
            @Override
            public void execute(Object param) {
                steps.add("view " + param);
            }
        };
        ModelDialog.SynCall(new RunFunction() {
            @Override
            public void execute(Object param) {
                steps.add("before " + param);
                ModelDialog.SynViewCall(viewStep, "dialog");
                steps.add("after");
                ModelDialog.SynViewCall(viewStep, "second");
                steps.add("end");
            }
        }, "load");
        assertEquals(1, ModelDialog.SynIsInViewLoop());
        // After 100 ms the list still has two entries, so the worker really waits inside the view
        // call.
        Thread.sleep(100);
        assertEquals(List.of("before load", "view dialog"), steps);

        // The first quit lets the worker add "after" and run the second view step before control
        // comes back.
        ModelDialog.SynQuitUILoop();
        assertEquals(List.of("before load", "view dialog", "after", "view second"), steps);
        ModelDialog.SynQuitUILoop();
        assertEquals(List.of("before load", "view dialog", "after", "view second", "end"), steps);
        assertEquals(0, ModelDialog.SynIsInViewLoop());
    }

    /** Without a view call the caller waits for the whole function. */
    @Test
    public void callWithoutViewCallReturnsWhenTheWorkerEnds() {
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        ModelDialog.SynCall(new RunFunction() {
            @Override
            public void execute(Object param) {
                steps.add("done");
            }
        }, null);
        // With no view call, SynCall returns only after the whole function has run.
        assertEquals(List.of("done"), steps);
        assertEquals(0, ModelDialog.SynIsInViewLoop());
    }
}
