package com.pelsavio.tmmssuite.core.app;

/**
 * 控制状态。
 * 
 */
public enum TaskState {

	/**
	 * 准备开始会撤销状态。
	 */
	Standby,

	/**
	 * 正在运行状态。
	 */
	Running,

	/**
	 * 正在取消状态。
	 */
	Canceling,

	/**
	 * 取消后的状态。
	 */
	Cancelled,

	/**
	 * 正常完成状态。
	 */
	Done,

	/**
	 * 错误结束状态。
	 */
	Error
}
