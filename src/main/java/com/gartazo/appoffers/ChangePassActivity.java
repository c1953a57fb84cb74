/*
 * Screen for changing the password. Saripaar validates the three fields, then an AsyncTask sends
 * the old and new password through ApiClient off the main thread while a progress dialog shows.
 * When the server reports success, the screen starts LogoutActivity for a result. Once that
 * returns, it finishes with RESULT_OK and passes on the returned intent.
 */
package com.gartazo.appoffers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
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
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.gartazo.appoffers.api.ApiClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends AppCompatActivity implements Validator.ValidationListener {

	private Validator validator;

	@NotEmpty
	private EditText oldPasswordInput;

	@NotEmpty
	@Password
	private EditText newPasswordInput;

	@NotEmpty
	@ConfirmPassword
	private EditText confirmPasswordInput;
	
	/**
	 * Identifies the LogoutActivity launch started after a successful change.
	 */
	private int requestCode = 999;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from that launch, including a cancel, ends this screen with RESULT_OK and
		// forwards the returned data.
		if (requestCode == this.requestCode) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	public void onBackButton(View v) {
		ImageView btnBack = (ImageView) findViewById(R.id.backButton);
		// Only the back image finishes the screen; a click on any other view does nothing.
		if (v == btnBack) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepass);

		validator = new Validator(this);
		validator.setValidationListener(this);

		this.oldPasswordInput = (EditText) findViewById(R.id.OldPass);
		this.newPasswordInput = (EditText) findViewById(R.id.NewPass);
		this.confirmPasswordInput = (EditText) findViewById(R.id.ConfirmPass);

		Button btnChangePass = (Button) findViewById(R.id.button);
		btnChangePass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// validate() reports back through onValidationFailed or onValidationSucceeded on
				// this activity.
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
	public void onValidationFailed(List<ValidationError> errors) {
		// Text fields get an inline error, and other failing views get a long toast.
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
		// Read on the main thread into final locals so the background task can use them; the
		// confirmation field is only validated, not sent.
		final String oldPassword = this.oldPasswordInput.getText()
				.toString();
		final String newPassword = this.newPasswordInput.getText()
				.toString();
		// Code to change password
		final Activity activity = this;
		new AsyncTask<Void, Void, JSONObject>() {

			private ProgressDialog progressDialog;

			protected JSONObject changePassword(Void... data) {
				ApiClient client = new ApiClient(getApplicationContext());
				JSONObject json = client.changePassword(oldPassword, newPassword);
				return json;
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				return changePassword(params);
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

			protected void showResult(JSONObject json) {
				progressDialog.dismiss();
				boolean success = false;
				String message = null;
				// A JSONException stops reading at the failing key, so a missing "message" after a
				// true "success" still counts as success.
				if (json != null) {
					try {
						success = json.getBoolean("success");
						message = json.getString("message");
					} catch (JSONException e) {
					}
					// A successful change is followed by logging out; the result comes back in
					// onActivityResult under requestCode 999.
					if (success) {
						Intent logout = new Intent(activity, LogoutActivity.class);
						startActivityForResult(logout, requestCode);
					}
				} else {
					// A null reply means no usable server response, so the server_constructing
					// text is shown instead.
					Resources res = getResources();
					message = res.getString(R.string.server_constructing);
				}
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
}
