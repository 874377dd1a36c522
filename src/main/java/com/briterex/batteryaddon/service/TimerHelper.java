/*
 * Schedules the two upload services on a background timer and shows status toasts for them.
 * scheduleTimers starts SystemInfoService after one second and AppListToCloudService after two,
 * both on the same Timer thread.
 */
package com.briterex.batteryaddon.service;

import android.content.Context;
import android.content.Intent;

import com.briterex.batteryaddon.util.logging.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {

	public static void scheduleTimers(final Context context) {

		// One Timer runs both one-shot tasks in delay order on its single thread.
		Timer secondTimer = new Timer();

		secondTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				context.startService(new Intent(context, SystemInfoService.class));
			}
		}, 1000);

		secondTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				context.startService(new Intent(context, AppListToCloudService.class));
			}
		}, 2000);

	}

	public static void showStatus(Context context, String cmdStatus) {
		Logger.showToast(context, cmdStatus);
	}

	public static void showStatusDetail(Context context,
			String detail, String status) {
		// Example: ("Apps To Cloud", "Not Ok") shows the toast "Apps To Cloud: Not Ok".
		Logger.showToast(context, detail + ": " + status);
	}
}
