// Stand-in for the Fabric SDK, which can't be had here: kits are only kept, nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits = new ArrayList<Kit>();

    private Fabric() {
    }

    /** Keeps the kits (added to those of earlier calls) and returns the one Fabric. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            singleton.kits.add(kit);
        }
        return singleton;
    }

    /** The kit of that class given to with, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }
}
