/*
 * A no-op command: run and execute pass and finish does nothing, so subclasses override only the
 * steps they need.
 */
package com.pelsavio.tmmssuite.core.base;

/**
 * A unit of work over a DataMap. setup binds the command to the caller's map itself, so what the
 * command sets there is read back by the caller. Callers run it as setup, run, execute.
 */
public class BaseCommand {

	private DataMap dataMap;

	public void setup(DataMap dataMap) {
		this.dataMap = dataMap;
	}

	public void init(DataMap dataMap) {
		setup(dataMap);
	}

	public boolean run() {
		return true;
	}

	public boolean execute() {
		return true;
	}

	public void finish() {
	}

	public DataMap getDataMap() {
		return dataMap;
	}

	/**
	 * get and set work on the map that setup bound; called before setup, dataMap is null and they
	 * throw NullPointerException.
	 */
	public Object get(DataKey key) {
		return dataMap.get(key);
	}

	public void set(DataKey key, Object value) {
		dataMap.set(key, value);
	}
}
