// Stand-in for the Fabric SDK, which can't be had here: kits are only kept, nothing is sent.
package io.fabric.sdk.android;

/** A service that Fabric.with starts. */
public abstract class Kit {
}
