/**
 * Keeps a name, an interval and one listener. Each start stops and discards any running Ticker and
 * builds a fresh one with these settings; stop ends and releases it. Only a listener added before
 * start reaches that Ticker.
 */
public class eTimer {
	
	private int interval;
	private String name;
	private Ticker eTick;
	private TimerListener tListen;
	
	public eTimer( String aName, int millSec ) {
		interval = millSec;
		name = aName;
	}
	
	public void addTimerListener( TimerListener aListen ) {
		tListen = aListen;
	}
	
	public void start() {
		
		if( eTick != null ) { eTick.timerStop(); eTick = null; }
		eTick = new Ticker( name, interval );
		eTick.addTimerListener( tListen );
		eTick.start();
	}
	
	public void stop() {
		if( eTick != null ) {
			eTick.timerStop();
			eTick = null;
		}
	}	
}
