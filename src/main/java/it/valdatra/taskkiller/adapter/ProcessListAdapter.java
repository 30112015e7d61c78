/*
 * Builds the same kind of process rows as the basic adapter, but also shows memory use and colours
 * each name by importance. Each row hands touch and context menu events to the activity. Rows and
 * their checkboxes are tagged with their position, so the activity's handlers can map a view back
 * to an entry in the list given to setProcesses.
 */
package it.valdatra.taskkiller.adapter;

import android.app.Activity;
import android.app.ActivityManager;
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

import java.text.NumberFormat;
import java.util.List;

public final class ProcessListAdapter extends BaseAdapter {

	private List processes;
	private LayoutInflater inflater;
	private Activity activity;
	private DisplayMetrics metrics;
	/**
	 * Formats megabytes with exactly one decimal in the device locale, so 12.34 becomes 12.3 and 5
	 * becomes 5.0.
	 */
	private NumberFormat memFormat;
	
	public ProcessListAdapter(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		metrics = activity.getResources().getDisplayMetrics();
		memFormat = NumberFormat.getInstance();
		memFormat.setMinimumFractionDigits(1);
		memFormat.setMaximumFractionDigits(1);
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
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (50 * metrics.density)));
			// Listeners are attached only when a row is first inflated, since recycled rows keep
			// them; the activity must implement View.OnTouchListener or the cast below throws
			// ClassCastException.
			convertView.setOnCreateContextMenuListener(activity);
			convertView.setOnTouchListener((View.OnTouchListener) activity);
		}
		
		ProcessInfo process = (ProcessInfo) processes.get(position);
		
		TextView tvName = (TextView) convertView.findViewById(R.id.procName);
		tvName.setText(process.getName());
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.procCheckbox);
		// Importance 100, 130 and 200 are shown in green, everything else in black
		if (process.getPriority() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
			|| process.getPriority() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
			|| process.getPriority() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
			tvName.setTextColor(Color.rgb(0, 167, 0));
		else
			tvName.setTextColor(Color.BLACK);
		
		TextView tvMem = (TextView) convertView.findViewById(R.id.procMem);
		// A value of zero or less hides the label instead of showing 0.0MB, and GONE lets the row
		// give up its space.
		if (process.getMemoryMb() > 0) {
			tvMem.setText(memFormat.format(process.getMemoryMb()) + "MB");
			tvMem.setVisibility(View.VISIBLE);
		} else {
			tvMem.setVisibility(View.GONE);
		}
		cb.setChecked(process.isSelected());
		cb.setTag(Integer.valueOf(position));
		ImageView icon = (ImageView) convertView.findViewById(R.id.procIcon);
		icon.setImageDrawable(process.getIcon());
		
		// The position is written on every bind because a recycled row would otherwise keep the
		// index of the entry it showed before.
		convertView.setTag(Integer.valueOf(position));
		
		return convertView;
	}
}
