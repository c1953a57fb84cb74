/*
 * Offers three ways to sign in: the Google and Facebook buttons pick a social provider and start
 * it, while the email and password form is checked by Saripaar annotations before the credentials
 * go to the normal login manager. Providers report back through the LoginCallback methods here,
 * which show and dismiss a progress dialog, display the server's message and close the screen on
 * success. A successful registration result also closes the screen, and every other activity
 * result is forwarded to the social provider chosen last.
 */
package com.gartazo.appoffers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.gartazo.appoffers.api.FacebookLoginManager;
import com.gartazo.appoffers.api.GoogleLoginManager;
import com.gartazo.appoffers.api.LoginCallback;
import com.gartazo.appoffers.api.LoginProvider;
import com.gartazo.appoffers.api.NormalLoginManager;
import com.gartazo.appoffers.database.UserDbHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreLoginActivity extends AppCompatActivity implements View.OnClickListener,
		Validator.ValidationListener, LoginCallback {
	/**
	 * When validate() runs, Saripaar requires a non-empty, well-formed email here and a non-empty
	 * password below.
	 */
	@Email
	@NotEmpty
	EditText emailField;
	@NotEmpty
	EditText passwordField;
	private Button googleButton;
	private Button facebookButton;
	private Button normalSignInButton;
	private GoogleLoginManager googleLogin;
	private FacebookLoginManager facebookLogin;
	private NormalLoginManager normalLogin;
	/**
	 * Set in onClick to the provider chosen last; onActivityResult forwards every non-registration
	 * result to it.
	 */
	private LoginProvider socialLoginProvider;
	private Validator validator;
	private UserDbHelper.UserType loginType;
	private ProgressDialog progressDialog;

	@Override
	public void onResponse(JSONObject response) {
		try {
			String message = response.getString("message");
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onLoginSuccess() {
		// A successful login only closes this screen and starts nothing itself.
		finish();
	}

	@Override
	public void onLoginFailure() {

	}

	@Override
	public void onLoginStarted() {
		// Request has started
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.dialog_waiting));
		progressDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 222 is the request code onRegister uses; a successful registration closes this screen
		// just as a login would.
		if (requestCode == 222) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else {
			socialLoginProvider.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onBackExit(View view) {
		ImageView backToExit = (ImageView) findViewById(R.id.backExit);
		if (view == backToExit) {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		// The Google case falls through into default, which only breaks, so both buttons reach the
		// same setListener and startLogin calls with their own provider.
		switch (view.getId()) {
		case R.id.btn_facebook:
			loginType = UserDbHelper.UserType.FACEBOOK;
			socialLoginProvider = facebookLogin;
			break;
		case R.id.btn_google:
			loginType = UserDbHelper.UserType.GOOGLE;
			socialLoginProvider = googleLogin;
		default:
			break;
		}
		socialLoginProvider.setListener(this);
		// The provider's result comes back under requestCodeSignIn through the else branch of
		// onActivityResult.
		socialLoginProvider.startLogin(MainActivity.requestCodeSignIn);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		googleLogin = GoogleLoginManager.getInstance(this);
		facebookLogin = FacebookLoginManager.getInstance(this);
		normalLogin = new NormalLoginManager(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_login);
		googleButton = (Button) findViewById(R.id.btn_google);
		facebookButton = (Button) findViewById(R.id.btn_facebook);
		googleButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);

		// Validator scans this activity's annotated fields when validate() runs, then calls
		// onValidationSucceeded or onValidationFailed.
		validator = new Validator(this);
		validator.setValidationListener(this);

		emailField = (EditText) findViewById(R.id.editTextUsername);
		passwordField = (EditText) findViewById(R.id.editTextPassword);

		ImageView backExit = (ImageView) findViewById(R.id.backExit);
		backExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackExit(v);
			}
		});

		normalSignInButton = (Button) findViewById(R.id.normal_signin);
		normalSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreLoginActivity.this.validator.validate();
			}
		});

		Button buttonRegister = (Button) findViewById(R.id.buttonRegister);
		buttonRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PreLoginActivity.this.onRegister(view);
			}
		});
	}

	public void onRegister(View view) {
		Intent registerActivity = new Intent(this, RegisterActivity.class);
		// This request code is matched in onActivityResult.
		startActivityForResult(registerActivity, 222);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppController.getInstance().trackScreen("Pre Login");
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Each failing field shows its collated message as an inline error; errors on any other
		// view fall back to a long toast.
		for (ValidationError error : errors) {
			View view = error.getView();
			String message = error.getCollatedErrorMessage(this);

			// Display error messages ;)
			if (view instanceof EditText) {
				((EditText) view).setError(message);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onValidationSucceeded() {
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();

		// The credentials ride on this activity's own launch intent, which also becomes its
		// result, and that intent goes to the normal login manager through onActivityResult with
		// request code 0 and RESULT_OK.
		Intent it = getIntent();
		it.putExtra("username", email);
		it.putExtra("password", password);
		setResult(RESULT_OK, it);

		normalLogin.setListener(this);
		normalLogin.onActivityResult(0, RESULT_OK, it);
	}
}
