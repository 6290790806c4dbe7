package com.fr.android.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;

import com.fr.android.app.IFOnlineManager;
import com.fr.android.ifbase.IFComparatorUtils;

/**
 *
 * Shows a translucent mask that prevents user operation, e.g. while relogging in after the sessionID expired.
 * Set the key-value pair which name is 'action', 'delay'.
 * 'action' is for what operation waiting for, 'delay' is the time waiting for controlled by CountDownTimer
 *
 */
public class IFMaskActivity extends Activity {
	public static final int DEFAULT_DELAY = 500;
	public static final String ACTION_RELOGIN = "relogin";
	private String action = "";
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initUI();
	}
	private void initUI() {
		LinearLayout rootView = new LinearLayout(this);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// ARGB: alpha B1 (177 of 255) over white, so the screen behind stays faintly visible.
		rootView.setBackgroundColor(Color.parseColor("#B1FFFFFF"));
		setContentView(rootView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extras are read on every resume, so each resume starts a new timer.
		Intent intent = this.getIntent();
		action = intent.getStringExtra("action");
		int delay = intent.getIntExtra("delay", DEFAULT_DELAY);
		initTimer(delay);
	}

	private void initTimer(int delay) {
		// The interval equals the total time, so onTick does no work and onFinish runs once after
		// the delay in milliseconds.
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(delay, delay) {
			public void onTick(long millisUntilFinished) {}
			public void onFinish() {
				fireAction();
			}
		};
		timer.start();
	}

	private void fireAction() {
		// Only the relogin action closes the mask. Any other action leaves it showing.
		if(IFComparatorUtils.equals(action, ACTION_RELOGIN)){
			IFOnlineManager.getInstance().relogin(IFMaskActivity.this);
			this.finish();
		}
	}
}
