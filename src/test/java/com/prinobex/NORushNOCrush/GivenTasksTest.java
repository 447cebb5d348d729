/*
 * Drives the GivenTasks list and the ShowGivenTasks detail screen through the real UI. One user
 * sends a task, the app restarts, and a second user sends two tasks; the list must show only the
 * second user's tasks. The helpers open the list from MainActivity's button, wait for the progress
 * dialog to close, and click rows through the list's shadow. Other tests cover a failed load after
 * the session ends on the server, and an empty list with its menu.
 */
package com.prinobex.NORushNOCrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class GivenTasksTest extends ServerTest {
	static GivenTasks givenTasks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnGivenTasks).performClick();
		final GivenTasks given = next(main, GivenTasks.class);
		// The progress dialog closes whether the load succeeds or fails, so this wait also serves
		// the failed-load test.
		waitFor(() -> !given.progress.isShowing());
		return given;
	}

	static ShowGivenTasks open(int position) throws Exception {
		GivenTasks given = givenTasks();
		shadowOf((ListView) given.findViewById(R.id.taskList)).performItemClick(position);
		return next(given, ShowGivenTasks.class);
	}

	@Test
	public void givenTasksListsMySentTasksOldestFirstAndOpensThem() throws Exception {
		signUp(newEmail());
		sendTask("Not mine", "", "someone@example.com", dueIn(1));
		// The first user's task must not appear in the second user's list.
		startAgain();
		signUp(newEmail());
		Calendar due = dueIn(4);
		sendTask("First", "One", "ann@example.com", due);
		// Both tasks have the same due time, and the rows are expected in send order, First before
		// Second.
		sendTask("Second", "Two", "bob@example.com", due);

		GivenTasks given = givenTasks();
		ListView list = given.findViewById(R.id.taskList);
		assertEquals(2, given.listAdapter.getCount());
		String[][] rows = {{"First", "ann@example.com"}, {"Second", "bob@example.com"}};
		for (int i = 0; i < rows.length; i++) {
			View row = given.listAdapter.getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.txtTaskName)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.txtSenderName)).getText().toString());
		}

		ShowGivenTasks show = open(1);
		assertEquals("Second", text(show, R.id.txtShowTaskName));
		assertEquals("bob@example.com", text(show, R.id.txtShowSenderName));
		assertEquals("Two", text(show, R.id.txtShowDesc));
		assertEquals("Running", text(show, R.id.txtTaskStatus));
		// The sender's detail screen shows neither the cancel button nor the complete button.
		assertFalse(shown(show, R.id.btnCancelTask));
		assertFalse(shown(show, R.id.btnCompleteTask));
		assertCountdown(show, due);

		ParseObject first = ParseQuery.getQuery("SendTask").whereEqualTo("taskName", "First")
				.whereEqualTo("sender", ParseUser.getCurrentUser()).getFirst();
		// Marking First complete on the server checks that a finished task's timer reads all zeros
		// instead of counting down.
		first.put("taskStatus", "Complete");
		first.save();
		final ShowGivenTasks complete = open(0);
		waitFor(() -> !text(complete, R.id.txtShowTimer).isEmpty());
		assertEquals("00:00:00:00", text(complete, R.id.txtShowTimer));
		// Leaving the detail screen must stop the countdown thread it started.
		assertCountdownEndsWhenLeft(givenTasks(), 0, ShowGivenTasks.class);
	}

	@Test
	public void aFailedLoadEndsTheLoadingAndShowsWhy() throws Exception {
		signUp(newEmail());
		// With the session ended, the list's load fails with the server's invalid-session error,
		// and that error must appear as a toast.
		endSessionOnServer();
		givenTasks();
		assertEquals("Invalid session token", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noGivenTasksShowsTheNoTaskTextAndTheMenuOpensNewTask() throws Exception {
		signUp(newEmail());
		GivenTasks given = givenTasks();
		assertTrue(shown(given, R.id.txtNoTask));
		assertFalse(shown(given, R.id.taskList));

		assertFalse(menuItem(given, R.id.my_task).isVisible());
		assertTrue(shadowOf(given).clickMenuItem(R.id.new_task));
		next(given, MainActivity.class);
	}
}
