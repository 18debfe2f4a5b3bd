/*
 * Polls a view's visibility on the main looper and passes each result to a listener until the
 * listener returns false or stop is called.
 */
package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewVisibilityPoller {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so polling never keeps the view alive; once the view is collected, get() yields null
     * for the checker.
     */
    private final WeakReference<View> viewRef;
    private final int requiredVisibility;
    
    public interface VisibilityListener {
        boolean onUpdate(boolean isVisible);
    }
    
    public ViewVisibilityPoller(View view, int requiredVisibility, VisibilityListener listener) {
        viewRef = new WeakReference<>(view);
        this.requiredVisibility = requiredVisibility;
        // Checks the view every 100 ms for as long as the listener returns true.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (listener.onUpdate(VisibilityChecker.isVisible(viewRef.get(), requiredVisibility))) {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }
    
    public final void stop() {
        // A null token clears every pending post on this private handler, which holds only the
        // polling runnable.
        handler.removeCallbacksAndMessages(null);
    }
}
