package io.fabric.sdk.android.a.b;

import java.util.Map;

/**
 * A kit that supplies device ids: e().
 */
public interface m {
    Map<p.a_2, String> e();
}
