/*
 * Routes PluginCalls to PluginExecutors over two independent channels, sticky and one-shot, each
 * with its own subscription list and queue of undelivered calls. A call goes to every matching
 * subscription. A call that nothing matches is queued, and the next matching register removes it
 * from the queue and delivers it. Each delivery runs the executor on a new thread, so the lock is
 * not held while it executes.
 */
package com.ralsalor.androidgap.router;

import com.ralsalor.androidgap.bootstrap.PluginExecutor;

import java.util.ArrayList;
import java.util.Iterator;

public class CallRouter {

	private static CallRouter instance;

	private ArrayList<Subscription> stickySubscriptions = new ArrayList<Subscription>();
	private ArrayList<Subscription> oneShotSubscriptions = new ArrayList<Subscription>();
	private ArrayList<PluginCall> pendingStickyCalls = new ArrayList<PluginCall>();
	private ArrayList<PluginCall> pendingOneShotCalls = new ArrayList<PluginCall>();

	public static CallRouter getInstance() {
		if (instance == null) {
			instance = new CallRouter();
		}
		return instance;
	}

	private CallRouter() {

	}

	public synchronized void register(PluginExecutor owner, boolean sticky, String tag) {
		Subscription s = new Subscription(owner, tag);
		if (sticky) {
			stickySubscriptions.add(s);
			// A new subscription receives and removes any queued calls that match it, so a queued
			// call runs once, for the first matching subscriber.
			deliverPending(pendingStickyCalls, s);
		} else {
			oneShotSubscriptions.add(s);
			deliverPending(pendingOneShotCalls, s);
		}
	}

	private void deliverPending(ArrayList<PluginCall> callList, Subscription s) {
		Iterator<PluginCall> callIt = callList.iterator();
		while (callIt.hasNext()) {
			PluginCall call = callIt.next();
			if (matches(s, call)) {
				callIt.remove();
				notifyTarget(call, s.getOwner());
			}
		}
	}

	private synchronized ArrayList<Subscription> copyOneShotSubscriptions() {
		return new ArrayList<Subscription>(oneShotSubscriptions);
	}

	private synchronized ArrayList<Subscription> copyStickySubscriptions() {
		return new ArrayList<Subscription>(stickySubscriptions);
	}

	/**
	 * Tags are compared exactly. Two null tags match, a subscription tag matches only an equal
	 * callback id, and a null subscription tag never matches a tagged call.
	 */
	private boolean matches(Subscription s, PluginCall call) {
		if (s == null || s.getOwner() == null || call == null) return false;

		String subTag = s.getTag();
		String callTag = call.getCallbackId();

		if (subTag == null && callTag == null) return true;

		if (subTag != null) {
			return subTag.equals(callTag);
		}

		return false;

	}

	public synchronized void unregister(PluginExecutor owner, boolean sticky) {
		if (sticky) {
			removeSubscriptionsFor(owner, stickySubscriptions);
		} else {
			removeSubscriptionsFor(owner, oneShotSubscriptions);
		}
	}

	private void removeSubscriptionsFor(PluginExecutor owner, ArrayList<Subscription> queue) {
		Iterator<Subscription> it = queue.iterator();
		while (it.hasNext()) {
			Subscription s = it.next();
			// Compares owners by identity and removes every subscription of this owner on the
			// chosen channel, whatever its tag.
			if (s.getOwner() == owner) {
				it.remove();
			}
		}
	}

	public synchronized void deliverSticky(PluginCall call) {
		deliverTo(call, copyStickySubscriptions(), pendingStickyCalls);
	}

	public synchronized void deliverOneShot(PluginCall call) {
		deliverTo(call, copyOneShotSubscriptions(), pendingOneShotCalls);
	}

	/**
	 * Iterates over a snapshot of the subscriptions.
	 */
	private void deliverTo(PluginCall call, ArrayList<Subscription> subscriptions, ArrayList<PluginCall> pendingCalls) {
		Boolean notified = false;
		
		for (Subscription s : subscriptions) {
			if (matches(s, call)) {
				notifyTarget(call, s.getOwner());
				notified = true;
			}
		}
		
		// Only calls that reached no subscriber are queued, and the queue has no size limit.
		if (!notified) {
			pendingCalls.add(call);
		}
	}

	private void notifyTarget(final PluginCall call, final PluginExecutor target) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				target.execute(call.getAction(), call.getArgs());
			}
		});
		thread.start();
	}
}
