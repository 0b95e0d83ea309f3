// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: the base type of the kits
// that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
