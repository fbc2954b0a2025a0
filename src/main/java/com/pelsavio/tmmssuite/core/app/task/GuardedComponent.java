/*
 * Puts a start gate on an application component, with its state kept in the data map under
 * keyState. reset() moves the state to Standby. tryStart() then goes Standby → Starting → Running
 * when both check("KeyCheckStart") and checkRuntime() pass, or back to Standby when checkRuntime()
 * fails. getRuntimeCheck() lazily builds a RuntimeCheckAction, which calls setup with its data map
 * once the runtime check passes.
 */
package com.pelsavio.tmmssuite.core.app.task;

import com.pelsavio.tmmssuite.core.app.AppComponent;
import com.pelsavio.tmmssuite.core.app.AppState;
import com.pelsavio.tmmssuite.core.base.BaseCommand;
import com.pelsavio.tmmssuite.core.base.DataKey;
import com.pelsavio.tmmssuite.core.base.DataMap;

/**
 * 带启动前检查功能的应用级组件。
 * 
 */
public abstract class GuardedComponent extends TaskBase implements AppComponent {

        /**
         * Defaults to Unknown, so tryStart() does nothing until reset() has run.
         */
        protected DataKey keyState = new DataKey("KeyState",
                        AppState.Unknown);

        public void reset() {
                data.set(keyState, AppState.Standby);
        }

        protected abstract void setup(DataMap dataMap);

        protected abstract boolean checkRuntime();

        public boolean tryStart() {

                if (getState() == AppState.Standby
                                && check("KeyCheckStart")) {

                        data.set(keyState, AppState.Starting);
                        if (checkRuntime()) {
                                data.set(keyState, AppState.Running);
                                return true;
                        } else {
                                data.set(keyState, AppState.Standby);
                        }
                }

                // A repeated call on a component that is already running still returns true,
                // without checking again.
                return getState() == AppState.Running;
        }

        public AppState getState() {
                return (AppState) data.get(keyState);
        }

        private BaseCommand runtimeCheck;

        /**
         * Built on first use and then reused, so every caller gets the same command.
         */
        protected BaseCommand getRuntimeCheck() {

                if (runtimeCheck == null) {
                        runtimeCheck = new RuntimeCheckAction(this);
                }

                return runtimeCheck;
        }
}
