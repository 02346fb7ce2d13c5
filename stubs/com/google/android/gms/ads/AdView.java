// Stand-in for the ad service's banner view (Google's ads SDK is not served, and an ad service is
// not rebuilt): an empty view that the layout can hold and that accepts a request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
