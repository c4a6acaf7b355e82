package app.prefs;

import android.os.CountDownTimer;

/**
 * Countdown that is one-shot per instance: start() only ever creates and starts a timer once, and
 * a cancelled countdown cannot be restarted.
 */
public abstract class AbstractCountdown {

	// member fields
	long totalMillis = 0, tickMillis = 0, remainingMillis = 0;
	CountDownTimer timer = null;
	boolean notStarted = true;

	// constructor receiving the total countdown time in millis and the
	// interval for calling onTick
	public AbstractCountdown(long totalMillis, long tick) {
		super();
		this.totalMillis = totalMillis;
		this.tickMillis = tick;
		this.remainingMillis = totalMillis;
	}

	// private method to create the timer
	private void createTimer() {
		// Runs from remainingMillis, which equals the total at construction because the timer is
		// created only once.
		timer = new CountDownTimer(remainingMillis, tickMillis) {
			@Override
			public void onFinish() {
				AbstractCountdown.this.onFinish();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Remaining time is stored before the subclass callback, so it can read the
				// updated value.
				remainingMillis = millisUntilFinished;
				AbstractCountdown.this.onTick(millisUntilFinished);
			}
		};
	}

	// public method for cancelling the countdown
	public final void cancel() {
		if (timer != null)
			timer.cancel();
		// Zeroes the remaining time and sets notStarted false, so a later start() does nothing.
		remainingMillis = 0;
		notStarted = false;
	}

	// public method for starting the timer
	public final synchronized AbstractCountdown start() {
		// Repeat calls return the same instance without starting a second timer.
		if (notStarted) {
			createTimer();
			timer.start();
			notStarted = false;
		}
		return this;
	}

	// callback methods that need to be overwritten
	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
