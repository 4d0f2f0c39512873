package com.syledor.tapatalklonghair.util;

import android.graphics.drawable.Drawable;
import android.widget.TabHost;

/** Tab indicators as a label and an icon (before API level 4). */
public class TabsUtil3 {
	public static void setTabIndicator(TabHost.TabSpec spec, String label, Drawable icon) {
		// The label and icon make up the whole indicator.
		spec.setIndicator(label, icon);
	}
}
