package com.caldelix.ucontrol.model;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler that runs its Runnable for every message it handles, whatever the message holds.
 */
public class RunnableHandler extends Handler {

	private Runnable mRunnable;

	public RunnableHandler(Runnable runnable) {
		this.mRunnable = runnable;
	}

	@Override
	public void handleMessage(Message msg) {
		mRunnable.run();
	}
}
