/*
 * Fills a list view with one row per ProcessInfo, showing its name in black, its icon and a
 * checkbox that reflects its selection. The whole list is swapped through setProcesses, which
 * redraws the view, and getView reads entries straight from that list by position.
 */
package it.valdatra.taskkiller.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import it.valdatra.taskkiller.R;
import it.valdatra.taskkiller.model.ProcessInfo;

import java.util.List;

public final class BasicProcessListAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements getView casts to ProcessInfo; null is allowed and counts as zero
	 * rows.
	 */
	private List processes;
	private LayoutInflater inflater;
	private DisplayMetrics metrics;
	
	public BasicProcessListAdapter(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		metrics = activity.getResources().getDisplayMetrics();
	}
	
	/**
	 * @return the processes
	 */
	public final List getProcesses() {
		return processes;
	}

	/**
	 * @param processes the processes to set
	 */
	public final void setProcesses(List processes) {
		this.processes = processes;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return processes == null ? 0 : processes.size();
	}

	@Override
	public final Object getItem(int position) {
		// Every position returns null here and id 0 below, so entries must be reached through
		// getProcesses.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.proc_info_element, null);
			// New rows are fixed at 50 density-independent pixels high; at density 1.5 that is 75
			// pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (50 * metrics.density)));
		}
		
		// Recycled rows keep their old content, so every field below is set again on each call.
		ProcessInfo process = (ProcessInfo) processes.get(position);
		
		TextView tvName = (TextView) convertView.findViewById(R.id.procName);
		tvName.setText(process.getName());
		tvName.setTextColor(Color.BLACK);
		
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.procCheckbox);
		cb.setChecked(process.isSelected());
		// The checkbox carries its row index so code reading it later can find the matching
		// process.
		cb.setTag(Integer.valueOf(position));
		ImageView icon = (ImageView) convertView.findViewById(R.id.procIcon);
		icon.setImageDrawable(process.getIcon());
		
		return convertView;
	}
}
