/*
 * Shows one received task from the values passed in the starting intent, with a countdown to its
 * due time, and lets the receiver cancel or complete it. The sender comes from the static
 * Sender.parseUser, which TaskReceiver sets just before starting this screen. Either button makes
 * a chain of background calls: fetch the SendTask row, write the new status, find the sender's
 * newest Installs row, then call the "sendPush" cloud function with its installId. The screen
 * finishes right after a button is pressed, so that chain completes after the activity is gone. A
 * worker thread refreshes the timer on the UI thread once a second.
 */
package com.prinobex.NORushNOCrush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShowTask extends Activity {

    /**
     * The task's due time in epoch milliseconds, parsed from the "date" extra on every tick;
     * currentTime and remainingTime are recomputed with it on each tick.
     */
    long timer;
    long currentTime;
    long remainingTime;
    /**
     * Set from Sender.parseUser rather than an intent extra; both the sender name shown and the
     * Installs lookup for push notifications read it.
     */
    ParseUser sender;
    /**
     * Only "Cancelled", "Complete" and "Running" are handled; any other value leaves the buttons
     * visible with their layout text.
     */
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showtask);

        TextView txtShowTaskName = findViewById(R.id.txtShowTaskName);
        TextView txtShowSenderName = findViewById(R.id.txtShowSenderName);
        TextView txtShowDesc = findViewById(R.id.txtShowDesc);
        TextView txtSenderReceiver = findViewById(R.id.txtSenderReceiver);
        final TextView txtTaskStatus = findViewById(R.id.txtTaskStatus);
        final TextView txtShowTimer = findViewById(R.id.txtShowTimer);
        final Button btnCancelTask = findViewById(R.id.btnCancelTask);
        final Button btnCompleteTask = findViewById(R.id.btnCompleteTask);

        Intent taskIntent = getIntent();

        final String taskName = taskIntent.getStringExtra("taskName");
        sender = Sender.parseUser;
        String desc = taskIntent.getStringExtra("desc");
        status = taskIntent.getStringExtra("taskStatus");
        final String date = taskIntent.getStringExtra("date");
        final String ObjId = taskIntent.getStringExtra("ObjId");

        txtShowTaskName.setText(taskName);
        txtShowSenderName.setText(sender.getUsername());
        txtShowDesc.setText(desc);
        txtSenderReceiver.setText("Sender: ");
        txtTaskStatus.setText("Task Status: " + status);

        // A finished task hides both buttons so its status cannot be changed again from here.
        if (status.equals("Cancelled")) {
            btnCancelTask.setVisibility(View.INVISIBLE);
            btnCompleteTask.setVisibility(View.INVISIBLE);
        }

        if (status.equals("Complete")) {
            btnCancelTask.setVisibility(View.INVISIBLE);
            btnCompleteTask.setVisibility(View.INVISIBLE);
        }

        if (status.equals("Running")) {
            btnCancelTask.setText("Cancel Task");
            btnCompleteTask.setText("Complete Task");
        }

        btnCancelTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ShowTask.this, "Task Canceled", Toast.LENGTH_SHORT).show();
                // This only starts the background fetch and save; the label change and finish() do
                // not wait for it to succeed.
                cancelTask(ObjId);
                txtTaskStatus.setText("Task Status: Cancelled");

                finish();
            }
        });

        btnCompleteTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ShowTask.this, "Task Complete", Toast.LENGTH_SHORT).show();
                // Runs the same fetch, save and push chain as cancel, but with the "Complete"
                // status and message.
                completeTask(ObjId);
                txtTaskStatus.setText("Task Status: Complete");
                finish();
            }
        });

        // Refreshes the countdown to the task date once a second, until the activity is destroyed
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // isDestroyed() is checked before each one-second sleep; the view updates are
                // posted to the UI thread because views may only be touched there.
                while (!isDestroyed()) {
                    SystemClock.sleep(1000);
                    ShowTask.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, if the due time is 90061000 ms after now, remainingTime
                            // is 90061000; it goes negative once the due time has passed.
                            timer = Long.parseLong(date);
                            Calendar currentDate = Calendar.getInstance();
                            currentTime = currentDate.getTimeInMillis();
                            remainingTime = timer - currentTime;

                            Log.d("Timerrrrr", "" + remainingTime);

                            // Finished tasks always show an all-zero timer, whatever their due
                            // time.
                            if (status.equals("Cancelled")) {
                                txtShowTimer.setText("00:00:00:00");
                            } else if (status.equals("Complete")) {
                                txtShowTimer.setText("00:00:00:00");
                            } else {
                                // Each field is the remainder within its larger unit: 90061000 ms
                                // gives 1 day, 25 hours % 24 = 1, 1501 minutes % 60 = 1 and 90061
                                // seconds % 60 = 1, so "01:01:01:01".
                                String textTimer = String.format("%02d:%02d:%02d:%02d", TimeUnit.MILLISECONDS.toDays(remainingTime), TimeUnit.MILLISECONDS.toHours(remainingTime) % TimeUnit.DAYS.toHours(1), TimeUnit.MILLISECONDS.toMinutes(remainingTime) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(remainingTime) % TimeUnit.MINUTES.toSeconds(1));
                                txtShowTimer.setText(textTimer);
                            }
                        }
                    });
                }
            }
        });

        thread.start();
    }

    public void cancelTask(final String ObjId) {
        // Fetches the task by object id and, on success, sets taskStatus to "Cancelled" and
        // notifies the sender; on a fetch error only a toast is shown and no push is sent.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("SendTask");
        query.whereEqualTo("objectId", ObjId);
        query.getInBackground(ObjId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject sendTask, ParseException e) {
                if (e == null) {
                    sendTask.put("taskStatus", "Cancelled");
                    // saveEventually queues the write to be retried when the device is offline;
                    // the push below is sent without waiting for the save.
                    sendTask.saveEventually();

                    sendPushCancel();
                } else {
                    Toast.makeText(ShowTask.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void completeTask(final String ObjId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("SendTask");
        query.whereEqualTo("objectId", ObjId);
        // Same flow as cancelTask, but the status is set to "Complete" and sendPushComplete
        // follows.
        query.getInBackground(ObjId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject sendTask, ParseException e) {
                if (e == null) {
                    sendTask.put("taskStatus", "Complete");
                    sendTask.saveEventually();

                    sendPushComplete();
                } else {
                    Toast.makeText(ShowTask.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void sendPushCancel() {
        // Picks the sender's newest Installs row, since the rows are ordered by createdAt
        // descending and only index 0 is used. An empty result or a query error sends nothing and
        // shows no message.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Installs");
        query.whereEqualTo("user", sender);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> installList, ParseException e) {
                if (e == null) {
                    if (installList.size() > 0) {
                        String objId = (String) installList.get(0).get("installId");

                        cloudCodeCancel(objId);

                        Log.d("UserSenderName  ", sender.getUsername() + "");
                        Log.d("UserObjectId    ", objId + " ");
                    }
                }
            }
        });
    }

    private void sendPushComplete() {
        // Same lookup as sendPushCancel, passing the found installId to cloudCodeComplete instead.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Installs");
        query.whereEqualTo("user", sender);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> installList, ParseException e) {
                if (e == null) {
                    if (installList.size() > 0) {
                        String objId = (String) installList.get(0).get("installId");

                        cloudCodeComplete(objId);

                        Log.d("UserSenderName  ", sender.getUsername() + "");
                        Log.d("UserObjectId    ", objId + " ");
                    }
                }
            }
        });
    }

    public void cloudCodeCancel(String objId) {
        HashMap<String, String> params = new HashMap<>();
        // The "objectId" parameter carries the installId from the Installs row, not the task id;
        // the result and any error are only logged.
        params.put("objectId", objId);
        params.put("Message", ParseUser.getCurrentUser().getUsername() + " cancelled the task");

        ParseCloud.callFunctionInBackground("sendPush", params, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("SendPush", result);
                } else {
                    Log.d("SendPushE", e.toString());
                }
            }
        });
    }

    public void cloudCodeComplete(String objId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("objectId", objId);
        // Same call as cloudCodeCancel, but the message says the current user completed the task.
        params.put("Message", ParseUser.getCurrentUser().getUsername() + " completed the task");

        ParseCloud.callFunctionInBackground("sendPush", params, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("SendPush", result);
                } else {
                    Log.d("SendPushE", e.toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // TaskReceiver finishes itself when it opens this screen, so back starts a fresh list,
        // which runs its query again, before super finishes this activity.
        Intent backIntent = new Intent(ShowTask.this, TaskReceiver.class);
        startActivity(backIntent);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the my_task entry of the shared menu_main on this screen; the other entries stay
        // visible.
        MenuItem item = menu.findItem(R.id.my_task);
        item.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // new_task opens MainActivity; every other item goes to the default handling.
        if (id == R.id.new_task) {
            Intent assignTask = new Intent(ShowTask.this, MainActivity.class);
            startActivity(assignTask);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
