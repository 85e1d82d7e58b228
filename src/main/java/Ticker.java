/* 
* Class to handle the timing
*/
class Ticker extends Thread {

	private int interval;
	private boolean stopflg = false;
	private TimerListener tListen;

	/**
	 * Constructor.
	 *
	 * @param Name_Thread name of the thread, passed to the listener on each tick
	 * @param interval time interval in milliseconds
	 */
	public Ticker(String Name_Thread, int interval) {
		this.interval = interval;
		setName(Name_Thread);
		stopflg = false;
	}

	public void addTimerListener(TimerListener t) {
		tListen = t;
	}

	/**
	 * Sleeps before the first tick, and checks the flag again after sleeping, so a stop during the
	 * sleep suppresses the pending tick; an interrupt ends the loop silently. A listener must be
	 * added before the first tick.
	 */
	public void run() {
		try {
			while (!stopflg) {
				Thread.sleep(interval);
				if (stopflg)
					break;
				tListen.timerTicked(getName());
			}
		} catch (InterruptedException e) {
		}
		tListen = null;
	}

	/**
	 * Does not interrupt; the thread ends only after the current sleep, up to one interval later.
	 */
	public void timerStop() {
		stopflg = true;
	}
}
