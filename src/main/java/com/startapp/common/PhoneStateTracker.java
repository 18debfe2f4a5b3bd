/*
 * Keeps the latest cellular signal level as a string, fed by a PhoneStateListener registered on a
 * dedicated thread that runs its own Looper. start2 creates the single instance once and starts
 * that thread, the listener callback writes status, and getStatus reads it from any thread, so the
 * fields are volatile. stopListening unregisters the same listener by passing LISTEN_NONE.
 */
package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Tracks the phone state through a PhoneStateListener running on its own looper thread.
 */
public final class PhoneStateTracker {
    private static volatile PhoneStateTracker instance;
    private volatile PhoneStateListener listener = null;
    /**
     * Holds a fixed code until the first callback replaces it with a level, or with a different
     * code if registration throws.
     */
    volatile String status = "e106";

    /**
     * Does nothing until registration has set listener; the looper thread keeps running either
     * way.
     */
    public final void stopListening(final Context context) {
        if (listener != null) {
            listen(context, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Listens for the given events
     */
    private void listen(final Context context, final int event) {
        ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, event);
    }

    public static synchronized void start2(final Context context) {
        if (instance == null) {
            instance = new PhoneStateTracker();
            new Thread(new Runnable() {
                
                @Override
                public final void run() {

                    // Callbacks need a Looper on the registering thread; loop() then blocks this
                    // thread indefinitely.
                    Looper.prepare();
                    try {
                        getInstance().registerListener(context);
                    } catch (Throwable t) {
                        // instance is already assigned before the thread starts, so getInstance is
                        // not null here.
                        getInstance().status = "e107";
                    }
                    Looper.loop();
                
                }
            }).start();
        }
    }

    /**
     * Creates the listener and registers it for signal strength changes
     */
    private void registerListener(final Context context) {
        listener = new PhoneStateListener() {
            @Override
            public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
                // getLevel returns a level from 0 to 4, so a level of 3 is stored as "3".
                status = String.valueOf(signalStrength.getLevel());
            }
        };
        listen(context, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Get instance
     */
    public static PhoneStateTracker getInstance() {
        return instance;
    }

    public final String getStatus() {
        return status;
    }


}
