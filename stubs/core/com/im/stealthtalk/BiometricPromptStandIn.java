/*
 * Stand-in for the device's biometric prompt: a Robolectric shadow of the framework BiometricPrompt that, unlike
 * Robolectric's own, keeps the crypto object the app hands in, so that a recognised finger unlocks the app's cipher as
 * the device does. A test plays the finger: Succeed().
 */
package com.im.stealthtalk;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(BiometricPrompt.class)
public class BiometricPromptStandIn {
    private static BiometricPrompt.CryptoObject crypto;
    private static Executor executor;
    private static BiometricPrompt.AuthenticationCallback callback;

    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        synchronized (BiometricPromptStandIn.class) {
            BiometricPromptStandIn.crypto = crypto;
            BiometricPromptStandIn.executor = executor;
            BiometricPromptStandIn.callback = callback;
        }
    }

    /** A test's own call: whether a prompt waits for a finger. */
    public static synchronized boolean Shown() {
        return callback != null;
    }

    /** A test's own call: the finger is recognised; the prompt hands back the app's crypto object. */
    public static void Succeed() {
        BiometricPrompt.AuthenticationCallback shown = Take();
        BiometricPrompt.CryptoObject object = crypto;
        executor.execute(() -> shown.onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(object, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
    }

    private static synchronized BiometricPrompt.AuthenticationCallback Take() {
        BiometricPrompt.AuthenticationCallback shown = callback;
        callback = null;
        return shown;
    }
}
