/*
 * Hosts the master download tool as two tabs, System Views and Import Output, that share one
 * LxmpConnection opened in init. If the connection cannot be opened, init reports the error in a
 * dialog and returns without building any components. Switching back to the first tab refreshes
 * its list when the import tab has set its refresh flag, and stop closes the connection and
 * re-enables tool 0.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MasterDownload
	extends eSwingApplet
	implements
		ActionListener,
		ChangeListener
{
	private JTabbedPane tab;
	private eSwingButton btnClose;
	private DisplayDownload disp1;
	private ImportOutput disp2;

	private LxmpConnection lxmp;



	public void actionPerformed(ActionEvent evt)
	{
		if ( evt.getSource() == btnClose )
		{
			eDesktopListener edtl = getDesktopListener();
			edtl.unloadContent(getIndex());
		}
	}



	public void init()
	{
		String sMesg = null;
		lxmp = new LxmpConnection();
		try
		{
			if ( !lxmp.openLxmpConnection() )
			{
				sMesg = lxmp.getErrorText();
			}
		}
		catch( Exception ee )
		{
			sMesg = LxmpUtils.getExceptionText(ee);
		}
		// A non-null message means open either returned false or threw; the applet then stays
		// empty.
		if ( sMesg != null )
		{
			MessageDialog.okMessage("Master Download", sMesg);
			return;
		}

		Container cpane = getContentPane();
		cpane.setLayout(new BorderLayout());

		tab = new JTabbedPane();
		LxPortal.setMainFont(tab);
		int iw = getBounds().width;
		int ih = getBounds().height;
		disp1 = new DisplayDownload("sysview", lxmp, iw, ih);
		tab.add("System Views", disp1);
		disp2 = new ImportOutput(lxmp, iw, ih);
		tab.add("Import Output", disp2);

		btnClose = new eSwingButton("Close");
		btnClose.addActionListener(this);
		btnClose.setToolTipText("Quit Master Download feature");

		JPanel pnlCtl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlCtl.add(btnClose);

		cpane.add(tab, BorderLayout.NORTH);
		tab.addChangeListener(this);
		cpane.add(pnlCtl, BorderLayout.SOUTH);
	}



	private void lxmpClose()
	{
		if (lxmp != null)
		{
			lxmp.closeLxmpConnection();
			lxmp = null;
		}
	}



	public void stateChanged(ChangeEvent evt)
	{
		if ( evt.getSource() != tab )
		{
			return;
		}
		// Only a switch to the System Views tab at index 0 matters here.
		if ( tab.getSelectedIndex() != 0 )
		{
			return;
		}
		// The flag is cleared before refreshing, so each time it is set the list refreshes at most
		// once.
		if ( disp2.bRefresh )
		{
			disp2.bRefresh = false;
			disp1.refreshList();
		}
	}



	public void stop()
	{
		lxmpClose();
		ToolObj.setToolEnabled(0, true);
	}



}
