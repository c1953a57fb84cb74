/*
 * Password reset screen. The email field is validated with Saripaar, then an AsyncTask asks
 * ApiClient.forgotPassword for that address off the main thread while a progress dialog is shown.
 * The server's message appears as a toast. On success the activity returns the email to its caller
 * under "email" with RESULT_OK and finishes; otherwise it stays open for another try.
 */
package com.gartazo.appoffers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.gartazo.appoffers.api.ApiClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity implements
		Validator.ValidationListener {

	private Validator validator;

	@Email
	@NotEmpty
	private EditText emailInput;

	/**
	 * Clears the email field when the view is the clear button; other ids are ignored.
	 */
	public void onCleanText(View v) {
		switch (v.getId()) {
		case R.id.buttonCleanTextEmail:
			emailInput.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass);

		validator = new Validator(this);
		validator.setValidationListener(this);

		emailInput = (EditText) findViewById(R.id.email);
		Button btnSubmit = (Button) findViewById(R.id.ok);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validator.validate();
			}
		});

	}

	/**
	 * Leaves without a result when the back-to-login image is clicked.
	 */
	public void onSubmitLogin(View v) {
		ImageView btnLogin = (ImageView) findViewById(R.id.backLogin);
		if (v == btnLogin) {
			finish();
		}
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		for (ValidationError error : errors) {
			View view = error.getView();
			String message = error.getCollatedErrorMessage(this);

			// Display error messages ;)
			if (view instanceof EditText) {
				((EditText) view).setError(message);
			}
			else {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onValidationSucceeded() {
		// Captured before the task starts so the request and the returned bundle use the same
		// address.
		final String email = emailInput.getText().toString();
		// Code to reset password.
		final Activity activity = this;
		new AsyncTask<Void, Void, JSONObject>() {

			private ProgressDialog progressDialog;

			@Override
			protected JSONObject doInBackground(Void... params) {
				return requestReset(params);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				showResult(json);
			}

			@Override
			protected void onPreExecute() {
				// Display waiting dialog.
				super.onPreExecute();
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(activity.getString(R.string.dialog_waiting));
				progressDialog.show();
			}

			// Called from doInBackground, so the blocking ApiClient call stays off the main
			// thread.
			protected JSONObject requestReset(Void... params) {
				ApiClient client = new ApiClient(getApplicationContext());
				JSONObject json = client.forgotPassword(email);
				return json;
			}

			protected void showResult(JSONObject json) {
				progressDialog.dismiss();
				boolean success = false;
				String message = null;
				// Parsing stops at the first missing key; if "success" cannot be read, the result
				// counts as failure.
				if (json != null) {
					try {
						success = json.getBoolean("success");
						message = json.getString("message");
					} catch (JSONException e) {
					}
				} else {
					// A null reply shows the server_constructing text and keeps the screen open.
					message = getString(R.string.server_constructing);
				}

				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

				// The caller gets the email back only on success; LoginActivity reads it under
				// "email" in onActivityResult.
				if (success) {
					Bundle bundle = new Bundle();
					bundle.putString("email", email);

					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}.execute();
	}
}
