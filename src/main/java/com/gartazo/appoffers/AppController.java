/*
 * Application subclass that holds process-wide singletons: a lazily built Volley request queue and
 * image loader, the analytics tracker, and one static session cookie. Requests built as
 * AppController.JsonObjectRequest attach the stored cookie in getHeaders and refresh it from
 * Set-Cookie in parseNetworkResponse, so every such request shares one server session. The
 * instance is published in onCreate, so getInstance and the lazy getters are usable only after the
 * platform has created the application.
 */
package com.gartazo.appoffers;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gartazo.appoffers.api.AnalyticsTrackers;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController extends Application {

	/**
	 * Tag given to every request queued through addToRequestQueue, so Volley's cancelAll with this
	 * tag can match all of them at once.
	 */
	public static final String TAG = AppController.class.getSimpleName();

	private RequestQueue requestQueue;

	private ImageLoader imageLoader;

	/**
	 * Set in onCreate; it stays null until the platform has created the application.
	 */
	private static AppController instance;

	// At all cost, at the beginning, cookie should be empty!
	private static String sessionCookie = "";

	/**
	 * Cookie name matched at the start of Set-Cookie and written back in front of the value in the
	 * Cookie header; sessionCookie holds only the value after the first '='.
	 */
	private static final String PHP_SESSION_KEY = "irongift";

	public static synchronized AppController getInstance() {
		return instance;
	}

	/**
	 * Bitmap cache for ImageLoader measured in kilobytes: sizeOf reports each entry in KB and the
	 * default capacity is also in KB, so LruCache evicts the least recently used bitmaps once
	 * their total passes one eighth of the heap limit.
	 */
	public static class BitmapCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		public BitmapCache() {
			this(calculateCacheSize());
		}

		public BitmapCache(int maxSize) {
			super(maxSize);
		}

		/**
		 * Example: a 64 MB heap limit gives 67108864 / 1024 = 65536 KB, divided by 8 = 8192 KB of
		 * cache.
		 */
		public static int calculateCacheSize() {
			return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}

		@Override
		protected int sizeOf(String key, final Bitmap value) {
			// Example: a bitmap with 4000 bytes per row and 256 rows counts as 4000 * 256 / 1024 =
			// 1000 KB.
			return value.getRowBytes() * value.getHeight() / 1024;
		}
	}

	/**
	 * Save session cookie from the volley response headers.
	 */
	public static final void saveSessionCookie(Map<String, String> headers) {
		// Only a Set-Cookie value that begins with the session key is taken; any other cookie
		// leaves the stored session unchanged.
		if (headers.containsKey("Set-Cookie")
				&& headers.get("Set-Cookie").startsWith(PHP_SESSION_KEY)) {
			String cookie = headers.get("Set-Cookie");
			if (cookie.length() > 0) {
				// Example: "irongift=abc123; path=/" splits on ';' to "irongift=abc123", then on
				// '=' to "abc123", which becomes the stored value.
				String[] splitCookie = cookie.split(";");
				String[] splitSessionId = splitCookie[0].split("=");
				sessionCookie = splitSessionId[1];
			}
		}
	}

	/**
	 * Add session cookie into volley request.
	 */
	public static final void addSessionCookie(Map<String, String> headers) {
		String sessionId = sessionCookie;
		// Nothing is added while no session value has been saved yet.
		if (sessionId.length() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(PHP_SESSION_KEY);
			builder.append("=");
			builder.append(sessionId);
			// An existing Cookie header is kept after the session pair; for example, a stored
			// "abc123" with "lang=en" gives "irongift=abc123; lang=en".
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

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void trackScreen(String name) {
		// Get tracker.
		Tracker t = getTracker();

		// Set screen name.
		// Where name is a String representing the screen name.
		t.setScreenName(name);

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// Forces queued analytics hits to be sent now instead of at the scheduled dispatch;
		// trackEvent skips this step, so its hits wait for the regular dispatch.
		GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}

	public void trackEvent(String category, String action, String label) {
		// Get tracker.
		Tracker t = getTracker();

		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	/**
	 * Sets the user id field on the shared tracker to the email, so this hit and later hits from
	 * the same tracker carry it, then sends a sign-in event and dispatches at once.
	 */
	public void trackSignIn(String email) {
		// Get tracker.
		Tracker t = getTracker();

		// Set user id.
		t.set("&uid", email);

		// Send a sign-in event.
		t.send(new HitBuilders.EventBuilder().setCategory("Signed In").setAction(email).build());

		GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}

	/**
	 * Returns the app default tracker
	 */
	synchronized public Tracker getTracker() {
		AnalyticsTrackers trackers = AnalyticsTrackers.getInstance();
		return trackers.getTracker(AnalyticsTrackers.TrackerTarget.APP);
	}

	/**
	 * Built on the first call from the application context and reused for every later request.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		// Ensures requestQueue is built, because the next lines read the field directly rather
		// than through the getter.
		getRequestQueue();
		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, new BitmapCache());
		}
		return imageLoader;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published before analytics setup so getInstance works for anything that runs after this
		// point.
		instance = this;
		AnalyticsTrackers.initialize(this);
		// The returned tracker is discarded; the call only makes AnalyticsTrackers build the app
		// tracker at startup.
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
	}

	/**
	 * Volley request that sends params as form parameters, parses the body as a JSONObject and
	 * hands it to the listener. It is declared on the raw Request type, so deliverResponse
	 * receives an Object and casts it back.
	 */
	public static class JsonObjectRequest extends Request {

		private Response.Listener<JSONObject> listener;

		private Map<String, String> params;

		public JsonObjectRequest(int method, String url,
				Map<String, String> params,
				Response.Listener<JSONObject> responseListener,
				Response.ErrorListener errorListener) {
			super(method, url, errorListener);

			this.listener = responseListener;
			this.params = params;

		}

		@Override
		protected Map<String, String> getParams()
				throws AuthFailureError {
			return params;
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			Response<JSONObject> result;
			try {
				// Runs on Volley's worker thread before the body is parsed, so the cookie is
				// stored even when the body then fails to parse.
				saveSessionCookie(response.headers);
				String jsonAsString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				// The cache entry comes from the response's HTTP cache headers. A body that is not
				// valid JSON, or an unsupported charset, becomes a ParseError sent to the error
				// listener.
				result = Response.success(	new JSONObject(jsonAsString),
								HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				result = Response.error(new ParseError(e));
			} catch (JSONException je) {
				result = Response.error(new ParseError(je));
			}
			return result;
		}

		protected void deliverJsonResponse(JSONObject response) {
			listener.onResponse(response);
		}

		@Override
		protected void deliverResponse(Object response) {
			deliverJsonResponse((JSONObject) response);
		}

		@Override
		public Map<String, String> getHeaders()
				throws AuthFailureError {
			Map<String, String> headers = super.getHeaders();

			// Volley's default headers are an immutable empty map, so that map is replaced with a
			// HashMap before the cookie is put into it.
			if (headers == null || headers.equals(Collections.emptyMap())) {
				headers = new HashMap<String, String>();
			}

			addSessionCookie(headers);

			return headers;
		}

	}

}
