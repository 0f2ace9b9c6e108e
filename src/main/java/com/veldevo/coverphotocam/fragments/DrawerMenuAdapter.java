/*
 * Supplies the drawer menu from a string array resource and shows a count beside the first four
 * rows. Each time a row view is produced, it queries the content provider for ids only. Row 0
 * counts frames with is_custom_frame 0, row 1 counts frames with is_custom_frame 1, row 2 counts
 * gallery entries and row 3 counts drafts. A zero count hides the number, and rows after the
 * fourth show no number.
 */
package com.veldevo.coverphotocam.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.provider.CpcContracts;

public class DrawerMenuAdapter extends BaseAdapter {
	private Context mContext = null;
	private String[] menuItems = null;
	
	public DrawerMenuAdapter(Context context) {
		this.mContext = context;
		menuItems = context.getResources().getStringArray(R.array.drawer_menu_items);
	}
	
	@Override
	public int getCount() {
		return this.menuItems.length;
	}

	@Override
	public String getItem(int position) {		
		return this.menuItems[position];
	}

	@Override
	public long getItemId(int position) {		
		// A row's id is its position, because the menu comes from a fixed array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;		
		// Reuses the recycled row when the list offers one. The label and count are set again in
		// both cases.
		if(convertView == null) {
			v= LayoutInflater.from(this.mContext).inflate(R.layout.drawer_list_item, null);
		} else {
			v  = convertView;
		}
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		tv.setText(this.menuItems[position]);
		
		TextView numView = (TextView) v.findViewById(android.R.id.text2);
		inflateNumber(numView, position);
		return v;
	}

	private void inflateNumber(TextView numView, int position) {
		// These position checks must match the order of items in drawer_menu_items.
		if(position==0) {
			String selection = "is_custom_frame=?";
			String[] selectionArgs = { String.valueOf(0) };
			// The query runs on the calling thread whenever a row is bound, so
			// notifyDataSetChanged makes every counted row read its count again.
			Cursor c = this.mContext.getContentResolver().query(CpcContracts.Frames.CONTENT_URI, new String[] { "_id" }, selection, selectionArgs, null);
			setNumViewCount(numView, c.getCount());
			c.close();
		} else if(position==1) {
			String selection = "is_custom_frame=?";
			String[] selectionArgs = { String.valueOf(1) };
			Cursor c = this.mContext.getContentResolver().query(CpcContracts.Frames.CONTENT_URI, new String[] { "_id" }, selection, selectionArgs, null);
			setNumViewCount(numView, c.getCount());
			c.close();
		} else if(position== 2) {
			Cursor c = this.mContext.getContentResolver().query(CpcContracts.Gallery.CONTENT_URI, new String[] { "_id" }, null, null, null);
			int count = c.getCount();
			c.close();
			setNumViewCount(numView, count);
		} else if(position== 3) {
			Cursor c = this.mContext.getContentResolver().query(CpcContracts.Drafts.CONTENT_URI, new String[] { "_id" }, null, null, null);
			int count = c.getCount();
			c.close();
			setNumViewCount(numView, count);
				
		} else {
			numView.setVisibility(View.GONE);
		}
	}

	private void setNumViewCount(TextView numView, int count) {
		// Hidden first so that a recycled view that showed a number does not keep it when the new
		// count is zero.
		numView.setVisibility(View.GONE);
		if(count>0) {
			numView.setText(String.valueOf(count));
			numView.setVisibility(View.VISIBLE);
		}
	}	
	

}
