/*
 * Stand-in for the AdWhirl ad SDK, which is not rebuilt here: a plain view that shows no ad. Once
 * it has the app's interface it calls adWhirlGeneric(), as the ad network would for the app's own
 * ad.
 */
package com.adwhirl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		adWhirlInterface.adWhirlGeneric();
	}
}
