/*
 * On start it checks for a logged-in user and redirects to the login screen if there is none.
 * Otherwise it builds the new-task form. Send turns the name, description, receiver and picked
 * date and time into a SendTask row with status Running. Choose loads every user ordered by name
 * into a dialog and copies the picked user's name into the receiver box. A button and the menu
 * lead to the given-task and received-task lists; the new-task menu item is hidden on this screen.
 * Every server call runs in the background and reports failure in a toast.
 */
package com.prinobex.NORushNOCrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The launcher and the new-task screen: sends a SendTask to a receiver's email. With nobody
 * logged in it opens LoginActivity instead.
 */
public class MainActivity extends Activity {
	EditText edtTaskName, edtDescription, edtReceiver;
	DatePicker datePicker;
	TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning before setContentView leaves the view fields null, so nothing below may run on
		// a logged-out start.
		if (ParseUser.getCurrentUser() == null) {
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);

		edtTaskName = findViewById(R.id.edtTaskName);
		edtDescription = findViewById(R.id.edtDescription);
		edtReceiver = findViewById(R.id.edtReceiver);
		datePicker = findViewById(R.id.datePicker);
		timePicker = findViewById(R.id.timePicker);

		findViewById(R.id.btnSendTask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTask();
			}
		});

		findViewById(R.id.btnChooseReceiver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseReceiver();
			}
		});

		findViewById(R.id.btnGivenTasks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, GivenTasks.class));
			}
		});
	}

	private void sendTask() {
		String taskName = edtTaskName.getText().toString().trim();
		String receiver = edtReceiver.getText().toString().trim();
		// Only the name and receiver are required, and the description may be empty. A refused
		// send saves nothing and keeps the typed text.
		if (taskName.isEmpty() || receiver.isEmpty()) {
			Toast.makeText(MainActivity.this, "Enter a task name and a receiver", Toast.LENGTH_SHORT).show();
			return;
		}

		Calendar due = Calendar.getInstance();
		// DatePicker months start at zero, as Calendar's do, so they pass straight through.
		// Seconds and milliseconds are zeroed, so the stored time falls on a whole minute: picking
		// 14:30 gives 14:30:00.000.
		due.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getHour(), timePicker.getMinute(), 0);
		due.set(Calendar.MILLISECOND, 0);

		ParseObject task = new ParseObject("SendTask");
		task.put("taskName", taskName);
		task.put("description", edtDescription.getText().toString());
		task.put("receiver", receiver);
		task.put("sender", ParseUser.getCurrentUser());
		// Stored as epoch milliseconds, a long, rather than as a Date.
		task.put("taskDate", due.getTimeInMillis());
		task.put("taskStatus", "Running");
		task.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					Toast.makeText(MainActivity.this, "Task sent", Toast.LENGTH_SHORT).show();
					// The form is cleared only after a successful save, so a failed send can be
					// retried without retyping. The tests treat an empty name as the sign that the
					// save finished.
					edtTaskName.setText("");
					edtDescription.setText("");
					edtReceiver.setText("");
				} else {
					Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void chooseReceiver() {
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.orderByAscending("name");
		query.findInBackground(new FindCallback<ParseUser>() {
			@Override
			public void done(List<ParseUser> users, ParseException e) {
				if (e != null) {
					Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog's adapter and its click listener share this one list, so the index of
				// a click names the user shown in that row.
				final ArrayList<ParseObject> userList = new ArrayList<ParseObject>(users);
				new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.choose_receiver)
						.setAdapter(new CustomDialogAdapter(MainActivity.this, userList),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Takes the user's name field, which sign-up sets to the
										// email, so the receiver matches the address tasks are
										// sent to.
										edtReceiver.setText(userList.get(which).getString("name"));
									}
								})
						.show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This is the new-task screen.
		menu.findItem(R.id.new_task).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only my_task is handled here; other items fall through to the default handling.
		if (item.getItemId() == R.id.my_task) {
			startActivity(new Intent(MainActivity.this, TaskReceiver.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
