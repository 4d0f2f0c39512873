/*
 * Shows ActionItem entries as a horizontal row of plain buttons in a PopupWindow dropped below the
 * anchor view. addActionItem only collects items, and show builds the buttons from them, so the
 * animation style and background can be set at any point before show.
 */
package com.syledor.tapatalklonghair.widget.quick_action;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/** A row of action buttons that pops up under the view it is anchored to. */
public class QuickAction {
	private final View anchor;
	private final PopupWindow window;
	private final ArrayList<ActionItem> items = new ArrayList<ActionItem>();

	public QuickAction(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	public void setAnimStyle(int style) {
		window.setAnimationStyle(style);
	}

	public void setBackgroundDrawable(Drawable background) {
		window.setBackgroundDrawable(background);
	}

	/**
	 * Builds a fresh row on every call, so items added after one show appear on the next one. Each
	 * button reuses its item's listener, and nothing here dismisses the popup when a button is
	 * tapped.
	 */
	public void show() {
		LinearLayout row = new LinearLayout(anchor.getContext());
		for (ActionItem item : items) {
			Button button = new Button(anchor.getContext());
			button.setText(item.getTitle());
			button.setOnClickListener(item.getOnClickListener());
			row.addView(button);
		}
		window.setContentView(row);
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
