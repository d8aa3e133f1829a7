package com.listat.stealthtalk.translator;

/**
 * Turns an object, such as a view, into a readable name for gesture tracking.
 */
public interface eTranslator {
    String Translate(Object obj);
}
