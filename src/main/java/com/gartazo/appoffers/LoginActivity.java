/*
 * Login form that does no network work itself. After Saripaar checks the email and password
 * fields, it puts them into the intent it was started with, under "username" and "password", and
 * finishes with RESULT_OK so the caller can sign in. It launches ForgetPassActivity and
 * RegisterActivity with request code 1 and fills its fields from the "email" and "pass" extras
 * they return.
 */
package com.gartazo.appoffers;

import android.app.Activity;
import android.content.Intent;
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

import java.util.List;

public class LoginActivity extends Activity implements Validator.ValidationListener {

	private Validator validator;

	@Email
	@NotEmpty
	EditText emailInput;

	@NotEmpty
	EditText passwordInput;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens share request code 1, so this one branch handles either; a canceled
		// child leaves the fields as they were.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			Bundle bundle = data.getExtras();
			emailInput.setText(bundle.getString("email"));
			passwordInput.setText(bundle.getString("pass"));
		}
	}

	public void onBackExit(View v) {
		ImageView btnBackExit = (ImageView) findViewById(R.id.backExit);
		// Finishes without setting a result, and only when the view is the exit image.
		if (v == btnBackExit) {
			finish();
		}
	}

	public void onCleanText(View v) {
		switch (v.getId()) {
		case R.id.buttonCleanEmail:
			emailInput.setText("");
			break;
		case R.id.buttonCleanPassword:
			passwordInput.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		validator = new Validator(this);
		validator.setValidationListener(this);

		emailInput = (EditText) findViewById(R.id.editTextUsername);
		passwordInput = (EditText) findViewById(R.id.editTextPassword);
		Button btnSubmitLogin = (Button) findViewById(R.id.buttonLogin);
		btnSubmitLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validator.validate();
			}
		});

	}

	public void onForgotPass(View v) {
		Intent intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
		startActivityForResult(intent, 1);
	}

	public void onRegister(View v) {
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reported on every resume, so returning from a child screen counts as another screen
		// view.
		AppController.getInstance().trackScreen("Login");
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

		String email = emailInput.getText().toString();
		String password = passwordInput.getText().toString();

		// Return the entered credentials to the caller through the intent.
		Intent intent = getIntent();
		intent.putExtra("username", email);
		intent.putExtra("password", password);
		setResult(RESULT_OK, intent);
		finish();

	}

}
