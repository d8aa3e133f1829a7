/*
 * Reports foreground and background changes to the owning application: a resumed activity reports
 * false and a paused one reports true. All other callbacks do nothing, and a null owner turns both
 * calls into no-ops.
 */
package com.im.stealthtalk

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * ActivityLifecycleCallbacks
 * Implementation of Application.ActivityLifecycleCallbacks
 */
class eActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks{
    private val owner: eApplication?

    constructor(_owner: eApplication?){
        owner = _owner
    }

    override fun onActivityCreated(_activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(_activity: Activity) {
        owner?.OnApplicationBackgroundMode(false)
    }

    /**
     * When the app moves between activities, the old activity pauses before the new one resumes,
     * so the owner briefly sees true and then false.
     */
    override fun onActivityPaused(_activity: Activity) {
        owner?.OnApplicationBackgroundMode(true)
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityDestroyed(_activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
