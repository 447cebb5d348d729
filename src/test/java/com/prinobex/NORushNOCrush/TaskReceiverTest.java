/*
 * Tests the receiver's side. One user sends two tasks to a fresh email, the app restarts, and that
 * email signs up; TaskReceiver must then find the tasks by receiver and show each sender. Rows
 * open ShowTask by position. Cancel and complete must change taskStatus on the server and leave a
 * push in _PushStatus aimed at the sender's newest installation. Other tests cover the empty list,
 * a failed cancel after the session ends, the menu, Back and the end of the countdown.
 */
package com.prinobex.NORushNOCrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class TaskReceiverTest extends ServerTest {
	String sender;
	String receiver;
	/**
	 * One due time, three days ahead, serves every task in a test, so countdowns are checked
	 * against it.
	 */
	Calendar due = dueIn(3);

	/** A second user sends two tasks to a new user, who is then logged in. */
	void twoTasksSentToMe() throws Exception {
		sender = signUp(newEmail());
		receiver = newEmail();
		sendTask("Water plants", "Balcony too", receiver, due);
		sendTask("Pay rent", "By transfer", receiver, due);
		// Restarting before the receiver signs up means nothing of the sender's session carries
		// over.
		startAgain();
		signUp(receiver);
	}

	static TaskReceiver myTasks() throws Exception {
		final TaskReceiver myTasks = Robolectric.buildActivity(TaskReceiver.class).setup().get();
		// The list counts as loaded once rows arrive or the no-task text shows; either one ends
		// the wait.
		waitFor(() -> myTasks.listAdapter.getCount() > 0 || shown(myTasks, R.id.txtNoTask));
		return myTasks;
	}

	static ShowTask open(int position) throws Exception {
		TaskReceiver myTasks = myTasks();
		ListView list = myTasks.findViewById(R.id.taskList);
		shadowOf(list).performItemClick(position);
		return next(myTasks, ShowTask.class);
	}

	static String statusOnServer(String taskName, String receiver) throws Exception {
		// Each test uses a fresh receiver email, so the receiver and the task name together pick
		// out one row.
		return ParseQuery.getQuery("SendTask").whereEqualTo("receiver", receiver)
				.whereEqualTo("taskName", taskName).getFirst().getString("taskStatus");
	}

	/** Waits for a push in _PushStatus to the sender's installation with that alert. */
	void assertPushedToSender(final String alert) throws Exception {
		ParseUser senderUser = ParseUser.getQuery().whereEqualTo("username", sender).getFirst();
		// Takes the newest Installs row, because each sign-up or login adds one through
		// saveInstall.
		final String installId = ParseQuery.getQuery("Installs").whereEqualTo("user", senderUser)
				.orderByDescending("createdAt").getFirst().getString("installId");
		waitFor(() -> {
			JSONArray pushes = pushStatus();
			for (int i = 0; i < pushes.length(); i++) {
				JSONObject push = pushes.getJSONObject(i);
				// The row stores both the payload and the query as JSON strings, so each is parsed
				// again to compare the alert text and the target installation.
				if (alert.equals(new JSONObject(push.getString("payload")).getString("alert"))
						&& installId.equals(new JSONObject(push.getString("query")).getString("objectId"))) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void myTasksListsReceivedTasksWithTheirSender() throws Exception {
		twoTasksSentToMe();
		TaskReceiver myTasks = myTasks();
		ListView list = myTasks.findViewById(R.id.taskList);
		assertEquals(2, myTasks.listAdapter.getCount());
		View row = myTasks.listAdapter.getView(0, null, list);
		assertEquals("Water plants", ((TextView) row.findViewById(R.id.txtTaskName)).getText().toString());
		assertEquals(sender, ((TextView) row.findViewById(R.id.txtSenderName)).getText().toString());
		assertFalse(shown(myTasks, R.id.txtNoTask));

		ShowTask show = open(0);
		assertEquals("Water plants", text(show, R.id.txtShowTaskName));
		assertEquals(sender, text(show, R.id.txtShowSenderName));
		assertEquals("Balcony too", text(show, R.id.txtShowDesc));
		assertEquals("Task Status: Running", text(show, R.id.txtTaskStatus));
		assertCountdown(show, due);
	}

	@Test
	public void noReceivedTasksShowsTheNoTaskText() throws Exception {
		signUp(newEmail());
		TaskReceiver myTasks = myTasks();
		assertTrue(shown(myTasks, R.id.txtNoTask));
		assertFalse(shown(myTasks, R.id.taskList));
	}

	@Test
	public void cancelAndCompleteSaveTheStatusAndPushToTheSender() throws Exception {
		twoTasksSentToMe();
		// Row 0 is Water plants and row 1 is Pay rent, in send order. Each open rebuilds the list
		// from the server.
		open(0).findViewById(R.id.btnCancelTask).performClick();
		waitFor(() -> "Cancelled".equals(statusOnServer("Water plants", receiver)));
		assertPushedToSender(receiver + " cancelled the task");

		open(1).findViewById(R.id.btnCompleteTask).performClick();
		waitFor(() -> "Complete".equals(statusOnServer("Pay rent", receiver)));
		assertPushedToSender(receiver + " completed the task");

		final ShowTask cancelled = open(0);
		assertEquals("Task Status: Cancelled", text(cancelled, R.id.txtTaskStatus));
		waitFor(() -> !text(cancelled, R.id.txtShowTimer).isEmpty());
		// A cancelled task shows a zero timer and no action buttons.
		assertEquals("00:00:00:00", text(cancelled, R.id.txtShowTimer));
		assertFalse(shown(cancelled, R.id.btnCancelTask));
		assertFalse(shown(cancelled, R.id.btnCompleteTask));
	}

	@Test
	public void aFailedCancelShowsWhy() throws Exception {
		String me = signUp(newEmail());
		// Sending a task to oneself gives the only user in this test a task to open.
		sendTask("Water plants", "", me, due);
		ShowTask show = open(0);
		// The session ends after the screen has loaded, so only the cancel's save fails.
		endSessionOnServer();
		show.findViewById(R.id.btnCancelTask).performClick();
		waitFor(() -> "Invalid session token".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingATaskEndsItsCountdownBackReturnsToMyTasksAndTheMenuOpensNewTask() throws Exception {
		twoTasksSentToMe();
		ShowTask show = open(0);
		// The list and the detail screen must both hide my_task and open MainActivity from
		// new_task.
		for (Activity screen : new Activity[] {myTasks(), show}) {
			assertFalse(menuItem(screen, R.id.my_task).isVisible());
			assertTrue(shadowOf(screen).clickMenuItem(R.id.new_task));
			next(screen, MainActivity.class);
		}
		// Back from the detail screen must start TaskReceiver, which next checks.
		show.onBackPressed();
		next(show, TaskReceiver.class);
		assertCountdownEndsWhenLeft(myTasks(), 0, ShowTask.class);
	}
}
