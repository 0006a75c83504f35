/*
 * A TextView that counts down once per second by posting itself as its own Runnable. start() sets
 * the running flag, clears any pending run and ticks at once. Each run() decrements the count,
 * shows it through a formatted string resource and reschedules itself. stop() only clears the
 * flag, so the next scheduled run() removes the callback and ends the chain. Call setCountdown
 * before start so the listener is set by the time the count reaches zero.
 */
package com.mirera.androidzb.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mirera.androidzb.R;

import unnamed.CountdownListener;

public class TextViewTime extends TextView implements Runnable {
	private boolean running = false;
	private int remainingSeconds;
	private CountdownListener listener = null;

	public TextViewTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCountdown(int seconds, CountdownListener countdownListener) {
		remainingSeconds = seconds;
		listener = countdownListener;
	}
	
	private void tick() {
        // The count drops before it is shown, so a countdown of 3 displays 2, 1, 0. The listener
        // fires at 0, and again on every later tick while still running, because the count keeps
        // going negative.
        if(--remainingSeconds <= 0)
        	listener.onTimeUp(remainingSeconds);
	}
	
	public boolean isRunning() {
	       return running;
	}
	
	public void start() {
	       running = true;
	       // Drops any run already queued, so calling start() twice doesn't leave two chains
	       // ticking.
	       removeCallbacks(this);
	       run();
	}

	public void stop() {
	       running = false;
	}

	@Override
	public void run() {
       if(running) {
           tick();
           setText(getContext().getString(R.string.welcome_show_time, remainingSeconds));
           postDelayed(this, 1000);
       } else {
           removeCallbacks(this);
       }
	}
}
