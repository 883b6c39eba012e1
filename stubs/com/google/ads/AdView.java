/*
 * Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. A view that a layout
 * can hold; loadAd loads nothing and the banner stays empty.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
