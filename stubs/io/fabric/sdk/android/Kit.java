// Stand-in for Fabric's Kit (absent here): the base of the kits Fabric.with starts.
package io.fabric.sdk.android;

/**
 * No abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
