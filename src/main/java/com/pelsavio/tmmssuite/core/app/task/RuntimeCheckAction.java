/*
 * Command that calls its owner's setup with the command's own data map only when
 * owner.check("KeyCheckRuntime") passes, and returns whether it did.
 */
package com.pelsavio.tmmssuite.core.app.task;

import com.pelsavio.tmmssuite.core.base.BaseCommand;

class RuntimeCheckAction extends BaseCommand {

        final GuardedComponent owner;

        RuntimeCheckAction(GuardedComponent guardedComponent) {
                this.owner = guardedComponent;
        }

        @Override
        public boolean run() {

                boolean result = false;
                if (owner.check("KeyCheckRuntime")) {
                        owner.setup(getDataMap());
                        result = true;
                }

                return result;
        }
}
