/*
 * Stand-in for the ad service's banner view. The ad service is not rebuilt here: this view only
 * lets the layout inflate it and the activity call loadAd, which loads and shows nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads no ad. */
	public void loadAd(AdRequest request) {
	}
}
