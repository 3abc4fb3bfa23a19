/*
 * Pairs a non-null PluginExecutor with an optional tag. CallRouter delivers to it only calls whose
 * callback id equals the tag, or only untagged calls when the tag is null.
 */
package com.ralsalor.androidgap.router;

import com.ralsalor.androidgap.bootstrap.PluginExecutor;

import yxoteagt.B;

public class Subscription {

	private final PluginExecutor owner;
	private final String tag;

	public Subscription(PluginExecutor owner, String tag) {
		super();
		if (owner == null) throw new NullPointerException(B.a(1676));
		this.owner = owner;
		this.tag = tag;
	}

	public PluginExecutor getOwner() {
		return owner;
	}

	public String getTag() {
		return tag;
	}
}
