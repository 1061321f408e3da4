/*
 * Stand-in for the Facebook SDK 3 request batch (not the real SDK): the requests are answered in
 * order, then the batch callbacks run, posted to the main looper.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

public class RequestBatch {
	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}

	private final List<Request> mRequests;
	private final List<Callback> mCallbacks = new ArrayList<Callback>();

	public RequestBatch(Request... requests) {
		mRequests = Arrays.asList(requests);
	}

	public void addCallback(Callback callback) {
		mCallbacks.add(callback);
	}

	public final void executeAsync() {
		StandIn.later(new Runnable() {
			public void run() {
				for (Request r : mRequests)
					r.complete();
				for (Callback c : mCallbacks)
					c.onBatchCompleted(RequestBatch.this);
			}
		});
	}
}
