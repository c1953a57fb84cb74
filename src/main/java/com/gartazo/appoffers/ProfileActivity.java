/*
 * Lets the user edit their first and last name and, while none is set, an invite code, starting
 * from the userInfo map in the launch intent. The update button runs Saripaar validation, and on
 * success a background AsyncTask sends all three values through ApiClient.registerWithInvite while
 * a progress dialog shows. A successful reply returns RESULT_OK with fname, lname and inviteCode
 * extras, which MainActivity uses to refresh its drawer header; every reply, or the lack of one,
 * ends in a toast.
 */
package com.gartazo.appoffers;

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
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.gartazo.appoffers.api.ApiClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements
		Validator.ValidationListener {
	/**
	 * Both names must be non-empty for validation to pass; the invite code has no rule and may be
	 * sent empty.
	 */
	@NotEmpty
	private EditText firstNameField;
	@NotEmpty
	private EditText lastNameField;
	private EditText inviteCodeField;
	private Validator validator;
	
	public void onBackButton(View view) {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        if (view == backButton) {
        	finish();
        }		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		validator = new Validator(this);
		validator.setValidationListener(this);
		
		firstNameField = (EditText)findViewById(R.id.firstName);
		lastNameField = (EditText)findViewById(R.id.lastName);
		inviteCodeField = (EditText)findViewById(R.id.editInviteCode);
		
		Intent targetIntent = getIntent();
		// The map must hold an inviteCode entry, because equals is called on it below.
		@SuppressWarnings("unchecked")
		HashMap<String, String> userInfo = 
				(HashMap<String, String>) targetIntent.getSerializableExtra("userInfo");
		firstNameField.setText(userInfo.get("fname"));
		lastNameField.setText(userInfo.get("lname"));
		
		String inviteCode = userInfo.get("inviteCode");
		// A stored code, meaning anything other than empty text or the literal text null, is shown
		// and locked against editing; otherwise the field stays open for entry.
		if (!inviteCode.equals("null") && !inviteCode.equals(""))
		{
			inviteCodeField.setText(userInfo.get("inviteCode"));
			inviteCodeField.setFocusable(false);
			inviteCodeField.setClickable(false);
		}
		
		Button updateButton = (Button) findViewById(R.id.button);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileActivity.this.validator.validate();
			}
		});
		
		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileActivity.this.onBackButton(v);
			}
		});
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		for (ValidationError error: errors)
		{
			View view = error.getView();
			String message = error.getCollatedErrorMessage(this);
			
			if (view instanceof EditText)
			{
				((EditText) view).setError(message);
			}
			else
			{
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onValidationSucceeded() {
		final ProfileActivity activity = this;
		final String firstName = firstNameField.getText().toString();
		final String lastName = lastNameField.getText().toString();
		final String inviteCode = inviteCodeField.getText().toString();
		// The request runs off the main thread: onPreExecute shows the dialog first, and
		// onPostExecute handles the reply back on the main thread.
		AsyncTask<Void, Void, JSONObject> regTask =
				new AsyncTask<Void, Void, JSONObject> () {
					private ProgressDialog dialog;

					@Override
					protected JSONObject doInBackground(Void... params) {
						ApiClient apiClient = new ApiClient(getApplicationContext());
						// A null result is treated by handleResponse as no reply, and the
						// server_constructing string is shown instead.
						JSONObject response = apiClient.registerWithInvite(firstName, lastName, inviteCode);
						return response;
					}
					
					@Override
					protected void onPostExecute(JSONObject response) {
						handleResponse(response);
					}
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						dialog = new ProgressDialog(activity);
						dialog.setMessage(activity.getString(R.string.dialog_waiting));
						dialog.show();						
					}
					
					protected void handleResponse(JSONObject response) {
						dialog.dismiss();
						String message = null;
						if (response != null)
						{
							// Unless success is true, the screen stays open and only the message
							// is shown.
							boolean success = false;
							try {
								success = response.getBoolean("success");
								message = response.getString("message");
							} catch (JSONException e) {
								// a malformed response leaves the message empty
								message = null;
							}
							if (success)
							{
								Intent result = new Intent();
								result.putExtra("fname", firstName);
								result.putExtra("lname", lastName);
								result.putExtra("inviteCode", inviteCode);
								// The three values go back under the keys that MainActivity's
								// onActivityResult reads, before this screen closes.
								ProfileActivity.this.setResult(RESULT_OK, result);
								activity.finish();
							}
						}
						else
						{
							message = ProfileActivity.this.
									getResources().getString(R.string.server_constructing);
						}
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
					}
		};
		regTask.execute();
	}

}
