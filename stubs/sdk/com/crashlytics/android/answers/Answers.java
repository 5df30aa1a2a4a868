// Stand-in for Answers (Fabric analytics), which can't be had here: events only go to the log.
package com.crashlytics.android.answers;

import android.util.Log;
import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    public static final String TAG = "Answers";
    private static Answers fallback;

    /** The Answers given to Fabric.with, else one made here. */
    public static synchronized Answers getInstance() {
        Answers kit = Fabric.getKit(Answers.class);
        if (kit != null) {
            return kit;
        }
        if (fallback == null) {
            fallback = new Answers();
        }
        return fallback;
    }

    /** Writes the event to the log (tag "Answers"), as "Logged custom event: {eventName:\"...\"}". */
    public void logCustom(CustomEvent event) {
        Log.d(TAG, "Logged custom event: " + event);
    }
}
