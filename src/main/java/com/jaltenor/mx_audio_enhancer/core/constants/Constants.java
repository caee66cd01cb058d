/*
 * Holds shared strings: the app package name and two action names built by adding suffixes to it.
 */
package com.jaltenor.mx_audio_enhancer.core.constants;

/**
 * Some useful application constants
 * 
 */
public interface Constants {
	String PACKAGE = "com.jaltenor.mx_audio_enhancer";

    String BOOM_UPDATE = PACKAGE + ".action.update";

    String BOOM_RESTART_SERVICE = PACKAGE + ".action.restart";
}
