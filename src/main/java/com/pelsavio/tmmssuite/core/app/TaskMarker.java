package com.pelsavio.tmmssuite.core.app;

/**
 * Marker interface implemented by tasks.
 * 
 */
public interface TaskMarker {

}
