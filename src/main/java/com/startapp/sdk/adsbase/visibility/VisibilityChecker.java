/*
 * Decides whether a view counts as visible by comparing its on-screen area with a required
 * percentage of its full area.
 */
package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

final class VisibilityChecker {
    /**
     * True when the view is shown and at least requiredVisibility percent of its area is on screen.
     */
    static boolean isVisible(View view, int requiredVisibility) {
        Rect rect = new Rect();
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Cross-multiplying avoids division and the long math avoids overflow; a 100x200 view
        // showing 100x100 gives 1,000,000 on both sides, so 50 passes and 51 fails.
        return 100L * rect.width() * rect.height() >= (long) requiredVisibility * view.getWidth() * view.getHeight();
    }
}
