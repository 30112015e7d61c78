/*
 * Writes the available memory, rounded to whole megabytes, into the memory label after the
 * mem_info text. It does nothing if the current layout has no such view.
 */
package it.valdatra.taskkiller;

import android.widget.TextView;

final class MemoryUpdater implements Runnable {

	private SimpleTaskKiller killer;
	
	MemoryUpdater(SimpleTaskKiller killer) {
		this.killer = killer;
	}
	
	@Override
	public final void run() {
		TextView tvMem = (TextView) killer.findViewById(R.id.tvMem);
		if (tvMem != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(killer.getString(R.string.mem_info)).append(" ");
			sb.append(String.format("%.0f", killer.getAvailableMemoryMb())).append(" MB");
			tvMem.setText(sb.toString());
		}
	}
}
