/*
 * Covers the login screen end to end. The launcher redirects when nobody is logged in. Sign-up
 * sets the username and email and leaves exactly one Installs row for this installation. A wrong
 * password keeps the screen open, and the right one opens MainActivity. An empty email is refused
 * on the device, before any request is sent.
 */
package com.prinobex.NORushNOCrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginActivityTest extends ServerTest {
	@Test
	public void launcherWithNobodyLoggedInOpensTheLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no user logged in, MainActivity finishes itself and starts LoginActivity.
		assertTrue(main.isFinishing());
		next(main, LoginActivity.class);
	}

	@Test
	public void signUpLogsInTiesTheInstallationAndOpensMainActivity() throws Exception {
		String email = newEmail();
		final LoginActivity login = login(email, PASSWORD, R.id.btnSignUp);
		waitFor(() -> login.isFinishing());
		assertEquals(email, ParseUser.getCurrentUser().getUsername());
		assertEquals(email, ParseUser.getCurrentUser().getEmail());
		next(login, MainActivity.class);

		List<ParseObject> installs = ParseQuery.getQuery("Installs")
				.whereEqualTo("user", ParseUser.getCurrentUser()).find();
		assertEquals(1, installs.size());
		assertEquals(ParseInstallation.getCurrentInstallation().getObjectId(),
				installs.get(0).getString("installId"));

		ParseUser.logOut();
		final LoginActivity wrong = login(email, "wrong password", R.id.btnLogIn);
		// No screen change follows a failed login, so the first toast is the sign that the answer
		// came back.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(ParseUser.getCurrentUser());
		assertFalse(wrong.isFinishing());

		final LoginActivity right = login(email, PASSWORD, R.id.btnLogIn);
		waitFor(() -> right.isFinishing());
		assertEquals(email, ParseUser.getCurrentUser().getUsername());
		next(right, MainActivity.class);
	}

	@Test
	public void emptyEmailIsRefusedWithoutARequest() {
		LoginActivity login = login("", PASSWORD, R.id.btnSignUp);
		assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());
		// Running the main looper's pending work shows that no callback was queued behind the
		// refusal.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ParseUser.getCurrentUser());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
