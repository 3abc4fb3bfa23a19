package io.fabric.sdk.android;

import java.util.Collection;

/**
 * A kit that bundles other kits; c() starts each of them with it.
 */
public interface KitGroup {
    Collection<? extends i> c();
}
