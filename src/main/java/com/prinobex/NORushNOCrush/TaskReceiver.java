/*
 * Lists the SendTask rows whose receiver matches the signed-in user's email, oldest first, and
 * opens ShowTask for the row that is tapped. The query runs in the background while a loading
 * dialog is shown. Its callback refills the list the adapter shares, dismisses the dialog and
 * shows a no-task message when the list is empty. Tapping a row passes its fields as intent
 * extras, passes the sender through Sender.parseUser, and closes this list.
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

public class TaskReceiver extends Activity {

    /**
     * The adapter is built on this same list object, so the callback refills it in place and then
     * notifies the adapter, rather than replacing it.
     */
    ArrayList<ParseObject> arrayList = new ArrayList<ParseObject>();
    CustomListAdapter listAdapter;
    ProgressDialog progress;
    TextView txtNoTask;

    ListView taskList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_receiver);

        // The query starts before listAdapter, progress, txtNoTask and taskList are assigned, yet
        // its callback uses all of them, so this relies on the result arriving after onCreate has
        // finished.
        getTask();

        taskList = findViewById(R.id.taskList);
        txtNoTask = findViewById(R.id.txtNoTask);
        progress = new ProgressDialog(TaskReceiver.this);
        progress.setTitle("Loading");
        progress.show();

        listAdapter = new CustomListAdapter(TaskReceiver.this, arrayList);
        taskList.setAdapter(listAdapter);

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes arrayList directly because the adapter shows exactly this list,
                // in this order.
                String taskName = arrayList.get(position).getString("taskName");
                ParseUser sender = arrayList.get(position).getParseUser("sender");
                String desc = arrayList.get(position).getString("description");
                String status = arrayList.get(position).getString("taskStatus");
                // The numeric due time is sent as a decimal string; ShowTask turns it back into a
                // long with Long.parseLong.
                String date = String.valueOf(arrayList.get(position).getNumber("taskDate"));
                String ObjId = arrayList.get(position).getObjectId();

                // The sender user is handed over through the static Sender.parseUser, which
                // ShowTask reads in its onCreate.
                Sender.parseUser = sender;

                Intent i = new Intent(TaskReceiver.this, ShowTask.class);
                i.putExtra("taskName", taskName);
                i.putExtra("desc", desc);
                i.putExtra("date", date);
                i.putExtra("ObjId", ObjId);
                i.putExtra("taskStatus", status);
                startActivity(i);
                // Finishing removes the list from the back stack; ShowTask's back handler starts a
                // new one.
                finish();
            }
        });
    }

    private void getTask() {
        String email = ParseUser.getCurrentUser().getEmail();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("SendTask");
        // Tasks are matched on the receiver's email address, not on a user pointer.
        query.whereEqualTo("receiver", email);
        // Loads the sender user along with each task, so the sender name can be read without
        // another fetch.
        query.include("sender");
        Log.d("Email", email);
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> mytask, ParseException e) {

                if (e == null) {
                    Log.d("GetTaskList", mytask.size() + "");
                    arrayList.clear();
                    arrayList.addAll(mytask);
                    listAdapter.notifyDataSetChanged();

                    progress.dismiss();

                    // With no tasks, the empty list is hidden and the no-task text is shown in its
                    // place.
                    if (arrayList.size() == 0) {
                        progress.dismiss();
                        txtNoTask.setVisibility(View.VISIBLE);
                        taskList.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Log.d("Task Failllllllllllll", "Error: " + e.getMessage());
                    // On a query error the dialog is closed and the message is shown in a toast;
                    // the list stays as it was.
                    progress.dismiss();
                    Toast.makeText(TaskReceiver.this, e.getMessage(), Toast.LENGTH_SHORT).show();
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
        // As in ShowTask, hides my_task from the shared menu on this screen.
        MenuItem item = menu.findItem(R.id.my_task);
        item.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.new_task) {
            Intent assignTask = new Intent(TaskReceiver.this, MainActivity.class);
            startActivity(assignTask);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
