package com.evmemex.game.bt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class SamplesUtils {

	/**
	 * Shows an indeterminate progress dialog while worker runs off the UI thread. When the worker
	 * ends, the dialog is dismissed through the handler, which calls the dismiss listener.
	 */
	public static void indeterminate(Context context, final Handler handler, String message,
			final Runnable worker, DialogInterface.OnDismissListener dismissListener,
			boolean cancelable) {
		final ProgressDialog dialog = ProgressDialog.show(context, null, message, true, cancelable);
		dialog.setOnDismissListener(dismissListener);
		new Thread() {
			@Override
			public void run() {
				worker.run();
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				});
			}
		}.start();
	}
}
