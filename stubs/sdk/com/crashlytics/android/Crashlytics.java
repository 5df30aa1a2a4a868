// Stand-in for Crashlytics, which can't be had here: no crash report is sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
