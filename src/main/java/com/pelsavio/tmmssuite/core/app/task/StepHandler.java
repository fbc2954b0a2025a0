/*
 * Callback that turns AppTask message codes into lifecycle calls: 0 → onReady, 1 → onStep, 2 →
 * onDone, 3 → onCancelled, and any other code → onMessage.
 */
package com.pelsavio.tmmssuite.core.app.task;

import android.os.Handler;
import android.os.Message;

import com.pelsavio.tmmssuite.core.app.TaskState;
import com.pelsavio.tmmssuite.core.sys.AppLog;

class StepHandler implements Handler.Callback {

    final AppTask task;

    StepHandler(AppTask task) {
        this.task = task;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // A cancelled task ignores queued messages; returning true marks each one as consumed.
        if (task.getState() == TaskState.Cancelled) {
            return true;
        }

        if (!task.check("KeyCheckStep")) {
            return true;
        }

        // Locks the task's data map, so calls that also lock it cannot interleave with a step.
        synchronized (task.data) {

            switch (msg.what) {

            case 0:
                // When cancel() ran before code 0 was handled, onReady is skipped and only the
                // queued code 3 takes effect.
                if (task.getState() != TaskState.Canceling) {
                    task.onReady();
                }
                break;
            case 1:
                task.onStep();
                break;
            case 2:
                task.onDone();
                break;
            case 3:
                task.onCancelled();
                break;
            default:
                task.onMessage(msg);
                break;
            }

            // Any handler that left the state at Error is followed by onError within the same
            // message.
            if (task.getState() == TaskState.Error) {
                AppLog.info("Error occurred while handle message : " + msg.what);
                task.onError();
            }
        }

        return true;
    }
}
