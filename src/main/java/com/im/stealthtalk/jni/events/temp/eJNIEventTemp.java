/*
 * Holds one public int, initialised to zero; the package-private constructor passes 1 to
 * eJNIEvent.
 */
package com.im.stealthtalk.jni.events.temp;

import com.im.stealthtalk.jni.events.eJNIEvent;

public class eJNIEventTemp extends eJNIEvent
{
    public int avgCapturePacketPeriod = 0;

    eJNIEventTemp()
    {
        super(1);
    }
}
