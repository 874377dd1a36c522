package com.briterex.batteryaddon.service;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {

	public static void scheduleTimers(final Context context) {

		Timer secondTimer = new Timer();

		secondTimer.schedule(new TimerTask() {

			@Override
			public void run() {
			}
		}, 1000);

		secondTimer.schedule(new TimerTask() {

			@Override
			public void run() {
			}
		}, 2000);

	}

	public static void showStatus(Context context, String cmdStatus) {
	}

	public static void showStatusDetail(Context context,
			String detail, String status) {
	}
}
