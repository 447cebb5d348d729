/*
 * Renders the tasks the current user gave, showing each task's name and its receiver string in the
 * custom_list row layout. Like CustomListAdapter, it computes and logs the time left until the
 * task's due timestamp but does not display it.
 */
package com.prinobex.NORushNOCrush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Calendar;

public class GivenTaskListAdapter extends ArrayAdapter{
	Context context;
	private ArrayList<ParseObject> taskList;

	public GivenTaskListAdapter(Context context, ArrayList<ParseObject> taskList) {
		
		super(context, 0, taskList);
		this.context=context;
		this.taskList = taskList;
		
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		final ViewHolder viewHolder;
		String taskName;
		Calendar cal;
		String receiver;
		long taskDate;
		long remainingTime;
		long currentTime;
		
		 taskName = taskList.get(position).getString("taskName");
		// Receiver is a plain string field rather than a user pointer, so it goes straight into
		// the row.
		receiver=taskList.get(position).getString("receiver");
		taskDate = (Long) taskList.get(position).getNumber("taskDate");
		
		Log.d("TimeInCustom", taskDate+"");
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// The custom_list layout is reused, so its txtSenderName view shows the receiver here.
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
		viewHolder.txtSenderName.setText(receiver);
		
		cal = Calendar.getInstance();
		currentTime = cal.getTimeInMillis();
		
		
		// Negative once the due time has passed; a due time 1,000 ms before now gives -1,000.
		remainingTime=taskDate-currentTime;
		
		Log.d("RemainingTime", remainingTime+"");

		return row;

	}

	static class ViewHolder {
		TextView txtTaskName, txtSenderName;

	}
}
