package io.fabric.sdk.android;

import java.util.Collection;

/**
 * A kit that bundles other kits; Fabric.start starts each of getKits() with it.
 */
public interface KitGroup {
    Collection<? extends Kit> getKits();
}
