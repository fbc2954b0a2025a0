package com.pelsavio.tmmssuite.core.app;

/**
 * Unknown is the default of GuardedComponent's state key; reset() moves it to Standby.
 */
public enum AppState {
	/**
	 * 未初始化。
	 */
	Unknown,

	/**
	 * 初始化完成，可以开始。
	 */
	Standby,

	/**
	 * 初始化完成，正在开始。
	 */
	Starting,

	/**
	 * 正在运行。
	 */
	Running,

	/**
	 * 正在退出。
	 */
	Stopping
}
