/*
 * Renders Parse task objects as list rows showing the task name and the sending user's username,
 * reusing rows through a view holder. For each row it also reads the task's due time in epoch
 * milliseconds, subtracts the current time and logs the difference.
 */
package com.prinobex.NORushNOCrush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomListAdapter extends ArrayAdapter {
	Context context;
	private ArrayList<ParseObject> taskList;
	/**
	 * Day lengths in milliseconds: 86,400,000, 172,800,000 and 432,000,000.
	 */
	public long ONE_DAY = 24 * 60 * 60 * 1000;
	public long TWO_DAYS = ONE_DAY * 2;
	public long FIVE_DAYS = ONE_DAY * 5;

	public CustomListAdapter(Context context, ArrayList<ParseObject> taskList) {
		
		super(context, 0, taskList);
		this.context=context;
		this.taskList = taskList;
		
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		final ViewHolder viewHolder;
		String taskName;
		Calendar cal;
		ParseUser sender;
		long taskDate;
		long remainingTime;
		long currentTime;
		
		 taskName = taskList.get(position).getString("taskName");
		// Each task needs a sender pointer, because its username is read below.
		sender=taskList.get(position).getParseUser("sender");
		// taskDate must be stored as a long: the cast fails on other number types, and unboxing
		// fails if the field is absent.
		taskDate = (Long) taskList.get(position).getNumber("taskDate");
		
		Log.d("TimeInCustom", taskDate+"");
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.custom_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txtTaskName = row
					.findViewById(R.id.txtTaskName);
			viewHolder.txtSenderName = row
					.findViewById(R.id.txtSenderName);
			row.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		
		viewHolder.txtTaskName.setText(taskName);
		viewHolder.txtSenderName.setText(sender.getUsername());
		
		cal = Calendar.getInstance();
		currentTime = cal.getTimeInMillis();
		
		
		// Positive while the due time is still ahead. For example, a due time of 90,000,000 with
		// now at 86,400,000 gives 3,600,000, which is one hour.
		remainingTime=taskDate-currentTime;
		
		Log.d("RemainingTime", remainingTime+"");

		return row;

	}

	static class ViewHolder {
		ImageView imgTaskColor;
		TextView txtTaskName, txtSenderName;

	}
}
