/*
 * Lists the tasks the current user has sent and opens one in detail when tapped. onCreate starts a
 * background query for SendTask objects whose sender is the current user, then wires the list to
 * an adapter over arrayList. The query callback refills that same list, refreshes the adapter,
 * closes the loading dialog and shows an empty-state message when nothing came back. Tapping a row
 * copies its fields into an Intent for ShowGivenTasks.
 */
package com.prinobex.NORushNOCrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class GivenTasks extends Activity{
	ListView taskList;
	GivenTaskListAdapter listAdapter;
	ProgressDialog progress;
	TextView txtNoTask;

	/**
	 * The adapter, the query callback and the click handler all share this list, and it is
	 * refilled in place so the adapter keeps seeing the same list.
	 */
	ArrayList<ParseObject> arrayList = new ArrayList<ParseObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_receiver);
		
		// The query callback uses listAdapter, progress and the views assigned below. Parse
		// delivers the callback on the main thread after onCreate returns, so those fields are set
		// by then.
		getTask();
		taskList = findViewById(R.id.taskList);
		txtNoTask = findViewById(R.id.txtNoTask);
		progress = new ProgressDialog(this);
		progress.setTitle("Loading");
		progress.show();

		listAdapter = new GivenTaskListAdapter(this, arrayList);
		taskList.setAdapter(listAdapter);
		
		taskList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {

				String taskName = arrayList.get(position).getString("taskName");
				String receiver=arrayList.get(position).getString("receiver");
				String desc=arrayList.get(position).getString("description");
				String status=arrayList.get(position).getString("taskStatus");
				// The numeric due time travels as a string, and ShowGivenTasks parses it back with
				// Long.parseLong.
				String date=arrayList.get(position).getNumber("taskDate")+"";
				
				// These extra keys must match the ones ShowGivenTasks reads.
				Intent i = new Intent(GivenTasks.this, ShowGivenTasks.class);
				i.putExtra("taskName", taskName);
				i.putExtra("receiver", receiver);
				Log.d("ReceiverName", receiver);
				i.putExtra("desc", desc);
				i.putExtra("date", date);
				i.putExtra("taskStatus", status);
				startActivity(i);

			}

		});
		
	}
	private void getTask() {

		// Needs a logged-in user, because the username log call below dereferences it.
		ParseUser user=ParseUser.getCurrentUser();

		ParseQuery<ParseObject> query = ParseQuery.getQuery("SendTask");
		query.whereEqualTo("sender", user);
		Log.d("Email", user.getUsername());
		query.orderByAscending("createdAt");
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> mytask, ParseException e) {
				
				if (e == null) {
					Log.d("GetGivenTaskList", mytask.size() + "");
					// Clearing first means a repeated query replaces the rows rather than
					// appending to them.
					arrayList.clear();
					arrayList.addAll(mytask);
					listAdapter.notifyDataSetChanged();
					progress.dismiss();
					if (arrayList.size()==0) {
						txtNoTask.setVisibility(View.VISIBLE);
						taskList.setVisibility(View.INVISIBLE);
						Log.d("GivenTaskList ", arrayList.size()+" ");
						progress.dismiss();
					}
				} else {
					Log.d("Task Failllllllllllll", "Error: " + e.getMessage());
					progress.dismiss();
					Toast.makeText(GivenTasks.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}

			}
		});

		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the my_task entry of the shared main menu on this screen.
		menu.findItem(R.id.my_task).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId() == R.id.new_task) {
				startActivity(new Intent(GivenTasks.this, MainActivity.class));
				return true;
			} else {
				return super.onOptionsItemSelected(item);
			}
	}
}
