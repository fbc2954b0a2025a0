package com.pelsavio.tmmssuite.core.app;

/**
 * Marker interface implemented by application components.
 */
public interface AppComponent {

}
