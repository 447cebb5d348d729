/*
 * Base class for the app tests. Each test runs under Robolectric against a live Parse server,
 * drives real screens, and then checks server rows directly. waitFor is the single point of
 * synchronisation: it pumps the main looper while polling, so Parse's background callbacks get
 * delivered. The screen helpers build an activity, type into its fields and press its buttons, and
 * next follows the intent that an activity started. Other helpers check countdowns and their
 * threads, end a session through the REST API and read push-status rows.
 */
package com.prinobex.NORushNOCrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Runs the app against the parse-server started by .ci/run, with the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	static final String PASSWORD = "secret1";

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 15-second limit is checked after each attempt, so a condition that turns true on the
		// last poll still passes.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs the callbacks posted to the main thread, so the condition sees
			// their effects. Without it, Parse's results would never be delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	static String newEmail() {
		// Eight random hex characters keep emails unique on a server shared by every test, so
		// sign-ups never collide with earlier accounts.
		return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Fills in the login screen and presses Log In or Sign Up; answers the screen. */
	static LoginActivity login(String email, String password, int button) {
		// setup runs create, start and resume, so the fields and listeners exist before typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edtEmail, email);
		type(login, R.id.edtPassword, password);
		login.findViewById(button).performClick();
		return login;
	}

	/** Signs a new user up through the login screen, which opens MainActivity when done. */
	static String signUp(String email) throws Exception {
		final LoginActivity login = login(email, PASSWORD, R.id.btnSignUp);
		// LoginActivity finishes only after the Installs row is saved. After this wait the user is
		// logged in and tied to this installation.
		waitFor(() -> login.isFinishing());
		return email;
	}

	/** Logs out and starts the app anew, as another user's phone would, with nothing in memory. */
	static void startAgain() {
		ParseUser.logOut();
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** A due time on a whole minute, as the pickers give it. */
	static Calendar dueIn(int days) {
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, days);
		// Matches what MainActivity builds from the pickers, so the stored taskDate equals
		// getTimeInMillis exactly.
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		return due;
	}

	/** Sends a task from MainActivity as the current user, and waits for the form to clear. */
	static void sendTask(String name, String desc, String receiver, Calendar due) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.edtTaskName, name);
		type(main, R.id.edtDescription, desc);
		type(main, R.id.edtReceiver, receiver);
		((DatePicker) main.findViewById(R.id.datePicker)).updateDate(
				due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
		TimePicker timePicker = main.findViewById(R.id.timePicker);
		timePicker.setHour(due.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(due.get(Calendar.MINUTE));
		main.findViewById(R.id.btnSendTask).performClick();
		// The form clears only after a successful save, so an empty name means the row is on the
		// server.
		waitFor(() -> text(main, R.id.edtTaskName).isEmpty());
	}

	/** Starts the activity that the given one started last, with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The comparison names the wrong screen if one was started. A null intent means nothing
		// was started, and it ends in an exception.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Building the screen from the same intent gives it everything the starting screen passed
		// along.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The options menu item as the screen shows it. */
	static MenuItem menuItem(Activity screen, int id) {
		RoboMenu menu = new RoboMenu(screen);
		// Calling both hooks in order reproduces the visibility that each screen sets in
		// onPrepareOptionsMenu.
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	/** Waits for the countdown and checks that it shows the time left until due. */
	static void assertCountdown(final Activity show, Calendar due) throws Exception {
		waitFor(() -> !text(show, R.id.txtShowTimer).isEmpty());
		String[] parts = text(show, R.id.txtShowTimer).split(":");
		// Turns days:hours:minutes:seconds into seconds. For example, 02:23:59:58 gives
		// ((2*24+23)*60+59)*60+58 = 259198.
		long shown = ((Long.parseLong(parts[0]) * 24 + Long.parseLong(parts[1])) * 60
				+ Long.parseLong(parts[2])) * 60 + Long.parseLong(parts[3]);
		long left = (due.getTimeInMillis() - System.currentTimeMillis()) / 1000;
		// Three seconds of slack cover the gap between the screen's last tick and this reading.
		assertEquals(left, shown, 3);
	}

	/** The threads that run code of the screen's class, such as its countdown. */
	static Set<Thread> countdowns(Class<? extends Activity> screen) {
		Set<Thread> threads = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// A thread counts when any frame on its stack belongs to an inner or anonymous
				// class of the screen.
				if (frame.getClassName().startsWith(screen.getName() + "$")) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	/** Opens the list's row, leaves the screen that it opens, and checks that its countdown ends. */
	static void assertCountdownEndsWhenLeft(Activity list, int position, Class<? extends Activity> screen)
			throws Exception {
		// Threads that earlier screens left running are excluded, so only the countdown that this
		// opening starts is checked.
		final Set<Thread> before = countdowns(screen);
		shadowOf((ListView) list.findViewById(R.id.taskList)).performItemClick(position);
		ActivityController<? extends Activity> show =
				Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup();
		final Set<Thread> started = new HashSet<>();
		waitFor(() -> {
			started.addAll(countdowns(screen));
			started.removeAll(before);
			return !started.isEmpty();
		});
		// Runs the whole lifecycle to destroy, so the screen's teardown runs. Each new countdown
		// thread must then stop within three seconds.
		show.pause().stop().destroy();
		for (Thread thread : started) {
			thread.join(3000);
			assertFalse(thread.isAlive());
		}
	}

	/** Ends the current user's session on the server, so that the app's next request fails. */
	static void endSessionOnServer() throws Exception {
		// This request goes around the SDK, so the app still holds the now-dead token and its next
		// request fails.
		HttpURLConnection connection =
				(HttpURLConnection) new URL("http://localhost:1337/parse/logout").openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		connection.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
		connection.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
		assertEquals(200, connection.getResponseCode());
	}

	/** The server's _PushStatus rows, newest first, read with the master key. */
	static JSONArray pushStatus() throws Exception {
		URL url = new URL("http://localhost:1337/parse/classes/_PushStatus?order="
				+ URLEncoder.encode("-createdAt", "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		connection.setRequestProperty("X-Parse-Master-Key", "NORushNOCrushMasterKey");
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole response body a single token.
			return new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("results");
		}
	}
}
