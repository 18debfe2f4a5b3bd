/*
 * Runs PhoneStateTracker under Robolectric with a shadow TelephonyManager. Tests check that start2
 * keeps one shared instance and that registration happens asynchronously. Status reads "e106"
 * until a signal arrives, then follows the signal level until stopListening. A failed registration
 * leaves "e107".
 */
package com.startapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateTrackerTest {
    @Before
    public void resetInstance() {
        // Clears the singleton so each test starts from a fresh tracker rather than one left by an
        // earlier test.
        ReflectionHelpers.setStaticField(PhoneStateTracker.class, "instance", null);
    }

    /**
     * Builds a SignalStrength holding a single GSM cell, so the tracker's level depends only on
     * the given RSSI.
     */
    private static SignalStrength rssi(int rssi) {
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, and returns quietly on timeout, so the
     * following assertion reports any failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void startsOnceAndTracksSignalLevelUntilStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        PhoneStateTracker.start2(context);
        PhoneStateTracker tracker = PhoneStateTracker.getInstance();
        // A second start2 must reuse the existing instance rather than replace it.
        PhoneStateTracker.start2(context);
        assertSame(tracker, PhoneStateTracker.getInstance());
        // The listener is registered off the calling thread, so wait for it before pushing signal
        // changes.
        await(() -> shadowOf(telephony).getListener() != null);
        assertEquals("e106", tracker.getStatus());

        // With the listener in place, setting the signal strength updates the status at once: -80
        // maps to "4" and -100 to "2".
        shadowOf(telephony).setSignalStrength(rssi(-80));
        assertEquals("4", tracker.getStatus());
        shadowOf(telephony).setSignalStrength(rssi(-100));
        assertEquals("2", tracker.getStatus());
        // After unregistering, later readings are ignored and the last level, "2", is kept.
        tracker.stopListening(context);
        shadowOf(telephony).setSignalStrength(rssi(-80));
        assertEquals("2", tracker.getStatus());
    }

    @Test
    public void failedRegistrationSetsE107() throws Exception {
        // A wrapper with no base context makes the telephony registration fail.
        PhoneStateTracker.start2(new ContextWrapper(null));
        await(() -> !"e106".equals(PhoneStateTracker.getInstance().getStatus()));
        assertEquals("e107", PhoneStateTracker.getInstance().getStatus());
    }
}
