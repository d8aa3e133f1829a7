/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.im.stealthtalk.api.controls.media_control;

public final class eMediaControl$$ExternalSyntheticApiModelOutline0 {}
