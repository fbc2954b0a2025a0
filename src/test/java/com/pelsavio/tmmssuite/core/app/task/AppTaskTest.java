/*
 * Checks AppTask's life cycle and GuardedComponent's start guard by storing record commands in
 * their data maps. Each record command appends its name to calls when executed, so the assertions
 * read the order in which actions ran; AppTask actions run on the main looper, which the tests
 * drain with idle.
 */
package com.pelsavio.tmmssuite.core.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelsavio.tmmssuite.core.app.AppState;
import com.pelsavio.tmmssuite.core.app.TaskState;
import com.pelsavio.tmmssuite.core.base.BaseCommand;
import com.pelsavio.tmmssuite.core.base.DataKey;
import com.pelsavio.tmmssuite.core.base.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTaskTest {

    private final List<String> calls = new ArrayList<>();

    /** A command that records its name, sets the pairs given and answers result. */
    private BaseCommand record(String name, boolean result, Object... pairs) {
        // Only execute is overridden, so run keeps its default true; pairs alternate key and
        // value, and set writes them into the map the command was bound to, which is how a step
        // changes the task's state.
        return new BaseCommand() {
            @Override
            public boolean execute() {
                calls.add(name);
                for (int i = 0; i < pairs.length; i += 2) {
                    set((DataKey) pairs[i], pairs[i + 1]);
                }
                return result;
            }
        };
    }

    private static void idle() {
        // Drains the main looper's queue, since the tasks' actions are posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsReadyStepAndDoneOnTheLooper() {
        AppTask task = new AppTask() { };
        task.data.set(AppTask.readyActionKey, record("ready", true));
        task.data.set(AppTask.stepActionKey, record("step", true));
        task.data.set(AppTask.doneActionKey, record("done", true));
        task.start();
        assertEquals(TaskState.Running, task.getState());
        assertSame(Looper.getMainLooper(), task.data.get(AppTask.looperKey));
        // Nothing runs during start itself; ready waits for the looper.
        assertTrue(calls.isEmpty());
        idle();
        task.postMessage(1);
        task.postMessage(2);
        idle();
        // The two posted messages, 1 then 2, lead to step and then done.
        assertEquals(List.of("ready", "step", "done"), calls);
        assertEquals(TaskState.Done, task.getState());
    }

    @Test
    public void aConflictEndsTheStartInError() {
        AppTask task = new AppTask() { };
        task.data.set(AppTask.conflictActionKey, record("conflict", false));
        task.data.set(AppTask.errorActionKey, record("error", true));
        task.start();
        idle();
        assertEquals(List.of("conflict", "error"), calls);
        assertEquals(TaskState.Error, task.getState());
        // A conflict action answering false makes the task run the error action and record
        // ErrorConflict.
        assertEquals("ErrorConflict", task.getErrorMessage());
    }

    @Test
    public void aStepThatSetsErrorRunsTheErrorAction() {
        AppTask task = new AppTask() { };
        task.data.set(AppTask.stepActionKey, record("step", true, AppTask.stateKey, TaskState.Error,
                TaskBase.errorMessageKey, "disk full"));
        task.data.set(AppTask.errorActionKey, record("error", true));
        task.start();
        task.postMessage(1);
        idle();
        assertEquals(List.of("step", "error"), calls);
        // The step sets stateKey and errorMessageKey on the shared map, and its own message is
        // kept.
        assertEquals("disk full", task.getErrorMessage());
    }

    @Test
    public void aCancelBeforeReadySkipsItAndDropsLaterMessages() {
        AppTask task = new AppTask() { };
        task.data.set(AppTask.readyActionKey, record("ready", true));
        task.data.set(AppTask.stepActionKey, record("step", true));
        task.data.set(AppTask.cancelActionKey, record("cancel", true));
        task.start();
        task.cancel();
        // Cancelled before the looper runs, so ready never executes and message 1, posted
        // afterwards, is dropped.
        assertEquals(TaskState.Canceling, task.getState());
        idle();
        task.postMessage(1);
        idle();
        assertEquals(List.of("cancel"), calls);
        assertEquals(TaskState.Cancelled, task.getState());
    }

    private class Component extends GuardedComponent {
        DataMap setupMap;

        @Override
        protected void setup(DataMap dataMap) {
            setupMap = dataMap;
        }

        @Override
        protected boolean checkRuntime() {
            // Calls only run, so a record command, whose run is the default, passes here.
            BaseCommand check = getRuntimeCheck();
            check.setup(data);
            return check.run();
        }
    }

    @Test
    public void guardedComponentStartsOnlyFromStandbyAndOnceTheChecksPass() {
        Component component = new Component();
        assertFalse(component.tryStart());
        // Before reset, tryStart fails and the state stays Unknown.
        assertEquals(AppState.Unknown, component.getState());

        component.reset();
        // A new key of the same name reaches the stored command, since keys match by name.
        component.data.set(new DataKey("KeyCheckRuntime"), record("runtime", false));
        assertFalse(component.tryStart());
        assertEquals(AppState.Standby, component.getState());
        // A failed runtime check leaves the component in Standby without calling setup.
        assertEquals(null, component.setupMap);

        component.data.set(new DataKey("KeyCheckRuntime"), record("runtime", true));
        assertTrue(component.tryStart());
        assertEquals(AppState.Running, component.getState());
        assertSame(component.data, component.setupMap);
        assertTrue(component.tryStart());
        // The second tryStart on a running component answers true without running the check again,
        // so runtime appears twice: once false, once true.
        assertEquals(List.of("runtime", "runtime"), calls);

        Component blocked = new Component();
        blocked.reset();
        blocked.data.set(new DataKey("KeyCheckStart"), record("start", false));
        // A failing KeyCheckStart command also keeps it in Standby.
        assertFalse(blocked.tryStart());
        assertEquals(AppState.Standby, blocked.getState());
    }
}
