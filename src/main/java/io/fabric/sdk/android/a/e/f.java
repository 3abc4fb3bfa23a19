package io.fabric.sdk.android.a.e;

/**
 * Certificate pinning information that an app hands to a request factory through e.a(f).
 */
public interface f {
}
