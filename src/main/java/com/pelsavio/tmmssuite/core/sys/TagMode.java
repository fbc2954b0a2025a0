/*
 * Lists the three tag forms, from the plainest to the most detailed.
 */
package com.pelsavio.tmmssuite.core.sys;

/**
 * How AppLog builds its tag: the app name alone, or with the calling class, or with the calling
 * class and method.
 */
public enum TagMode {
	AppName,
	AppNameWithClass,
	AppNameWithMethod
}
