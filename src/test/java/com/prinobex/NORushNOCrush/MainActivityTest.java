/*
 * Sends tasks through MainActivity's form and reads them back from the server by sender. The tests
 * check every stored field, the refusal of an empty name, the receiver dialog and the menu.
 * sentTasks queries by the current user, so each test first signs up a fresh email and sees only
 * its own rows.
 */
package com.prinobex.NORushNOCrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class MainActivityTest extends ServerTest {
	static List<ParseObject> sentTasks() throws Exception {
		return ParseQuery.getQuery("SendTask").whereEqualTo("sender", ParseUser.getCurrentUser()).find();
	}

	@Test
	public void sendTaskSavesAllSixFields() throws Exception {
		signUp(newEmail());
		Calendar due = dueIn(2);
		sendTask("Buy milk", "Two litres", "friend@example.com", due);

		List<ParseObject> tasks = sentTasks();
		assertEquals(1, tasks.size());
		ParseObject task = tasks.get(0);
		assertEquals("Buy milk", task.getString("taskName"));
		assertEquals("Two litres", task.getString("description"));
		assertEquals("friend@example.com", task.getString("receiver"));
		assertEquals(ParseUser.getCurrentUser().getObjectId(), task.getParseUser("sender").getObjectId());
		// Comes back exact because dueIn and MainActivity both zero the seconds and milliseconds,
		// so the picker round trip loses nothing.
		assertEquals(due.getTimeInMillis(), task.getNumber("taskDate"));
		assertEquals("Running", task.getString("taskStatus"));
	}

	@Test
	public void emptyTaskNameIsRefusedAndSavesNothing() throws Exception {
		signUp(newEmail());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.edtReceiver, "friend@example.com");
		main.findViewById(R.id.btnSendTask).performClick();
		assertEquals("Enter a task name and a receiver", ShadowToast.getTextOfLatestToast());
		// A refused send keeps what was typed.
		assertEquals("friend@example.com", text(main, R.id.edtReceiver));
		assertTrue(sentTasks().isEmpty());
	}

	@Test
	public void receiverDialogListsTheUsersAndFillsTheReceiver() throws Exception {
		// A second account gives the dialog someone other than the current user; that account's
		// name is its email.
		String other = signUp(newEmail());
		ParseUser.logOut();
		signUp(newEmail());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnChooseReceiver).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		ListAdapter adapter = list.getAdapter();
		int position = -1;
		// The dialog lists every user on the server sorted by name, and earlier tests add users
		// too, so the row is searched for rather than assumed.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView name = adapter.getView(i, null, list).findViewById(R.id.txtDialogUsername);
			if (other.equals(name.getText().toString())) {
				position = i;
			}
		}
		assertTrue(position >= 0);
		// Clicking through the ListView runs the dialog's click listener, which fills the receiver
		// from the same index.
		list.performItemClick(null, position, position);
		assertEquals(other, text(main, R.id.edtReceiver));
	}

	@Test
	public void menuHidesNewTaskAndOpensMyTasks() throws Exception {
		signUp(newEmail());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// menuItem runs both the create and the prepare hooks, so an item hidden by the screen
		// reads as hidden here.
		assertFalse(menuItem(main, R.id.new_task).isVisible());
		assertTrue(shadowOf(main).clickMenuItem(R.id.my_task));
		next(main, TaskReceiver.class);
	}
}
