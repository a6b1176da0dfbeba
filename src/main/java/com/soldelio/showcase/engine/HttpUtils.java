package com.soldelio.showcase.engine;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * Queue of the requests that HttpRequestThread sends, ordered by requestLevel (HIGHT first) and
 * in arrival order within a level.
 */
public class HttpUtils {

	private static HttpUtils instance;

	private List<Request> listRequest = new LinkedList<Request>();

	/**
	 * The worker draining the queue; null when none is running.
	 */
	private HttpRequestThread requestThread;

	public static synchronized HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	/**
	 * Queues the request and starts a worker if none is running. Must be called on the UI thread:
	 * the worker hands the responses to the delegates on the thread that created it.
	 */
	public void doRequest(Context context, Request request) {
		// The thread is started after the lock is released. Only the call that created the worker
		// starts it.
		HttpRequestThread newThread = null;
		synchronized (this) {
			int idx = 0;
			// Finds the insertion point after every queued request whose requestLevel is lower or
			// equal, so lower levels come first and equal ones keep arrival order. For example,
			// with levels [0, 0, 1] a new 0 goes to index 2.
			while (idx < listRequest.size() && listRequest.get(idx).requestLevel <= request.requestLevel) {
				idx++;
			}
			listRequest.add(idx, request);
			// hasRequest clears requestThread under this same lock, so a request queued as the
			// worker quits still gets a new worker.
			if (requestThread == null) {
				requestThread = new HttpRequestThread();
				newThread = requestThread;
			}
		}
		if (newThread != null) {
			newThread.start();
		}
	}

	/**
	 * Asked by the worker before each request. An empty queue ends the worker, so it is forgotten
	 * here, under the same lock that doRequest uses to decide whether to start a new one.
	 */
	public synchronized boolean hasRequest() {
		if (listRequest.isEmpty()) {
			requestThread = null;
			return false;
		}
		return true;
	}

	/**
	 * Null on an empty queue. hasRequest and this call take the lock separately.
	 */
	public synchronized Request nextRequest() {
		return listRequest.isEmpty() ? null : listRequest.remove(0);
	}
}
