/*
 * Shows one given task from the values passed in its Intent and runs a live countdown to its due
 * time. onCreate fills the text views, sets button labels by status, then starts a background
 * thread that wakes every second and posts a UI update. Each update recomputes the due time minus
 * now and formats it as days:hours:minutes:seconds, or shows zeros for cancelled or completed
 * tasks. The loop ends once the activity is destroyed.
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

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ShowGivenTasks extends Activity{
	/**
	 * Only the countdown update writes these, and it runs on the UI thread: they hold the due
	 * time, the current time and their difference in milliseconds.
	 */
	long timer;
	long currentTime;
	long remainingTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showtask);
		TextView txtShowTaskName = findViewById(R.id.txtShowTaskName);
		TextView txtShowSenderName = findViewById(R.id.txtShowSenderName);
		TextView txtShowDesc = findViewById(R.id.txtShowDesc);
		TextView txtSenderReceiver=findViewById(R.id.txtSenderReceiver);
		TextView txtTaskStatus= findViewById(R.id.txtTaskStatus);
		final TextView txtShowTimer = findViewById(R.id.txtShowTimer);
		Button btnCancelTask = findViewById(R.id.btnCancelTask);
		Button btnCompleteTask= findViewById(R.id.btnCompleteTask);
		
		String taskName = getIntent().getStringExtra("taskName");
		String receiver = getIntent().getStringExtra("receiver");
		Log.d("ReceiverName", receiver);
		String desc = getIntent().getStringExtra("desc");
		final String date = getIntent().getStringExtra("date");
		// status must be non-null, because equals is called on it below; date must be a decimal
		// long string for the Long.parseLong call in the countdown.
		final String status=getIntent().getStringExtra("taskStatus");
		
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
		
		
		txtShowTaskName.setText(taskName);
		txtShowSenderName.setText(receiver);
		txtShowDesc.setText(desc);
		txtSenderReceiver.setText("Receiver: ");
		txtTaskStatus.setText(status);
		
		// This runs after the status checks, so both buttons end up hidden for every status, with
		// the Running labels set but not visible.
		btnCancelTask.setVisibility(View.INVISIBLE);
		btnCompleteTask.setVisibility(View.INVISIBLE);

		// Refreshes the countdown once a second on the UI thread, until the activity is destroyed
		 Thread t = new Thread(new Runnable() {
            
             public void run() {
                 // isDestroyed is checked once per pass, so the thread stops within about a second
                 // of destruction. The sleep comes before each update, so the first value appears
                 // after one second.
                 while (!isDestroyed()) {
                     SystemClock.sleep(1000);
                     // View changes must happen on the UI thread, hence the post; this also keeps
                     // all writes to the timing fields on that thread.
                     runOnUiThread(new Runnable() {

                         public void run() {
                        	
                        	 timer=Long.parseLong(date);
        					Calendar cal = Calendar.getInstance();
        	
        					currentTime = cal.getTimeInMillis();
        					remainingTime=timer-currentTime;
        					
        					Log.d("Timerrrrr", remainingTime+"");
        	
        					 if (status.equals("Cancelled")) {
								txtShowTimer.setText("00:00:00:00");
							} 
        					 else if (status.equals("Complete")) {
									txtShowTimer.setText("00:00:00:00");
								}
        					 
        					 else {
        	
        					// For example, 93,784,000 ms is 1 day, 2 h, 3 min and 4 s, which gives
        					// 01:02:03:04; each modulo strips out the whole larger units. Past the
        					// due time the value is negative, and the fields print with minus
        					// signs.
        					String text = String
        							.format("%02d:%02d:%02d:%02d",
        									TimeUnit.MILLISECONDS.toDays(remainingTime),
        									TimeUnit.MILLISECONDS.toHours(remainingTime)
        											% TimeUnit.DAYS.toHours(1),
        									TimeUnit.MILLISECONDS.toMinutes(remainingTime)
        											% TimeUnit.HOURS.toMinutes(1),
        									TimeUnit.MILLISECONDS.toSeconds(remainingTime)
        											% TimeUnit.MINUTES.toSeconds(1));
        					txtShowTimer.setText(text);
        					 }
                         }
                     });
                 }
             }
         });

t.start();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// Only new_task is handled here; every other item goes to the default handling.
			if (item.getItemId() == R.id.new_task) {
				startActivity(new Intent(ShowGivenTasks.this, MainActivity.class));
				return true;
			} else {
				return super.onOptionsItemSelected(item);
			}
	}
}
