package com.syledor.tapatalklonghair.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.syledor.tapatalklonghair.activity.R;

/**
 * Shows a connection step (0 connecting, 1 sending, 2 receiving, 3 processing) in a progress
 * dialog, which may not have been built yet.
 */
public class DialogUtil {
	public static final int[] STEPS = { R.string.connecting_to_server, R.string.sending_request_to_server,
			R.string.receiving_from_server, R.string.processing };

	public static void updateProgressDialog(final ProgressDialog dialog, final int step, final Activity activity) {
		// A dialog not yet built, or a step outside 0..3, is ignored.
		if (dialog == null || step < 0 || step >= STEPS.length)
			return;
		// The message is set on the UI thread, so this may be called from any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog.setMessage(activity.getString(STEPS[step]));
			}
		});
	}
}
