package com.tallelor.android.slidemenu;

import android.os.Bundle;

import com.tallelor.rrsheth.R;

/**
 * The slide-out menu screen, opened from the tabs' disclose button: MenuFragment's rows select a
 * tab.
 */
public class MenuActivity extends SlideoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores MenuFragment itself; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.slideout_placeholder, new MenuFragment()).commit();
		}
	}

	public SlideoutActivity getSlideoutHelper() {
		return this;
	}
}
