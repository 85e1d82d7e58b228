/*
 * Tracks mouse presses on a JTable for StatConfiguration. It sets bMousePressed while a button is
 * held, and on release clears the flag and calls readPlanDetails(false). Events from other
 * components are ignored.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class StatConfigurationClosure extends MouseAdapter
{
	private final StatConfiguration configuration;

	StatConfigurationClosure(StatConfiguration statconfiguration)
	{
		configuration=statconfiguration;
	}
	public void mousePressed(MouseEvent mouseevent)
	{
		if (mouseevent.getComponent() instanceof JTable)
		{
			configuration.bMousePressed = true;
		}
	}
	public void mouseReleased(MouseEvent mouseevent)
	{
		if (mouseevent.getComponent() instanceof JTable)
		{
			configuration.bMousePressed = false;
			configuration.readPlanDetails(false);
		}
	}
}
