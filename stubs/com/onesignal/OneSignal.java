/*
 * Stand-in for the OneSignal push service (its served versions don't resolve here): this install's
 * player id, made once at random, handed to the handler on the main thread; no push token.
 */
package com.onesignal;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String playerId = UUID.randomUUID().toString();

    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(playerId, null);
            }
        });
    }
}
