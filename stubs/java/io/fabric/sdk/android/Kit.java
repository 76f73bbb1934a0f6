// Stand-in for Fabric (not served by Maven Central): Kit, a component handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
