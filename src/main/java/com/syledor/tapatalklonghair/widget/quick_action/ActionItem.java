package com.syledor.tapatalklonghair.widget.quick_action;

import android.view.View;

/** One action of a QuickAction pop-up: a title and what a tap does. */
public class ActionItem {
	/**
	 * Stays null until set, and QuickAction passes it straight to its button, so that tap then
	 * does nothing.
	 */
	private String title;
	private View.OnClickListener listener;

	public ActionItem() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return listener;
	}
}
