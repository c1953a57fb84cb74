/*
 * Keeps one process-wide instance with a map of Google Analytics trackers, filled one target at a
 * time. initialize must run before getInstance, which otherwise throws; calling initialize again
 * keeps the first instance. getTracker builds a target's tracker on its first request from the
 * ga_trackingId resource and returns the same tracker afterwards.
 */
package com.gartazo.appoffers.api;

import android.content.Context;

import com.gartazo.appoffers.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics trackers, each made once; initialize runs from AppController.onCreate.
 */
public final class AnalyticsTrackers {

	public enum TrackerTarget {
		APP
	}

	private static AnalyticsTrackers instance;

	private final Context context;
	private final Map<TrackerTarget, Tracker> trackers = new HashMap<TrackerTarget, Tracker>();

	private AnalyticsTrackers(Context context) {
		// The application context is stored so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new AnalyticsTrackers(context);
		}
	}

	public static synchronized AnalyticsTrackers getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Call initialize() before getInstance()");
		}
		return instance;
	}

	public synchronized Tracker getTracker(TrackerTarget target) {
		// Synchronized, so two threads asking at once cannot both create a tracker for one target.
		if (!trackers.containsKey(target)) {
			trackers.put(target, GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId)));
		}
		return trackers.get(target);
	}
}
