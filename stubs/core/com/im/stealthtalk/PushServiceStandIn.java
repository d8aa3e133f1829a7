// Stand-in for the push service (Firebase Cloud Messaging's token, which needs Google Play services and its servers):
// a Robolectric shadow of FirebaseMessaging.getToken.
package com.im.stealthtalk;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/** Hands out one token per installation of the app, as the push service does. */
@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class PushServiceStandIn {
    private static final String token = UUID.randomUUID().toString();

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /** A test's own call: the token this installation was given. */
    public static String Token() {
        return token;
    }
}
