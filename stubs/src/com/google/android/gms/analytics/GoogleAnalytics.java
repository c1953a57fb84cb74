/*
 * Stand-in for Google Analytics, a service that is not rebuilt here: it keeps the hits its trackers
 * send, and dispatching logs them and moves them from the local queue to the dispatched ones.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> localHits = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> dispatchedHits = new ArrayList<Map<String, String>>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void keep(Map<String, String> hit) {
        localHits.add(hit);
    }

    /**
     * Only logs and keeps the hits, unlike Google Analytics, which sends them to its servers.
     */
    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : localHits) {
            Log.i("GoogleAnalytics", "hit " + hit);
        }
        dispatchedHits.addAll(localHits);
        localHits.clear();
    }

    /** Every hit kept so far, dispatched ones first. */
    public synchronized List<Map<String, String>> getHits() {
        List<Map<String, String>> hits = new ArrayList<Map<String, String>>(dispatchedHits);
        hits.addAll(localHits);
        return hits;
    }
}
