/*
 * Runs a task as a series of messages on an Android Handler, keeping its state, looper, handler
 * and stage commands in one DataMap. start() resets the state, checks for conflicts and picks a
 * looper. It then builds a handler backed by StepHandler and posts code 0, while cancel() posts
 * code 3. StepHandler sends codes 0 to 3 to onReady, onStep, onDone and onCancelled, each of which
 * runs the command stored under its own action key. State reads and writes lock the static
 * stateKey object, so every AppTask instance shares that one lock.
 */
package com.pelsavio.tmmssuite.core.app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsavio.tmmssuite.core.app.TaskMarker;
import com.pelsavio.tmmssuite.core.app.TaskState;
import com.pelsavio.tmmssuite.core.base.DataKey;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.AppLog;

import java.util.Hashtable;

/**
 * 应用级任务。
 * 
 */
public abstract class AppTask extends TaskBase implements TaskMarker {

        /**
         * 任务自身标识键。
         */
        public static final DataKey taskSelfKey = new DataKey("KeyTaskSelf");

        /**
         * 任务状态标识键。
         */
        public static final DataKey stateKey = new DataKey("KeyState");

        /**
         * 进度枢纽线程键。
         */
        public static final DataKey looperKey = new DataKey("KeyProgressLooper");

        /**
         * 进度枢纽键。
         */
        public static final DataKey handlerKey = new DataKey(
                        "KeyProgressHandler");

        /**
         * 冲突检查行为键。
         */
        public static final DataKey conflictActionKey = new DataKey(
                        "KeyCheckConflictAction");

        /**
         * 就绪行为键。
         */
        public static final DataKey readyActionKey = new DataKey(
                        "KeyTaskReadyAction");

        /**
         * 步进行为键。
         */
        public static final DataKey stepActionKey = new DataKey(
                        "KeyTaskStepAction");

        /**
         * 完成行为键。
         */
        public static final DataKey doneActionKey = new DataKey(
                        "KeyTaskDoneAction");

        /**
         * 取消行为键。
         */
        public static final DataKey cancelActionKey = new DataKey(
                        "KeyTaskCancelAction");

        /**
         * 错误行为键。
         */
        public static final DataKey errorActionKey = new DataKey(
                        "KeyTaskErrorAction");

        /**
         * 进度值。
         */
        public static final DataKey progressKey = new DataKey(
                        "KeyProgress", Float.valueOf(0.0f));

        /**
         * 构造函数。
         */
        public AppTask() {
                // A Hashtable backs the data map, and the task begins in Standby, the only state
                // from which start() goes on to run.
                data = new DataMap(new Hashtable());
                setState(TaskState.Standby);
        }

        /**
         * Handled for message code 0; runs whatever command was stored under readyActionKey.
         */
        protected void onReady() {
                runAction(readyActionKey);
        }

        /**
         * Handled for message code 1, which is only posted through postMessage(1).
         */
        protected void onStep() {
                runAction(stepActionKey);
        }

        /**
         * The state is set to Done before the done command runs, so that command already sees the
         * final state.
         */
        protected void onDone() {
                setState(TaskState.Done);

                runAction(doneActionKey);
        }

        /**
         * Once the state is Cancelled, StepHandler drops every later message for this task.
         */
        protected void onCancelled() {
                setState(TaskState.Cancelled);

                runAction(cancelActionKey);
        }

        /**
         * 消息直接送到这里
         */
        protected void onMessage(Message msg) {
        }

        /**
         * The text comes from errorMessageKey, which checkConflicts fills with "ErrorConflict" on
         * a failed conflict check.
         */
        protected void onError() {
                AppLog.error(getErrorMessage());
                runAction(errorActionKey);
        }

        public String getErrorMessage() {
                return (String) data.get(errorMessageKey);
        }

        public void start() {

                // Holding the lock across the check and the state change stops a concurrent
                // cancel() or start() from seeing a half-updated state.
                synchronized (stateKey) {

                        // This puts the state back to Standby first, so the test below only fails
                        // if the conflict command failed or check("KeyCheckRun") is false.
                        checkConflicts();

                        if (getState() == TaskState.Standby
                                        && check("KeyCheckRun")) {

                                // Looper choice: a looper already stored under looperKey wins,
                                // then the calling thread's looper, then the main looper; the
                                // result is saved for later calls.
                                Looper looper = (Looper) data
                                                .get(looperKey);
                                if (looper == null) {
                                        looper = Looper.myLooper();
                                        if (looper == null) {
                                                looper = Looper.getMainLooper();
                                        }

                                        data.set(looperKey, looper);
                                }

                                // The handler must exist before postMessage, which reads it from
                                // the map.
                                createHandler();
                                // Stored so that commands working from the data map can reach this
                                // task.
                                data.set(taskSelfKey, this);
                                setState(TaskState.Running);

                                // Code 0 makes StepHandler call onReady on the looper's thread.
                                postMessage(0);
                        } else if (getState() == TaskState.Error) {
                                // Reached when checkConflicts set Error, so the error command runs
                                // at once instead of through the handler.
                                AppLog.error("doPrepare failed.");
                                onError();
                        }
                }
        }

        public void cancel() {
                synchronized (stateKey) {
                        // Only a running task can be cancelled. The Canceling state makes a
                        // still-queued code 0 skip onReady, and code 3 then calls onCancelled.
                        if (getState() == TaskState.Running) {
                                setState(TaskState.Canceling);

                                postMessage(3);
                        }
                }
        }

        protected void createHandler() {
                Looper looper = (Looper) data.get(looperKey);
                // StepHandler is the callback, so every message posted here is handled on the
                // chosen looper's thread.
                Handler handler = new Handler(looper, new StepHandler(this));
                data.set(handlerKey, handler);
        }

        /**
         * Requires start() to have created the handler; before that the handler lookup returns
         * null.
         */
        public void postMessage(int code) {
                Handler handler = (Handler) data.get(handlerKey);
                Message msg = handler.obtainMessage(code);
                handler.sendMessage(msg);
        }

        public TaskState getState() {
                synchronized (stateKey) {
                        return (TaskState) data.get(stateKey);
                }
        }

        protected void setState(TaskState state) {
                synchronized (stateKey) {
                        data.set(stateKey, state);
                }
        }

        /**
         * Writes the map directly rather than through setState, since start() already holds the
         * stateKey lock.
         */
        protected void checkConflicts() {
                data.set(stateKey, TaskState.Standby);
                if (!runAction(conflictActionKey)) {
                        data.set(stateKey, TaskState.Error);
                        data.set(errorMessageKey,
                                        "ErrorConflict");
                }
        }
}
