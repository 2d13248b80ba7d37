/*
 * filling is static, so setFilling(false) makes both loaders return null for all later callers;
 * any dismissal of the dialog passes the rewarded flag to OnClosed.
 */
package adnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad networks, a service that is not rebuilt here. Every load is filled at
 * once unless a test turns filling off. A full-screen ad is a plain dialog with the word "Ad" and a
 * Close button; a native ad is a plain view with the word "Ad".
 */
public final class StandInAds {
    private static boolean filling = true;

    private StandInAds() {
    }

    /** For tests only: with filling off, every load fails. */
    public static void setFilling(boolean on) {
        filling = on;
    }

    public interface OnClosed {
        /** rewardEarned: the ad was a rewarded one. */
        void onClosed(boolean rewardEarned);
    }

    /** A full-screen ad, or null when no ad fills the request. */
    public static FullScreenAd loadFullScreen(boolean rewarded) {
        return filling ? new FullScreenAd(rewarded) : null;
    }

    /** A native ad's view, or null when no ad fills the request. */
    public static View loadNative(Context context) {
        if (!filling) return null;
        TextView view = new TextView(context);
        view.setText("Ad");
        return view;
    }

    public static final class FullScreenAd {
        private final boolean rewarded;

        private FullScreenAd(boolean rewarded) {
            this.rewarded = rewarded;
        }

        public void show(Activity activity, OnClosed onClosed) {
            new AlertDialog.Builder(activity)
                    .setMessage("Ad")
                    .setPositiveButton("Close", null)
                    .setOnDismissListener(dialog -> onClosed.onClosed(rewarded))
                    .show();
        }
    }
}
