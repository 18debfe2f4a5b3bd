/*
 * Lays out a view partly clipped by a small window and drives the main looper in 100 ms steps. The
 * tests check that polling reports visibility until the listener returns false or the poller is
 * stopped. They also check that VisibilityChecker accepts exactly the on-screen share.
 */
package com.startapp.sdk.adsbase.visibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewVisibilityPollerTest {
    private View view;

    @Before
    public void layOut() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout frame = new FrameLayout(activity);
        view = new View(activity);
        frame.addView(view, 100, 200); // half on screen
        // The 100x100 content clips the 200-tall child, so 100x100 of its 100x200 area is on
        // screen.
        activity.setContentView(frame, new FrameLayout.LayoutParams(100, 100));
        idle100ms();
    }

    private static void idle100ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void pollsEvery100msWhileListenerReturnsTrueUntilStopped() {
        List<Boolean> updates = new ArrayList<>();
        // The listener records each update and asks to continue only while the view is visible.
        new ViewVisibilityPoller(view, 50, isVisible -> updates.add(isVisible) && isVisible);
        idle100ms();
        assertEquals(List.of(true), updates);
        // Once the view is hidden the poller reports false, and the listener then returns false.
        // The second idle therefore adds no entry.
        view.setVisibility(View.INVISIBLE);
        idle100ms();
        idle100ms();
        assertEquals(List.of(true, false), updates);

        // Stopping before the first tick means no update is ever delivered.
        new ViewVisibilityPoller(view, 50, updates::add).stop();
        idle100ms();
        assertEquals(2, updates.size());
    }

    @Test
    public void checkerNeedsTheRequiredShareOnScreen() {
        assertFalse(VisibilityChecker.isVisible(null, 0));
        // Exactly half is on screen, so 50 percent passes and 51 fails.
        assertTrue(VisibilityChecker.isVisible(view, 50));
        assertFalse(VisibilityChecker.isVisible(view, 51));
    }
}
