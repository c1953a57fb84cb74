/*
 * Collects a new user's names, email and password, checks them with Saripaar's field annotations,
 * and posts them to the register call on a background task. When the server reports success, the
 * email and password go onto this activity's own intent and are handed to a NormalLoginManager in
 * the form LoginActivity returns them, so the shared sign-in path runs with this activity as its
 * callback. Each onLoginStarted opens a fresh progress dialog; the register answer and the later
 * sign-in answer each dismiss the current one. A failed or missing register answer shows a toast
 * and leaves the form open.
 */
package com.gartazo.appoffers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.gartazo.appoffers.api.ApiClient;
import com.gartazo.appoffers.api.LoginCallback;
import com.gartazo.appoffers.api.NormalLoginManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account and signs it in; closes with RESULT_OK and the "email" and "pass" extras.
 */
public class RegisterActivity extends AppCompatActivity implements Validator.ValidationListener,
		LoginCallback {

	private Validator validator;

	@NotEmpty
	private EditText firstNameInput;

	@NotEmpty
	private EditText lastNameInput;

	@NotEmpty
	@Email
	private EditText emailInput;

	@NotEmpty
	@Password
	private EditText passwordInput;

	@NotEmpty
	@ConfirmPassword
	private EditText confirmPasswordInput;

	/**
	 * Used only after registration succeeds, to sign the new account in through the common
	 * provider path.
	 */
	private NormalLoginManager loginManager;
	/**
	 * Replaced on every onLoginStarted call, so only the most recent dialog can be dismissed
	 * through this field.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Finishes only when the click came from the back button view; a click from any other view
	 * does nothing.
	 */
	public void onBackButton(View v) {
		ImageView btnBack = (ImageView) findViewById(R.id.backButton);
		if (v == btnBack) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		validator = new Validator(this);
		validator.setValidationListener(this);
		loginManager = new NormalLoginManager(this);

		this.firstNameInput = (EditText) findViewById(R.id.firstName);
		this.lastNameInput = (EditText) findViewById(R.id.lastName);
		this.emailInput = (EditText) findViewById(R.id.email);
		this.passwordInput = (EditText) findViewById(R.id.NewPass);
		this.confirmPasswordInput = (EditText) findViewById(R.id.ConfirmPass);

		Button btnRegister = (Button) findViewById(R.id.button);
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the annotation checks and answers through onValidationFailed or
				// onValidationSucceeded, so registration starts only after every field passes.
				validator.validate();
			}
		});

		ImageView btnBack = (ImageView) findViewById(R.id.backButton);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackButton(v);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppController.getInstance().trackScreen("Register");
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		for (ValidationError error : errors) {
			View view = error.getView();
			// Collates every message for the same view into one string, so a field failing two
			// rules shows both.
			String message = error.getCollatedErrorMessage(this);

			// Text fields show the message inline; any other view falls back to a toast.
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
		// Read on the main thread and captured as finals, because the background step must not
		// touch the views.
		final String firstName = firstNameInput.getText().toString();
		final String lastName = lastNameInput.getText().toString();
		final String email = emailInput.getText().toString();
		final String password = passwordInput.getText().toString();
		final Activity activity = this;
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected void onPreExecute() {
				onLoginStarted();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				// ApiClient blocks for up to 30 seconds, so the call has to stay in
				// doInBackground.
				ApiClient client = new ApiClient(getApplicationContext());
				return client.register(firstName, lastName, email, password);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				progressDialog.dismiss();
				boolean success = false;
				// Kept when ApiClient returns null, meaning no answer came back from the server.
				String message = getString(R.string.server_constructing);
				if (json != null) {
					// optBoolean gives false when "success" is missing, which counts as a failure.
					success = json.optBoolean("success");
					message = json.optString("message");
				}
				if (success) {
					// Signed in the same way as PreLoginActivity's email sign-in.
					Intent it = getIntent();
					// These keys are the ones NormalLoginManager.onActivityResult reads.
					it.putExtra("username", email);
					it.putExtra("password", password);
					// Makes this activity receive onLoginStarted, onResponse and the success or
					// failure of the sign-in.
					loginManager.setListener(RegisterActivity.this);
					// RESULT_OK makes the manager copy the credentials and run signIn with type
					// NORMAL; it does not read the request code 0.
					loginManager.onActivityResult(0, RESULT_OK, it);
				} else {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			// getString throws when "message" is missing; the finally block still dismisses the
			// sign-in dialog.
			Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onLoginSuccess() {
		Intent result = new Intent();
		// Read again from the fields, which still hold the registered values.
		result.putExtra("email", emailInput.getText().toString());
		result.putExtra("pass", passwordInput.getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onLoginFailure() {
	}

	@Override
	public void onLoginStarted() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.dialog_waiting));
		progressDialog.show();
	}
}
