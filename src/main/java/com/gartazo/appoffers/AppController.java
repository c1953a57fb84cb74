package com.gartazo.appoffers;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.i;
import com.android.volley.k;
import com.android.volley.l;
import com.android.volley.m;
import com.android.volley.n;
import com.android.volley.toolbox.e;
import com.android.volley.toolbox.h;
import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;
import com.gartazo.appoffers.api.AnalyticsTrackers;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application subclass that holds the shared Volley queue, image loader and session cookie;
 * onCreate stores the instance, so getInstance returns null before that runs.
 */
public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private m requestQueue;

	private h imageLoader;

	private static AppController instance;

	// At all cost, at the beginning, cookie should be empty!
	private static String sessionCookie = "";

	private static final String PHP_SESSION_KEY = "irongift";

	public static synchronized AppController getInstance() {
		return instance;
	}

	/**
	 * In-memory bitmap cache keyed by URL for the image loader; sizes are counted in kilobytes.
	 */
	public static class BitmapCache extends android.support.v4.f.e<String, Bitmap> implements
			h.b_2 {

		public BitmapCache() {
			this(calculateCacheSize());
		}

		public BitmapCache(int maxSize) {
			super(maxSize);
		}

		/**
		 * One eighth of the heap limit, in kilobytes: a 64 MB limit gives 65536 / 8 = 8192 KB.
		 */
		public static int calculateCacheSize() {
			return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		}

		@Override
		public Bitmap a(String url) {
			return a((Object) url);
		}

		@Override
		public void a(String url, Bitmap bitmap) {
			a((Object) url, (Object) bitmap);
		}

		@Override
		protected int b(String key, final Bitmap value) {
			// Entry size in kilobytes to match the kilobyte cache size; rows of 4000 bytes times
			// 500 rows gives 1953 KB.
			return value.getRowBytes() * value.getHeight() / 1024;
		}
	}

	/**
	 * Save session cookie from the volley response headers.
	 */
	public static final void saveSessionCookie(Map<String, String> headers) {
		// Only a Set-Cookie value that starts with the session key is kept; other cookies leave
		// the stored id unchanged.
		if (headers.containsKey("Set-Cookie")
				&& headers.get("Set-Cookie").startsWith(PHP_SESSION_KEY)) {
			String cookie = headers.get("Set-Cookie");
			if (cookie.length() > 0) {
				// "irongift=abc; path=/" splits to "irongift=abc", then to "abc". A value with no
				// "=" would throw here.
				String[] splitCookie = cookie.split(";");
				String[] splitSessionId = splitCookie[0].split("=");
				cookie = splitSessionId[1];
				sessionCookie = cookie;
			}
		}
	}

	/**
	 * Add session cookie into volley request.
	 */
	public static final void addSessionCookie(Map<String, String> headers) {
		String sessionId = sessionCookie;
		if (sessionId.length() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(PHP_SESSION_KEY);
			builder.append("=");
			builder.append(sessionId);
			// The session pair goes first, and any Cookie already on the request is appended after
			// "; ".
			if (headers.containsKey("Cookie")) {
				builder.append("; ");
				builder.append(headers.get("Cookie"));
			}
			headers.put("Cookie", builder.toString());
		}
	}

	// Finish this application
	public void exitApp() {
		System.exit(0);
	}

	/**
	 * Tags every request with TAG so the queue can treat them as one group.
	 */
	public <T> void addToRequestQueue(l<T> req) {
		req.a((Object) TAG);
		getRequestQueue().a(req);
	}

	public void trackScreen(String name) {
		// Get tracker.
		g t = getTracker();

		// Set screen name.
		// Where name is a String representing the screen name.
		t.a(name);

		// Send a screen view.
		t.a(new d.d_2().a());

		// Sends queued hits now instead of waiting for the next scheduled send.
		c.a((Context) this).i();
	}

	public void trackEvent(String category, String action, String label) {
		// Get tracker.
		g t = getTracker();

		// Build and send an Event.
		t.a(new d.a_2().a(category).b(action).c(label).a());
	}

	public void trackSignIn(String email) {
		// Get tracker.
		g t = getTracker();

		// Set user id.
		t.a("&uid", email);

		// Send a sign-in event.
		t.a(new d.a_2().a("Signed In").b(email).a());

		c.a((Context) this).i();
	}

	/**
	 * Returns the app default tracker
	 */
	synchronized public g getTracker() {
		AnalyticsTrackers trackers = AnalyticsTrackers.getInstance();
		return trackers.getTracker(AnalyticsTrackers.TrackerTarget.APP);
	}

	/**
	 * Created lazily from the application context so the queue outlives any activity; this lazy
	 * setup is not synchronized.
	 */
	public m getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = com.android.volley.toolbox.l.a(getApplicationContext());
		}
		return requestQueue;
	}

	public h getImageLoader() {
		// Ensures requestQueue is non-null before the image loader is built on it.
		getRequestQueue();
		if (imageLoader == null) {
			imageLoader = new h(requestQueue, new BitmapCache());
		}
		return imageLoader;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AnalyticsTrackers.initialize(this);
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
	}

	/**
	 * Request that posts params as the form body, stores the session cookie from each response and
	 * sends it back on each request.
	 */
	public static class JsonObjectRequest extends l {

		private n.b_2<JSONObject> listener;

		private Map<String, String> params;

		public JsonObjectRequest(int method, String url,
				Map<String, String> params,
				n.b_2<JSONObject> reponseListener,
				n.a_2 errorListener) {
			super(method, url, errorListener);

			this.listener = reponseListener;
			this.params = params;

		}

		@Override
		protected Map<String, String> m()
				throws com.android.volley.a_2 {
			return params;
		}

		@Override
		protected n<JSONObject> a(i response) {
			n result;
			try {
				// The cookie is saved before parsing, so a body that fails to parse still updates
				// the session.
				saveSessionCookie(response.c);
				String jsonAsString = new String(response.b,
						e.a(response.c));
				result = n.a(	new JSONObject(jsonAsString),
								e.a(response));
			} catch (UnsupportedEncodingException e) {
				result = n.a(new k(e));
			} catch (JSONException je) {
				result = n.a(new k(je));
			}
			return result;
		}

		protected void deliverJsonResponse(JSONObject response) {
			listener.a(response);
		}

		@Override
		protected void b(Object response) {
			deliverJsonResponse((JSONObject) response);
		}

		@Override
		public Map<String, String> h()
				throws com.android.volley.a_2 {
			Map<String, String> headers = super.h();

			// The default header map may be immutable, so it is replaced with a mutable one before
			// the cookie is added.
			if (headers == null || headers.equals(Collections.emptyMap())) {
				headers = new HashMap<String, String>();
			}

			addSessionCookie(headers);

			return headers;
		}

	}

}
