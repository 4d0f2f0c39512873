package com.syledor.tapatalklonghair.util;

import android.view.View;
import android.widget.TabHost;

/** Tab indicators as a view (API level 4 on). */
public class TabsUtil4 {
	public static void setTabIndicator(TabHost.TabSpec spec, View view) {
		// The given view replaces the default label-and-icon indicator.
		spec.setIndicator(view);
	}
}
