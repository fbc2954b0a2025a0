/*
 * Keeps a task's commands and values in one HashMap-backed DataMap and runs a stored command by
 * key against that same map.
 */
package com.pelsavio.tmmssuite.core.app.task;

import com.pelsavio.tmmssuite.core.base.BaseCommand;
import com.pelsavio.tmmssuite.core.base.DataKey;
import com.pelsavio.tmmssuite.core.base.DataMap;

import java.util.HashMap;

/**
 * Holds the task data and runs the commands stored in it by key.
 */
public abstract class TaskBase {

	public static final DataKey errorMessageKey = new DataKey("KeyErrorMessage");

	protected DataMap data = new DataMap(new HashMap());

	public boolean check(String keyName) {
		// A fresh key finds the stored command, since keys match by name.
		return runAction(new DataKey(keyName));
	}

	/**
	 * Runs the command stored under key on this task's data. With no command stored it passes.
	 */
	public boolean runAction(DataKey key) {
		BaseCommand command = (BaseCommand) data.get(key);
		if (command == null) {
			return true;
		}
		command.setup(data);
		// Short-circuits: execute is skipped when run fails, and a non-command value under the key
		// fails the cast above.
		return command.run() && command.execute();
	}
}
