/*
 * Builds a modal dialog that lists configuration files on the server which are not yet in the
 * caller's tree, lets the user pick one and give it a display name, and exposes the result through
 * getters once it is hidden. The constructor fetches the server list and removes entries the
 * listener already reports. On failure it records a message and hides itself before any component
 * is created, which getError then reports. Selecting an item fills the name field until the user
 * types in it. Finish checks the typed name, then stores it as the tree name and takes the server
 * file name from the selected entry.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**************************************************************************

Dialog used to select or define a new configuration to be configurable from
the tree.

 **************************************************************************/
public class ConfigDialog extends JDialog implements
  ActionListener, KeyListener, ItemListener
{
  /**
   * bEditing turns true on the first key typed in the name field and from then on keeps combo
   * selections from overwriting the typed name; bIsCanceled is set only by the Cancel button.
   */
  private boolean bEditing, bIsCanceled;
  private eSwingButton btnCancel;
  private eSwingButton btnFinish;
  private eSwingComboBox cfgChoice;
  private eSwingLabel cfgNameLbl = new eSwingLabel("Configuration Name", 120, 22);
  private JTextField cfgNameTf = new eSwingTextField("", 150, 22);
  private LxmpConnection lxmp;
  private String[] sArr;
  private String sError, sFldName;
  /**
   * Characters refused in a name, both while typing and on Finish; the escapes put a backslash and
   * a double quote into the set.
   */
  private static final String sInvalid = "\\/:*?\"<>|@";
  /**
   * After Finish, sNewName holds the selected server file name, not the typed one.
   */
  private String sNewName, subDirectory, sunDirectory;

  /**
    Constructor.
  */
  public ConfigDialog(LxmpConnection lxmp, LxActionListener listener,
    String subDirectory)
  {
    super(LxPortal.parentFrame, "Add Configuration", true);
    this.lxmp = lxmp;
    this.subDirectory = subDirectory;

    // A single entry starting with the seven-character marker "#error#" signals failure, and any
    // text after the marker is the error detail.
    sArr = ConfigLib.getConfigurations(LxPortal.getFullPath(
      1, subDirectory), 1, this.lxmp);

    String error = null;
    if (sArr == null)
      error = "No configuration definition existing.";
    else if (sArr.length == 1 && sArr[0].startsWith("#error#"))
    {
      error = "Failure while retrieving configuration definitions.";
      // A length above 7 means detail follows the marker, e.g. "#error#timeout" appends "Error:
      // timeout".
      if (sArr[0].length() > 7)
      {
        error += new StringBuffer()
          .append("\nError: ")
          .append(sArr[0].substring(7))
          .toString();
      }
    }
    if (error != null)
    {
      sError = error;
      sArr = null;
      // Returning here leaves the dialog without components and sArr null, so the dialog is only
      // usable when getError returns null.
      doExit();
      return;
    }

    if (LsPars.DEBUG_MODE)
    {
      for (int i = 0; i < sArr.length; i++)
      {
        LxmpUtils.ConsMesg(new StringBuffer()
          .append("++ Existing configuration ")
          .append(i)
          .append(": ")
          .append(sArr[i])
          .toString());
      }
    }

    // now check existence in Recycle Bin and, if so, subtract that set
    // do not display them as they can be re-activated from the bin.
    Vector existingConfigurations = listener.getExistingConfigurations(
      this.subDirectory, this.lxmp.getShortHostName(), this.lxmp.getPort());
    // Matches are blanked rather than removed so indices stay valid during the scan; the break
    // lets each existing configuration blank at most one entry.
    if (existingConfigurations != null)
    {
      int removed = 0;
      for (int existingIndex = 0; existingIndex < existingConfigurations.size();
        existingIndex++)
      {
        String serverFileName = ((Configuration)existingConfigurations
          .elementAt(existingIndex)).getServerFileName();

        for (int sIndex = 0; sIndex < sArr.length; sIndex++)
        {
          if (serverFileName.equals(sArr[sIndex]))
          {
            removed++;
            sArr[sIndex] = "";
            break;
          }
        }
      }

      if (removed > 0)
      {
        // If every entry was blanked, nothing is left to offer, so the dialog ends with an error.
        if (removed >= sArr.length)
        {
          sError = "All configurations already in your tree (or Recycle Bin).";
          doExit();
          return;
        }

        int newIndex = 0;
        // Example: 5 entries with 2 blanked give a 3-slot array holding the non-empty entries in
        // their original order.
        String[] remaining = new String[sArr.length - removed];

        for (int sIndex = 0; sIndex < sArr.length; sIndex++)
        {
          String entry = sArr[sIndex];
          if (entry.length() > 0)
            remaining[newIndex++] = entry;
        }
        sArr = remaining;
      }
    }

    String message = new StringBuffer()
      .append("Configurations already existing on server ")
      .append(this.lxmp.getShortHostName())
      .append(" and not yet in your tree can be added.")
      .toString();

    setSize(350, 270);
    setResizable(false);

    JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    JPanel cfgNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    JPanel choicePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    WrappingLabel msgLabel = new WrappingLabel(message);
    msgLabel.setSize(300, 40);
    msgLabel.setAlignmentX(0.5F);
    headerPanel.add(msgLabel);

    cfgNamePanel.add(cfgNameLbl);
    cfgNamePanel.add(cfgNameTf);
    cfgNameTf.addKeyListener(this);

    JPanel wrapPanel = new JPanel(new BorderLayout(10, 10));
    JPanel etchedPanel = new JPanel();
    etchedPanel.setBorder(new EtchedBorder());

    eSwingLabel choiceLbl = new eSwingLabel("Existing Definitions", 120, 22);
    cfgChoice = new eSwingComboBox(150, 22);
    // now fill configuration choice
    for (int i = 0; i < sArr.length; i++)
      cfgChoice.addItem(stripName(sArr[i]));

    // The listener is added after filling, so the automatic selection of the first added item does
    // not reach itemStateChanged; the name field is then set explicitly below.
    cfgChoice.addItemListener(this);

    // preselect first choice
    int selected = -1;
    // With an empty list the index stays -1, nothing is selected and the name field stays empty.
    if (sArr.length > 0)
    {
      selected = 0;
      cfgNameTf.setText((String)cfgChoice.getItemAt(0));
    }
    cfgChoice.setSelectedIndex(selected);
    choicePanel.add(choiceLbl);
    choicePanel.add(cfgChoice);

    btnCancel = new eSwingButton("Cancel");
    btnCancel.setToolTipText("Cancel add configuration");
    btnCancel.addActionListener(this);

    btnFinish = new eSwingButton("Finish");
    btnFinish.setToolTipText("Complete add configuration");
    btnFinish.addActionListener(this);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(btnCancel);
    buttonPanel.add(btnFinish);

    wrapPanel.add(headerPanel, BorderLayout.NORTH);
    wrapPanel.add(cfgNamePanel, BorderLayout.CENTER);
    wrapPanel.add(choicePanel, BorderLayout.SOUTH);
    etchedPanel.add(wrapPanel);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(etchedPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    LxPortal.setDialogLocation(this);
    cfgNameTf.requestFocus();
    validate();
  }

  /**
    Shortcut for error display.
  */
  private void MyMsg(String msg)
  {
    MessageDialog.okMessage("Add Configuration", msg, this);
  }

  /**
    Listener callback on user actions for Buttons.
  */
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == btnCancel)
    {
      bIsCanceled = true;
      doExit();
      return;
    }
    if (event.getSource() == btnFinish)
    {
      // check that everything is ready and correct
      String text = cfgNameTf.getText();
      // Null, empty and whitespace-only input are all treated as no name.
      if (text != null)
      {
        text = text.trim();
        if (text.length() <= 0)
          text = null;
      }
      if (text == null)
      {
        MyMsg("Please specify a name for this configuration.");
        cfgNameTf.requestFocus();
        // wait for user completing the information.
        return;
      }

      // Same 50-character limit that keyTyped enforces while typing; pasted text can still exceed
      // it, so it is checked again here.
      if (text.length() > 50)
      {
        MyMsg("A name should not exceed 50 characters.");
        cfgNameTf.requestFocus();
        return;
      }

      if (invalidChars(text))
      {
        MyMsg("A name should not contain special characters.");
        cfgNameTf.requestFocus();
        return;
      }

      // now store name
      sFldName = text;
      // This typed-name value is replaced below by the selected server entry once the selection
      // check passes.
      sNewName = text + ".txt";

      // and now get file name by selection.
      int selectedIndex = cfgChoice.getSelectedIndex();
      if (selectedIndex < 0 || selectedIndex > sArr.length)
      {
        MyMsg("Please select a configuration");
        return;
      }
      // Combo items were added in the same order as sArr, so the index maps back to the unstripped
      // server file name.
      sNewName = sArr[selectedIndex];
      doExit();
    }
  }

  /**
    Perform exit.
  */
  private void doExit()
  {
    setVisible(false);
  }

  /**
    Retrieve error from constructor.
  */
  public String getError()
  {
    if (sError != null)
      lxmp = null;
    return sError;
  }

  /**
    Retrieve name of file on server.
  */
  public String getServerFileName()
  {
    return sNewName;
  }

  /**
    Retrieve relative path from service root of file on server.
  */
  public String getServerFilePath()
  {
    // Example: subDirectory "cfg" and file "a.txt" give "cfg/a.txt".
    return new StringBuffer()
      .append(subDirectory)
      .append("/")
      .append(sNewName)
      .toString();
  }

  /**
    Retrieve display string for this configuration.
  */
  public String getTreeName()
  {
    return sFldName;
  }

  /**
    Invalid character check.
  */
  private boolean invalidChar(char c)
  {
    if (sInvalid.indexOf(c) >= 0)
      return true;
    return false;
  }

  /**
   * Returns true on the first character found in sInvalid; an empty string returns false.
   */
  private boolean invalidChars(String s)
  {
    for (int i = 0; i < s.length(); i++)
      if (sInvalid.indexOf(s.charAt(i)) >= 0)
        return true;
    return false;
  }

  /**
    Retrieve cancelled status from dialog.
  */
  public boolean isCancelled()
  {
    doExit();
    return bIsCanceled;
  }

  /**
    Listener callback on user actions for choices.
  */
  public void itemStateChanged(ItemEvent event)
  {
    // Changing the selection also sends a DESELECTED event for the old item; only the SELECTED one
    // updates the name field.
    if (event.getStateChange() != ItemEvent.SELECTED)
      return;

    if (event.getSource() == cfgChoice &&
      cfgChoice.getSelectedIndex() >= 0 && !this.bEditing)
    {
      // Only runs until the user has typed in the name field, so a hand-typed name is kept when
      // the selection changes.
      cfgNameTf.setText((String)cfgChoice.getSelectedItem());
    }
  }

  /**
    Listener callback for KeyPressed.
  */
  public void keyPressed(KeyEvent event)
  {
  }

  /**
    Listener callback for KeyReleased.
  */
  public void keyReleased(KeyEvent event)
  {
  }

  /**
    Listener callback for KeyTyped.
  */
  public void keyTyped(KeyEvent event)
  {
    if (event.getSource() != cfgNameTf)
      return;
    this.bEditing = true;

    char keyChar = event.getKeyChar();
    // Backspace is never consumed, so the user can always shorten a name that reached the limit.
    if (keyChar == KeyEvent.VK_BACK_SPACE)
      return;

    // The check uses the text before this keystroke, so once the trimmed text reaches 50
    // characters further typed characters are consumed and not inserted.
    if (this.cfgNameTf.getText() != null &&
      this.cfgNameTf.getText().trim().length() >= 50)
    {
      event.consume();
      return;
    }

    if (sInvalid.indexOf(keyChar) >= 0)
      event.consume();
  }

  private String stripName(String name)
  {
    String fullSuffix = new StringBuffer()
      .append("@").append(LxPortal.PROFILE)
      .append("@").append(LxPortal.sHostName)
      .toString();
    if (name.endsWith(".txt"))
      name = name.substring(0, name.length() - 4);
    // The full profile-and-host suffix is tried first because it also ends with the host suffix;
    // checking the host suffix first would leave "@p" behind.
    if (name.endsWith(fullSuffix))
      name = name.substring(0, name.length() - fullSuffix.length());
    else {
      String hostSuffix = new StringBuffer()
        .append("@").append(LxPortal.sHostName).toString();
      if (name.endsWith(hostSuffix))
      {
        name = name.substring(0, name.length() - hostSuffix.length())
          .replace('@', '#');
      }
    }
    return name;
  }
}
