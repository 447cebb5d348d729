/*
 * Binds a list of Parse objects to rows of a dialog list, showing each object's "name" field in a
 * recycled row layout.
 */
package com.prinobex.NORushNOCrush;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.ArrayList;

public class CustomDialogAdapter extends ArrayAdapter<ParseObject>{
	
	Context context;
	private ArrayList<ParseObject> emailList;
	
	public CustomDialogAdapter(Context context, ArrayList<ParseObject> emailList) {
		
		// Passes 0 as the resource id because getView inflates its own layout; the adapter holds
		// this same list, so changes to it appear after notifyDataSetChanged.
		super(context, 0, emailList);
		this.context=context;
		this.emailList = emailList;
		
	}
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		final ViewHolder viewHolder;
		final String email = emailList.get(position).getString("name");
		
		if (row == null) {
			// The context must be an Activity because the inflater is taken from it; any other
			// Context type throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.custom_dialog_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txtDialogUsername = row
					.findViewById(R.id.txtDialogUsername);
			viewHolder.txtNoEmail = row
					.findViewById(R.id.txtNoEmail);
			// Caching the holder in the row's tag lets recycled rows skip the findViewById
			// lookups.
			row.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		
		viewHolder.txtDialogUsername.setText(email);
		
		if (emailList.size()==0) {
			viewHolder.txtNoEmail.setVisibility(View.VISIBLE);
		}
		
		return row;
		
	}

	static class ViewHolder {
		TextView txtDialogUsername, txtDialogEmail, txtNoEmail;
		
	}

}
