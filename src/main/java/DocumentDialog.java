/*
 * Modal dialog that collects a document's name, cache choice and URL for a target folder. The
 * constructor builds the single "cache" card, wires the button, key and window listeners, groups
 * the radio buttons and sizes itself by option. A caller shows it, which blocks until OK or Cancel
 * hides it, and then reads getValues and isCanceled; the setters prefill fields beforehand and
 * only act in "cache" mode. OK validates the input, checks the name against lxAct and the current
 * folder, and packs the result, while keystrokes in both text fields are filtered to a fixed
 * character set.
 */
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * This is the dialog for document 
 */
public class DocumentDialog extends JDialog
{
	/**
	 * Only card added to the content pane's CardLayout, under the name "cache"; it is sized to the
	 * initial 397x289 dialog.
	 */
	private JPanel CachePanel = new JPanel();

	private String accessType;
	private ButtonGroup bgrp;
	private JPanel cbtnPnl;
	private JButton ccancelBtn;

	private JPanel ccompPnl = new JPanel();
	private JLabel cdocLbl = new JLabel();
	private JTextField cnameTF = new JTextField();
	private JButton cokBtn;

	private EtchedBorder etchedBorder1;
	private Folder fldCur;
	private boolean isCanceled;
	private LxActionListener lxAct;
	private JRadioButton noRB;
	private String option;
	private static final String sHttp = "http://";
	private JLabel urlLbl;
	private JTextField urlTF = new JTextField();
	/**
	 * Result of OK: [0] trimmed name, [1] "Yes" or "No", [2] URL with a scheme; null after Cancel
	 * or before OK is accepted.
	 */
	private String[] values;
	private JRadioButton yesRB;

	public DocumentDialog(Frame frame, String option,
		LxActionListener lxAct, Folder fldCur )
	{
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until OK or
		// Cancel hides it.
		super( LxPortal.parentFrame, "Document" , true );

		// {{INIT_CONTROLS
		urlLbl = new JLabel();
		noRB = new JRadioButton();
		yesRB = new JRadioButton();
		cbtnPnl = new JPanel();
		cokBtn = new JButton();
		ccancelBtn = new JButton();
		etchedBorder1 = new EtchedBorder();
		
		isCanceled = false;
		setVisible( false );
		setResizable( false );
		getContentPane().setLayout( new CardLayout(0, 0) );
		setSize( 397, 289 );
		LxPortal.setDialogLocation(this);
		setVisible( false );
		// }}

		SymAction action = new SymAction();
		SymKey key = new SymKey(this);
		SymWindow window = new SymWindow(this);


		CachePanel.setLayout(null);
		getContentPane().add( "cache", CachePanel);
		CachePanel.setBounds(0, 0, 397, 289);
		CachePanel.setVisible(false);

		// {{INIT_CACHE_CONTROLS
		ccompPnl.setBorder(etchedBorder1);
		ccompPnl.setLayout(null);
		CachePanel.add(ccompPnl);
		ccompPnl.setBounds(12, 12, 372, 132);
		cdocLbl.setText("Name");
		ccompPnl.add(cdocLbl);
		cdocLbl.setBounds(24, 12, 120, 24);
		cnameTF.setToolTipText("Name of the Document");
		ccompPnl.add(cnameTF);
		cnameTF.setBounds(168, 12, 168, 24);
		urlTF.setToolTipText("Full URL of the document");
		ccompPnl.add(urlTF);
		urlTF.setBounds(168, 84, 168, 24);
		urlLbl.setText("URL");
		ccompPnl.add(urlLbl);
		urlLbl.setBounds(24, 84, 120, 24);
		noRB.setToolTipText("Dont cache this document");
		noRB.setText("No");
		noRB.setActionCommand("No");
		noRB.setBounds(264, 48, 72, 15);
		yesRB.setToolTipText("Cache this Document");
		yesRB.setText("Yes");
		yesRB.setActionCommand("Yes");
		yesRB.setBounds(168, 48, 72, 15);
		cbtnPnl.setLayout(null);
		CachePanel.add(cbtnPnl);
		cbtnPnl.setBounds(12, 156, 372, 36);
		cokBtn.setText("OK");
		cokBtn.setActionCommand("OK");
		cbtnPnl.add(cokBtn);
		cokBtn.setBounds(216, 0, 73, 25);
		ccancelBtn.setText("Cancel");
		ccancelBtn.setActionCommand("Cancel");
		cbtnPnl.add(ccancelBtn);
		ccancelBtn.setBounds(300, 0, 73, 25);
		// }}

		cokBtn.addActionListener(action);
		ccancelBtn.addActionListener(action);
		
		cnameTF.addKeyListener(key);
		urlTF.addKeyListener(key);
		
		addWindowListener(window);

		// option must be non-null; it is lower-cased so it matches the card name "cache" used in
		// show.
		option = option.toLowerCase();
		this.option = option;
		this.lxAct = lxAct;
		this.fldCur = fldCur;
		( ( CardLayout) getContentPane().getLayout()).show(getContentPane(),option);
		// Must run after this.option is stored, since setGroup reads it.
		setGroup();
		// Cache mode uses a 220-pixel height, enough for the button panel ending at y 192; other
		// options get 300.
		int ht = 300;
		if(option.equalsIgnoreCase("cache"))
			ht = 220;
		setSize( 397, ht );
		LxPortal.setDialogLocation(this);
	}

	/**
	 * Puts the caret in the name field whenever the dialog becomes active in cache mode.
	 */
	void DocumentDialog_windowActivated(WindowEvent event)
	{
		if(option.equalsIgnoreCase("cache"))
			cnameTF.requestFocus();
	}

	static class SymWindow extends WindowAdapter
	{
		private final DocumentDialog owner;

		SymWindow(DocumentDialog dialog)
		{
			super();
			owner = dialog;
		}

		public void windowActivated( WindowEvent event )
		{
			// Ignores activation events from any window other than the owning dialog.
			if ( event.getSource() == owner )
				owner.DocumentDialog_windowActivated(event);
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if ( object == cokBtn )
				cokBtn_actionPerformed();
			else if ( object == ccancelBtn )
				ccancelBtn_actionPerformed();
		}
	}

	static class SymKey extends KeyAdapter
	{
		private final DocumentDialog owner;

		SymKey( DocumentDialog dialog)
		{
			super();
			owner = dialog;
		}
		public void keyTyped(KeyEvent event)
		{
			Object object = event.getSource();
			if ( object == owner.cnameTF )
				owner.cnameTF_keyTyped(event);
			else if ( object == owner.urlTF )
				owner.urlTF_keyTyped(event);
		}
	}

	private void Message(String message)
	{
		MessageDialog.Message(this,message,"Validation",-1,-1);
	}

	private void ccancelBtn_actionPerformed()
	{
		// Clearing values lets callers detect a cancel by a null result as well as by isCanceled.
		values = null;
		setCancel(true);
		setVisible(false);
	}

	void cnameTF_keyTyped(KeyEvent event)
	{
		keyFilter( event, "-_ " );
	}


	/**
	 * Validation order is non-blank name, non-blank URL, then name uniqueness; the first failing
	 * rule's message is shown and the dialog stays open.
	 */
	private void cokBtn_actionPerformed()
	{
		// to cache document values
		String message = null;

		String folderName = cnameTF.getText().trim();
		if ( isEmpty ( folderName ) )
			message = "Name field cannot be empty." ;
		else if ( isEmpty ( urlTF.getText() ) )
			message = "URL field cannot be empty." ;
		else if ( folderName.equals(fldCur.lxFolderName) || !lxAct.isExists( fldCur, folderName ) )
		{
			values = new String[3];
			values[0] = folderName;

			if( yesRB.isSelected() )
				values[1] = "Yes"; 
			else 	values[1] = "No";	

			String url = urlTF.getText().trim(); 
			if( url.indexOf( "://" ) < 0 )
				url = sHttp + url;
			values[2] = url;
			// Hiding the modal dialog returns control to the caller, and the return skips the
			// message below.
			setVisible(false);
			return;
		}
		else 
		{
			message = "Folder with this name exists already." ;
		}
		
		Message(message);
	}	


	/**
	 * Does nothing.
	 */
	public void setAccess( String str)
	{
	}

	public String getAccess()
	{
		return accessType;
	}

	/**
	 * str must be non-null; any value other than "Yes", in any letter case, selects No.
	 */
	public void setCache( String str)
	{
		if( str.equalsIgnoreCase("Yes") )
			yesRB.setSelected(true);
		else noRB.setSelected(true);
	}
	public String getCache()
	{
		if(yesRB.isSelected()) return "Yes";	
		return "No";	
	}

	public void setDocName(String str)
	{
		if(option.equalsIgnoreCase("cache"))
			cnameTF.setText(str);	
	}
	/**
	 * Returns null outside cache mode, since the name field is only filled there.
	 */
	public String getDocName()
	{
		if(option.equalsIgnoreCase("cache"))
			return cnameTF.getText().trim();	
		else return null;	
	}

	public void setDocument(String str)
	{
		if(option.equalsIgnoreCase("cache"))
			cnameTF.setText(str);	
	}
	public String getDocument()
	{
		return null;
	}
	public void setMachine(String str){}
	public String getMachine()
	{
		return null;
	}

	public void setURL(String str)
	{
		if(option.equalsIgnoreCase("cache"))
			urlTF.setText(str);	
	}
	/**
	 * Applies the same scheme rule as OK, so for the same text the result matches values[2].
	 */
	public String getURL()
	{
		String url = urlTF.getText().trim(); 
		if( url.indexOf( "://" ) < 0 )
			url = sHttp + url;
		return url;
	}

	public void setUser(String str){}
	public String getUser()
	{
		return null;
	}

	/**
	 * Null counts as non-empty here; only a string that is blank after trimming returns true.
	 */
	private boolean isEmpty (String str)
	{
		if( str != null )
		{
			str = str.trim();
			if ( str.length() <= 0 )
				return true;
		}
		return false;
	}

	/**
	 * Consuming the event stops the character from being inserted. Backspace, letters and digits
	 * always pass, and any other character passes only if it appears in valid; in the URL field,
	 * for example, '%' is dropped while '/' is kept.
	 */
	private void keyFilter( KeyEvent event, String valid )
	{
		char ch = event.getKeyChar();

		if ( ch == KeyEvent.VK_BACK_SPACE )
			return;
		if( !Character.isLetterOrDigit( ch ) )
		{
			if( valid.indexOf( ch ) == -1 )
				event.consume();
		}
	}

	private void setAccessType ( String str )
	{
		accessType = str.trim();
	}
	private void setCancel ( boolean flag )
	{
		isCanceled = flag;
	}
	/**
	 * The radio buttons are grouped only in cache mode, which makes Yes and No mutually exclusive
	 * there.
	 */
	private void setGroup()
	{
		bgrp = new ButtonGroup();
		if(option.equalsIgnoreCase("Cache"))
		{
			bgrp.add(yesRB);
			bgrp.add(noRB);
			// not cached by default
			noRB.setSelected(true);
		}	
	}

	public String[] getValues()
	{
		return values;
	}
	public boolean isCanceled()
	{
		return isCanceled;
	}

	void urlTF_keyTyped(KeyEvent event)
	{
		// Allowed punctuation covers common URL separators such as the scheme colon, path slash,
		// query mark and fragment mark.
		keyFilter( event, "-_.!*/?:@#" );
	}

}
