/*
 * Both buttons share one path. Each first checks that both fields are filled, then logs in or
 * signs up in the background, and on success calls saveInstall. saveInstall saves the current
 * installation, then saves an Installs row that links the current user to that installation's id.
 * Only after that second save succeeds does it open MainActivity and close this screen. A failure
 * at any step shows the server's message in a toast and leaves the screen open for another try.
 */
package com.prinobex.NORushNOCrush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

/**
 * Logs in or signs up with email and password, ties the user to this installation through an
 * Installs row, then opens MainActivity.
 */
public class LoginActivity extends Activity {
	EditText edtEmail, edtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		edtEmail = findViewById(R.id.edtEmail);
		edtPassword = findViewById(R.id.edtPassword);

		findViewById(R.id.btnLogIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// filledIn shows its own toast, so returning here is enough and no request is
				// sent.
				if (!filledIn()) {
					return;
				}
				ParseUser.logInInBackground(email(), password(), new LogInCallback() {
					@Override
					public void done(ParseUser user, ParseException e) {
						if (e == null) {
							saveInstall();
						} else {
							showError(e);
						}
					}
				});
			}
		});

		findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!filledIn()) {
					return;
				}
				ParseUser user = new ParseUser();
				// The trimmed email also serves as the username, so a later login with the same
				// email finds this account.
				user.setUsername(email());
				user.setEmail(email());
				// Other users read "name", since the server hides "email" from them.
				user.put("name", email());
				user.setPassword(password());
				user.signUpInBackground(new SignUpCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							saveInstall();
						} else {
							showError(e);
						}
					}
				});
			}
		});
	}

	private String email() {
		// Trimmed, so stray spaces neither pass the empty check nor reach the server; the password
		// is not trimmed.
		return edtEmail.getText().toString().trim();
	}

	private String password() {
		return edtPassword.getText().toString();
	}

	private boolean filledIn() {
		if (email().isEmpty() || password().isEmpty()) {
			Toast.makeText(LoginActivity.this, "Enter your email and password", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void showError(ParseException e) {
		Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	/** ShowTask finds the sender's newest Installs row to push to them. */
	private void saveInstall() {
		// The installation is saved first so that getObjectId below returns its server id; an
		// unsaved object has none.
		final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e != null) {
					showError(e);
					return;
				}
				ParseObject installs = new ParseObject("Installs");
				// The login or sign-up that just succeeded set the current user, so this is the
				// user this device belongs to.
				installs.put("user", ParseUser.getCurrentUser());
				installs.put("installId", installation.getObjectId());
				installs.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							// Finishing removes the login screen, so Back from MainActivity does
							// not return to it.
							finish();
						} else {
							showError(e);
						}
					}
				});
			}
		});
	}
}
