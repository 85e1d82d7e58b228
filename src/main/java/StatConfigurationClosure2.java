/**
 * Runnable that, when run, calls postOutputHandling on the owner of the
 * StatConfiguration.LoadThread it was built with.
 */
class StatConfigurationClosure2 implements Runnable
{
	private final StatConfiguration.LoadThread loadThread;

	StatConfigurationClosure2(StatConfiguration.LoadThread loadthread)
	{
		loadThread=loadthread;
	}
	public void run()
	{
		loadThread.owner.postOutputHandling();
	}
}
