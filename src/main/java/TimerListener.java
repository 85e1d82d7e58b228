/**
   * The listener interface for receiving Timer ticks
   *
   */
public interface TimerListener{
  /**
   * The argument is the ticking thread's name.
   */
  public void timerTicked(String AppletName);
}
