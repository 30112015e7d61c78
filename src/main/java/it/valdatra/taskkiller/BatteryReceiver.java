/*
 * Shows the battery level from each ACTION_BATTERY_CHANGED broadcast in the tvBat view of
 * SimpleTaskKiller, as the battery_info text, a space, the level and a percent sign.
 */
package it.valdatra.taskkiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

final class BatteryReceiver extends BroadcastReceiver {
		private SimpleTaskKiller killer;

		BatteryReceiver(SimpleTaskKiller killer) {
			super();
			this.killer = killer;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			int level;
			TextView tvBat;

			// A missing level extra reads as 0; level 57 displays as the label followed by " 57%".
			level = intent.getIntExtra("level", 0);

			tvBat = (TextView)killer.findViewById(R.id.tvBat);

			if (tvBat != null) {				
				tvBat.setText(new StringBuilder().append(killer.getString(R.string.battery_info)).append(" ").append(String.valueOf(level)).append("%").toString());
			}
		}
	}
