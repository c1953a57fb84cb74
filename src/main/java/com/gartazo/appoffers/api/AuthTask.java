package com.gartazo.appoffers.api;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gartazo.appoffers.R;

import org.json.JSONObject;

/**
 * A call that needs the signed-in session: fetchResponse runs off the main thread, then exactly one
 * of onAuthenticated or onFailed runs, and onFinished always runs last.
 */
public abstract class AuthTask extends AsyncTask<Void, Void, JSONObject> {

	/**
	 * Used only for the toasts shown on failure.
	 */
	private final Context context;

	public AuthTask(Context context) {
		this.context = context;
	}

	protected abstract JSONObject fetchResponse();

	protected abstract void onAuthenticated(JSONObject response);

	protected abstract void onFailed();

	protected abstract void onFinished();

	@Override
	protected JSONObject doInBackground(Void... params) {
		return fetchResponse();
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		// No answer at all shows the generic server message.
		if (response == null) {
			Toast.makeText(context, context.getString(R.string.server_constructing), Toast.LENGTH_SHORT).show();
			onFailed();
		} else if ("AUTH".equals(response.optString("type"))) {
			// The session has ended on the server.
			Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
			onFailed();
		} else {
			// Any other answer, including one with success false, goes to onAuthenticated;
			// checking it is up to the subclass.
			onAuthenticated(response);
		}
		// Runs after either branch, so cleanup such as hiding a spinner belongs here.
		onFinished();
	}
}
