/*
 * Shows a modal dialog with a short message, OK, optional Cancel, and a Details button that
 * expands a scrolling text area. The text comes either from an exception, whose stack trace
 * becomes the details, or from the caller. The constructor builds everything and calls show();
 * because the dialog is modal, it returns only after disposal, and returnId then tells which
 * button closed it. Details toggles between the fixed collapsed size and a larger resizable size
 * worked out from the text.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

public class ExceptionDialog extends JDialog implements ActionListener
{
   private eSwingButton okButton              = new eSwingButton("OK",90,23);
   private eSwingButton details               = new eSwingButton("Details >>",90,23);
   private eSwingButton cancel                = new eSwingButton("Cancel",90,23);
   /**
    * The collapsed dialog is 400 by 150.
    */
   private static final int iHeight           = 150;
   private static final int iWidth            = 400;
   private static final int iBtnW             = 90;
   private static final int iBtnH             = 23;
   private int iHtxt,iWtxt;
   private eSwingPanel tmpPanel;
   private boolean toggle;
   private boolean bAcceptCancel;
   /**
    * 1 means OK and 0 means Cancel. It starts at 0 when Cancel is offered, so closing the window
    * any other way keeps 0 in that mode and 1 otherwise.
    */
   protected int returnId;

   public ExceptionDialog(String sMsg,String sDetails,boolean bAcceptCancel) {
      this(null,sMsg,sDetails,bAcceptCancel,LxPortal.sPortalName+" Message");
   }

   public ExceptionDialog(String sTitle,String sMsg,String sDetails) {
      this(null,sMsg,sDetails,false,sTitle);
   }

   public ExceptionDialog(Exception oException) {
      this(oException,null,null,false,LxPortal.sPortalName+" Message");
   }

   public ExceptionDialog(Exception oException,String sMsg,String sDetails,boolean bAcceptReject,String sTitle) {
      super(LxPortal.parentFrame, sTitle, true);
	  //
      setSize(iWidth,iHeight);
      setResizable(false);
      LxPortal.setDialogLocation(this);
      bAcceptCancel = bAcceptReject;
      returnId = 1;
      if(bAcceptCancel) returnId = 0;
      //
      // If it comes from an Exception, convert it to sMsg and sDetails
      String sNewMsg,sNewDetails;
      // A non-null exception replaces sMsg and sDetails entirely.
      if ( oException == null ) {
          sNewMsg     = sMsg;
          sNewDetails = sDetails;
      }
      else
      {
          sNewMsg     = "An unhandled exception has occurred.\nClick Details button for more information.";
          StringWriter s = new StringWriter();
          oException.printStackTrace( new PrintWriter(s) );
          sNewDetails = s.getBuffer().toString();
      }
      //
      getContentPane().setLayout(new BorderLayout());
      WrappingLabel sMsgLbl  = new WrappingLabel(sNewMsg);
      //
      // Panel for the dialog
      eSwingPanel pnlMain      = new eSwingPanel(new BorderLayout(5,5),iWidth,iHeight-35,false);  // 115
      //
      // Panel For Error label.
      eSwingPanel pnlErrorMsg      = new eSwingPanel(new BorderLayout(),iWidth,iHeight-65,false);
      pnlErrorMsg.setMinimumSize(new Dimension(iWidth,iHeight-65));
      pnlErrorMsg.setPreferredSize(new Dimension(iWidth,iHeight-65));
      JLabel tempPanelLbl= new JLabel(" ");
      tempPanelLbl.setSize(10,20);
      pnlErrorMsg.add(tempPanelLbl,BorderLayout.WEST);
      pnlErrorMsg.add(sMsgLbl,BorderLayout.CENTER);
      pnlMain.add(pnlErrorMsg,BorderLayout.CENTER);

      okButton.addActionListener(this);
      details.addActionListener(this);
      cancel.addActionListener(this);
      // Panel for the buttons
      eSwingPanel pnlBtn        = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT,5,5),iWidth,35,false);
      pnlBtn.setSize(new Dimension(400,30));
      pnlBtn.add(okButton);
      // Buttons appear as OK, then Cancel when offered, then Details.
      if(bAcceptCancel) pnlBtn.add(cancel);
      pnlBtn.add(details);
      //
      pnlMain.add(pnlBtn,BorderLayout.SOUTH);
      JTextArea t = new JTextArea(sNewDetails);
      BevelBorder b = new BevelBorder(BevelBorder.LOWERED,Color.white,
                                      SystemColor.controlShadow,Color.gray,SystemColor.controlShadow);
      t.setEditable(false);
      LxPortal.setMainFont(t);
      // The expanded size comes from the text area: height is clamped to 100..300 and then 150 is
      // added, and width is clamped to 400..600. A preferred size of 250x40 gives 400x250.
      iWtxt = t.getPreferredSize().width;
      iHtxt = t.getPreferredSize().height;
      if(iHtxt < 100) iHtxt = 100;
      else if(iHtxt > 300) iHtxt = 300;
      iHtxt += iHeight;
      if(iWtxt < iWidth) iWtxt = iWidth;
      else if(iWtxt > 600) iWtxt = 600;
      //
      JScrollPane jp = new JScrollPane(t);
      jp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      jp.setBorder(b);
      //
      int w = this.getBounds().width - 20;
      tmpPanel      = new eSwingPanel(new BorderLayout(), w, 200, false);
      tmpPanel.setMinimumSize(new Dimension(w,200));
      tmpPanel.setPreferredSize(new Dimension(w,200));
      tmpPanel.add(jp,BorderLayout.CENTER);
      //
      getContentPane().add(pnlMain,BorderLayout.NORTH);
      getContentPane().add(tmpPanel,BorderLayout.CENTER);
      // Details start hidden; toggle true means collapsed.
      tmpPanel.setVisible(false);
      toggle  = true;
      // Blocks here until the dialog is disposed, because it is modal.
      show();
   }

   public void actionPerformed(ActionEvent e) {
       if(e.getSource() == okButton)  {
           returnId = 1;
		   dispose();
	   } else if(e.getSource() == details)  {
        // toggle true expands, false collapses back to the fixed size.
        if(!toggle) {
			details.setText("Details >>");
			setSize(iWidth,iHeight);
			tmpPanel.setVisible(false);
			setResizable(false);
			toggle = true;
		} else {
			details.setText("<< Details");
			setSize(iWtxt,iHtxt);
			tmpPanel.setVisible(true);
			setResizable(true);
			toggle = false;
		}
        // Re-lays out after the size change so the shown or hidden panel takes effect.
        doLayout();
        repaint();
	  }
      else if(e.getSource() == cancel)  {
         returnId = 0;
         dispose();
      }
  }
}
