/*
 * Runs a modal wizard that creates a service configuration. Its cards, held in a CardLayout, are a
 * name card, a server-choice card when more than one server exists, and one connection card per
 * chosen server; the button panel's next, back, finish and cancel commands move between them. The
 * constructor makes sure the service subdirectory exists on the server and asks ConfigLib for the
 * server list; on error it shows a message, sets bValid false and builds no GUI. Each next step
 * checks the current card, and validateAllServers builds the connection cards and records their
 * combo boxes in selList. Finish walks selList to register each selected connection with
 * ConfigLib, then stores the file name derived from the configuration name.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog that also listens to the button panel and to keystrokes in the name field.
 */
public class NewConfiguration extends JDialog
    implements ActionListener, KeyListener
{

    public NewConfiguration(Frame frame, ServiceFolder serviceFolder, LxActionListener lxaction, LxmpConnection lxmpX)
    {
        super(frame, SZTITLE, true);
        // Six card slots: 0 is the name card, 1 the server choice or null, and 2 upward one
        // connection card per chosen server.
        Screen = new JComponent[6];
        lxAction = lxaction;
        lxmp = lxmpX;
        fldCur = serviceFolder;
        setSize(400, 300);
        setResizable(false);
        LxPortal.setDialogLocation(this);
        DEBUG_MODE = LsPars.DEBUG_MODE;
        configLib = new ConfigLib(fldCur, lxAction, lxmpX);
        // A failed listing leaves as null, which the check below treats as a missing directory.
        String as[][] = null;
        try
        {
            as = lxmpX.getServerFileNames("services", "*");
        }
        catch (Exception exception) { }
        // An empty or null subdirectory falls back to "general", so the check and mkdir always
        // have a name.
        String s = serviceFolder.getSubDirectory();
        if(s == null || s.equals(""))
            s = "general";
        boolean flag = false;
        if(as != null)
        {
            // Rows are read as [type, name]; only a "d" row with the same name counts as the
            // directory already existing.
            for(int j = 0; j < as.length; j++)
                if(as[j][0].equals("d") && as[j][1].equals(s))
                {
                    flag = true;
                    break;
                }

        }
        // A failed mkdir is only logged to the console; the wizard goes on.
        if(!flag)
        {
            boolean flag1 = false;
            String s2 = "services/" + s;
            try
            {
                flag1 = lxmpX.makeDirectory(s2);
            }
            catch (Exception exception1) { }
            if(!flag1)
                LxmpUtils.ConsMesg("Directory " + s2 + " not created");
        }
        // A non-null result is an error text; the dialog then returns before addGUI, so no cards
        // exist and callers must check isValid.
        String s1 = configLib.checkServers(0, lxmpX.getShortHostName());
        sServers = configLib.getServerList();
        if(s1 != null)
        {
            bValid = false;
            myMsg(s1);
            return;
        }
        if(sServers == null)
        {
            bValid = false;
            myMsg("Internal error: no server found");
            return;
        }
        if(DEBUG_MODE)
        {
            String s3 = "";
            if(sServers.length > 1)
                s3 = "; " + sServers[1];
            LxmpUtils.ConsMesg("NewConfiguration- serverName = " + lxmpX.getShortHostName() + ": " + sServers[0] + s3);
            configLib.printConnections();
            configLib.setDebugMode(true);
        }
        // With a single server the mandatory-connection message does not suggest picking another
        // server.
        bJustOneServer = false;
        if(sServers.length == 1)
            bJustOneServer = true;
        // contentPane must be set here, before addGUI adds MainPnl to it.
        contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout(5, 5));
        addGUI();
        doLayout();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        String s = actionevent.getActionCommand();
        // Commands are compared ignoring case, so "Finish" and "finish" act alike.
        if(s.equalsIgnoreCase("finish"))
        {
            // The server list is cleared so only connections picked on the cards are registered.
            configLib.clearServerList();
            for(int j = 0; j < selList.size(); j++)
            {
                // Each selList entry is the objs table of one connection card: rows of server
                // name, combo box and ConnectionFolder vector.
                objs = (Object[][])selList.elementAt(j);
                for(int i3 = 0; i3 < objs.length; i3++)
                {
                    String s2 = (String)objs[i3][0];
                    eSwingComboBox eswingcombobox = (eSwingComboBox)objs[i3][1];
                    Vector vector1 = (Vector)objs[i3][2];
                    int l = eswingcombobox.getSelectedIndex();
                    // An index equal to the vector size is the trailing "<skip optional
                    // connection>" item, so that row registers nothing.
                    if(l >= vector1.size())
                        continue;
                    ConnectionFolder connectionfolder = (ConnectionFolder)vector1.elementAt(l);
                    // True only for mandatory rows, whose combo has no skip item; e.g. 2 folders
                    // and 3 items gives false.
                    boolean flag = vector1.size() == eswingcombobox.getItemCount();
                    String s4 = "other";
                    // Roles are set only when a second, distinct server was chosen; the first
                    // server matches first, so a name equal to both becomes "application".
                    if(sChosenServers.length > 1 && sChosenServers[1][0] != null)
                        if(s2.equals(sChosenServers[0][0]))
                            s4 = "application";
                        else
                        if(s2.equals(sChosenServers[1][0]))
                            s4 = "rdbms";
                    String s6 = configLib.newConnection(s2, connectionfolder, flag, s4);
                    // On the first failure the message is shown and the dialog stays open;
                    // connections already registered are kept.
                    if(s6 != null)
                    {
                        myMsg(s6);
                        return;
                    }
                }

            }

            configLib.setServerFileName(getServerFileName());
            setVisible(false);
            dispose();
            return;
        }
        if(s.equalsIgnoreCase("cancel"))
        {
            // Clearing sNewConf makes getFolderName and getServerFileName return null after
            // cancel.
            sNewConf = null;
            setVisible(false);
            lxmp = null;
            dispose();
            return;
        }
        int i = -1;
        int k = 0;
        // Finds the card currently showing; if none shows, the command is ignored.
        do
        {
            if(k >= Screen.length)
                break;
            if(Screen[k] != null && Screen[k].isShowing())
            {
                i = k;
                break;
            }
            k++;
        } while(true);
        if(i < 0)
            return;
        if(s.equalsIgnoreCase("<back"))
        {
            showScreen(i, -1);
            return;
        }
        if(!s.equalsIgnoreCase("next>"))
            return;
        // Server-choice card: reads both combos into sChosenServers before the connection cards
        // are built.
        if(i == 1)
        {
            String s1 = (String)esbServSel[0].getSelectedItem();
            sChosenServers[0][0] = s1;
            int l1 = 0;
            if(esbServSel[1] != null)
            {
                s1 = (String)esbServSel[1].getSelectedItem();
                // Picking the same server twice drops the second entry and blanks both role
                // labels, so one card without a role is built.
                if(s1.equals(sChosenServers[0][0]))
                {
                    s1 = null;
                    sChosenServers[0][1] = "";
                    sChosenServers[1][1] = "";
                } else
                {
                    l1 = 1;
                }
                sChosenServers[1][0] = s1;
            }
            // Second argument is 1 only when two different servers were chosen; it is passed on to
            // applyGroupDefinition.
            String s5 = validateAllServers(0, l1);
            if(s5 != null)
            {
                myMsg(s5);
                return;
            } else
            {
                showScreen(i, 1);
                return;
            }
        }
        if(i == 0)
        {
            String s3 = validateName();
            if(s3 == null)
            {
                sNewConf = estfName.getText().trim();
                // Duplicates are checked twice: by folder name through the action listener and by
                // server file prefix, with spaces as underscores.
                if(lxAction.checkDuplicateName(fldCur, sNewConf))
                    s3 = "Configuration with name " + sNewConf + " already existing" + " in folder " + fldCur.lxFolderName;
                else
                if(isAlreadyExisting(sNewConf.replace(' ', '_')))
                    s3 = "Configuration with name " + sNewConf + " already existing";
                // Without a server card the single server is already fixed, so the connection
                // cards are built now, before leaving the name card.
                if(s3 == null && Screen[1] == null)
                    s3 = validateAllServers(1, 0);
            }
            if(s3 != null)
            {
                myMsg(s3);
                // Focus returns to the name field so the user can correct it.
                Screen[0].requestFocus();
                estfName.requestFocus();
                return;
            }
        }
        showScreen(i, 1);
    }

    /**
     * Builds the name card and, when more than one server exists, the server-choice card, and
     * sizes sChosenServers to the number of roles.
     */
    private void addCards(int i, int j)
    {
        ImageMsgPanel imagemsgpanel = new ImageMsgPanel(null, "This wizard will guide you in creating a configuration to execute a service.\nThe first step is to enter a name of your choice.\nDepending on the service and the number of servers in your tree, you will be able to choose the target servers for the service.\nThe wizard will assist you in selecting mandatory (and optional) connections per server as appropriate.", i, 120);
        eSwingPanel eswingpanel = new eSwingPanel(false);
        Screen[0] = eswingpanel;
        eswingpanel.add(imagemsgpanel, "North");
        eSwingPanel eswingpanel1 = new eSwingPanel(new FlowLayout(1, 10, 10), false);
        eswingpanel1.setSize(i, 60);
        eSwingLabel eswinglabel = new eSwingLabel("Configuration Name", 120, 23);
        eswingpanel1.add(eswinglabel);
        estfName = new eSwingTextField("", 120, 23);
        estfName.addKeyListener(this);
        eswingpanel1.add(estfName);
        eswingpanel.add(eswingpanel1, "Center");
        cardlayout.first(Sub1Pnl);
        btnPnl.setBackEnabled(false);
        btnPnl.setNextEnabled(true);
        btnPnl.setFinishEnabled(false);
        Sub1Pnl.add("Screen[0]", eswingpanel);
        iWidth = i;
        // Height is reduced by 40 for the wrapping label space used on later cards.
        iHeight = j - 40;
        if(sServers.length > 1)
        {
            int k = 1;
            String as[] = configLib.getServiceTypes();
            String s = "Select server on which this service has to be executed.";
            // One service type gives one server combo; two or more give two, allowing separate
            // application and rdbms servers.
            if(as.length > 1)
            {
                s = "Select server(s) on which this service has to be executed. You can select the same server for both purposes.";
                k = 2;
            }
            Screen[1] = makeServerSelections(s, as, sServers);
            Sub1Pnl.add("Screen[1]", Screen[1]);
            // Each row holds [server name, role label]; labels come from the service types and
            // names are filled when next is pressed.
            sChosenServers = new String[k][2];
            sChosenServers[0][1] = as[0];
            if(k > 1)
                sChosenServers[1][1] = as[1];
        } else
        {
            Screen[1] = null;
            // With one server it is chosen at once with an empty role label, so no server card is
            // needed.
            sChosenServers = new String[1][2];
            sChosenServers[0][0] = sServers[0];
            sChosenServers[0][1] = "";
        }
        cardlayout.first(Sub1Pnl);
    }

    /**
     * Lays out the card panel above the button panel; with the 400x300 dialog AppWidth is 390,
     * AppHeight 290, so addCards gets 360 by 255.
     */
    private void addGUI()
    {
        setFont(new Font("Dialog", 0, 12));
        int i = getBounds().x;
        int j = getBounds().y;
        AppWidth = getBounds().width - 10;
        AppHeight = getBounds().height - 10;
        MainPnl = new eSwingPanel(new BorderLayout(5, 0), false);
        MainPnl.setBounds(i, j, AppWidth, AppHeight);
        Sub1Pnl = new eSwingPanel(AppWidth, AppHeight - 30, true);
        cardlayout = new CardLayout(5, 5);
        Sub1Pnl.setLayout(cardlayout);
        Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
        MainPnl.add(Sub1Pnl, "Center");
        btnPnl = new eSwingButPanel();
        btnPnl.setSize(AppWidth, 25);
        // The dialog's actionPerformed receives the next, back, finish and cancel commands.
        btnPnl.addSwingButPanelListener(this);
        MainPnl.add(btnPnl, "South");
        addCards(AppWidth - 30, AppHeight - 35);
        contentPane.add(MainPnl);
    }

    /**
     * Builds the connection card for server s, labelled with role s1; returns null when the server
     * has no connection type with folders.
     */
    private JPanel buildScreen(String s, String s1)
    {
        JPanel jpanel = new JPanel(new BorderLayout(5, 5));
        String s3 = "";
        // E.g. role "application" and server "srv1" give "Select connections for application srv1
        // as appropriate for this service."
        if(s1 != null && s1.length() > 0)
            s3 = "for " + s1 + " " + s + " ";
        String s2 = "Select connections " + s3 + "as appropriate for this service.";
        Vector vector1 = determineConnections(s);
        if(vector1 == null || vector1.size() <= 0)
            return null;
        int i = vector1.size();
        // The optional-connection note is appended once if any row is not marked "m".
        for(int j = 0; j < vector1.size(); j++)
        {
            if(((String)((Object[])vector1.elementAt(j))[2]).equals("m"))
                continue;
            s2 = s2 + " The optional connection is included in the scan process only when explicitly selected.";
            break;
        }

        WrappingLabel wrappinglabel = new WrappingLabel(s2);
        wrappinglabel.setSize(iWidth - 40, 50);
        JPanel jpanel1 = new JPanel(new FlowLayout(1, 5, 5));
        jpanel1.add(wrappinglabel);
        jpanel.add(jpanel1, "North");
        // Row height splits the free space evenly; e.g. iHeight 215 and 3 rows give 175 / 3 = 58.
        Dimension dimension = new Dimension(iWidth - 40, (iHeight - 40) / i);
        JPanel jpanel2 = jpanel;
        int k = vector1.size() - 1;
        // objs is replaced per card; validateAllServers must collect it right after each call.
        objs = new Object[k + 1][3];
        String s4 = "North";
        int l = 0;
        // Rows stack by nesting: each non-last row gets a new BorderLayout panel in the previous
        // one's Center and sits in its North; the last row fills the deepest Center.
        do
        {
            if(l > k)
                break;
            if(l < k)
            {
                JPanel jpanel3 = new JPanel(new BorderLayout(5, 5));
                jpanel3.setPreferredSize(dimension);
                jpanel2.add(jpanel3, "Center");
                jpanel2 = jpanel3;
            } else
            {
                s4 = "Center";
            }
            Object aobj[] = (Object[])vector1.elementAt(l);
            JPanel jpanel4 = new JPanel(new FlowLayout(1, 5, 5));
            // Optional rows are prefixed with "*" in their label.
            String s5 = !((String)aobj[2]).equals("m") ? "*" : "";
            String s7 = s5 + (String)aobj[0];
            s7 = s7 + " connection(s)";
            eSwingLabel eswinglabel = new eSwingLabel(s7, 125, 23);
            eSwingComboBox eswingcombobox = new eSwingComboBox(175, 23);
            eswingcombobox.setMaximumRowCount(5);
            eswingcombobox.setAutoscrolls(true);
            Vector vector2 = (Vector)aobj[1];
            objs[l][0] = s;
            objs[l][1] = eswingcombobox;
            objs[l][2] = vector2;
            for(int i1 = 0; i1 < vector2.size(); i1++)
            {
                ConnectionFolder connectionfolder = (ConnectionFolder)vector2.elementAt(i1);
                String s8 = Profile.getSelectionName(connectionfolder.getConnectionProfile().getProfileName());
                eswingcombobox.addItem(s8);
            }

            // The skip item is added after the folders, so its index equals the vector size, which
            // finish relies on.
            if(!((String)aobj[2]).equals("m"))
                eswingcombobox.addItem("<skip optional connection>");
            jpanel4.add(eswinglabel);
            jpanel4.add(eswingcombobox);
            jpanel2.add(jpanel4, s4);
            l++;
        } while(true);
        return jpanel;
    }

    /**
     * Returns an error naming the mandatory connection types with no folders on the first server
     * that lacks them, or null when all are present.
     */
    private String checkServerConnections()
    {
        Vector vector1 = new Vector();
        for(int i = 0; i < sChosenServers.length; i++)
            if(sChosenServers[i][0] != null)
                vector1.addElement(sChosenServers[i][0]);

        String s = null;
        String s1 = "";
        // Reached only if no row of sChosenServers has a server name.
        if(vector1.size() <= 0)
            return "Internal error [no server determined]";
        for(int j = 0; j < vector1.size(); j++)
        {
            s1 = (String)vector1.elementAt(j);
            Object aobj[][] = configLib.getServerConnections(s1);
            if(aobj == null)
                return "No connections found for server " + s1;
            for(int k = 0; k < aobj.length; k++)
            {
                if(((String)aobj[k][2]).equals("m"))
                {
                    int l = 0;
                    Vector vector2 = (Vector)aobj[k][1];
                    if(vector2 != null)
                        l = vector2.size();
                    if(l <= 0)
                    {
                        String s2 = (String)aobj[k][0];
                        if(s == null)
                            s = s2;
                        else
                            s = s + ", " + s2;
                    }
                }
            }

            // A server with nothing missing is passed over; the loop stops at the first server
            // with missing types.
            if(s == null)
                continue;
            String s3 = "Mandatory connections for " + s + " are not existing.\n";
            if(bJustOneServer)
                return s3 + "Please define appropriate connection(s) for this service.";
            else
                return s3 + "Please select another server for " + s1 + " or\n" + "define appropriate connection(s) for this service.";
        }

        return s;
    }

    /**
     * Keeps only connection types that have at least one folder on server s; null if ConfigLib
     * knows no connections for it.
     */
    private Vector determineConnections(String s)
    {
        Object aobj[][] = configLib.getServerConnections(s);
        if(aobj == null)
            return null;
        Vector vector1 = new Vector();
        for(int i = 0; i < aobj.length; i++)
        {
            int j = 0;
            Vector vector2 = (Vector)aobj[i][1];
            if(vector2 != null)
                j = vector2.size();
            if(j > 0)
                vector1.addElement(aobj[i]);
        }

        return vector1;
    }

    /**
     * Pads to exactly five characters: "ab" becomes "ab" plus three spaces and "abcdefg" becomes
     * "abcde".
     */
    private String fixed5(String s)
    {
        String s1 = s + "      ";
        s1 = s1.substring(0, 5);
        return s1;
    }

    public String getFolderName()
    {
        return sNewConf;
    }

    /**
     * E.g. "My Conf" gives "My_Conf@" + PROFILE + "@" + host + ".txt"; null before a name is
     * accepted or after cancel.
     */
    public String getServerFileName()
    {
        if(sNewConf == null)
            return null;
        else
            return sNewConf.replace(' ', '_') + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName + ".txt";
    }

    /**
     * Letters and digits are allowed; characters in s are allowed too, except a space while the
     * name field is still empty; all else is invalid.
     */
    private boolean invalidKey(char c, String s)
    {
        boolean flag = true;
        if(Character.isLetterOrDigit(c))
            flag = false;
        else
        if(s.indexOf(c) >= 0)
            flag = c != ' ' || estfName.getText().length() > 0 ? false : true;
        return flag;
    }

    /**
     * Looks up the subdirectory's configurations and matches by prefix name@PROFILE@host; a null
     * list or a single "#error#" entry counts as not existing.
     */
    private boolean isAlreadyExisting(String s)
    {
        boolean flag = false;
        String s1 = LxPortal.getFullPath(1, fldCur.getSubDirectory());
        String as[] = ConfigLib.getConfigurations(s1, 1, lxmp);
        if(as == null)
            return flag;
        if(as.length == 1 && as[0].startsWith("#error#"))
            return flag;
        String s2 = s + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
        for(int i = 0; i < as.length; i++)
            if(as[i].startsWith(s2))
            {
                flag = true;
                break;
            }

        return flag;
    }

    /**
     * False only when the constructor stopped on a server check error.
     */
    public boolean isValid()
    {
        return bValid;
    }

    public void keyPressed(KeyEvent keyevent)
    {
    }

    public void keyReleased(KeyEvent keyevent)
    {
    }

    /**
     * Backspace is always passed; any other invalid character is consumed so it never reaches the
     * name field.
     */
    public void keyTyped(KeyEvent keyevent)
    {
        char c = keyevent.getKeyChar();
        if(c == '\b')
            return;
        if(invalidKey(c, "-_ "))
            keyevent.consume();
    }

    /**
     * Builds the server-choice card with one combo per role, at most two, each listing every
     * server; esbServSel[1] stays null for a single role.
     */
    private JPanel makeServerSelections(String s, String as[], String as1[])
    {
        JPanel ajpanel[] = new JPanel[2];
        esbServSel = new eSwingComboBox[2];
        JPanel jpanel = new JPanel(new BorderLayout(5, 5));
        WrappingLabel wrappinglabel = new WrappingLabel(s);
        wrappinglabel.setSize(iWidth - 50, 50);
        ajpanel[1] = null;
        // E.g. iHeight 215 and two roles give rows of (215 - 70) / 2 = 72.
        Dimension dimension = new Dimension(iWidth - 40, (iHeight - 70) / as.length);
        esbServSel[0] = null;
        esbServSel[1] = null;
        for(int i = 0; i < ajpanel.length && i < as.length; i++)
        {
            ajpanel[i] = new JPanel(new FlowLayout(1, 10, 5));
            ajpanel[i].setPreferredSize(dimension);
            String s1 = as[i];
            // An empty role name is shown as "Select Server".
            if(s1 == null || s1.length() <= 0)
                s1 = "Select Server";
            eSwingLabel eswinglabel = new eSwingLabel(s1, 100, 23);
            eSwingComboBox eswingcombobox = new eSwingComboBox(140, 23);
            eswingcombobox.setMaximumRowCount(4);
            eswingcombobox.setAutoscrolls(true);
            for(int j = 0; j < as1.length; j++)
                eswingcombobox.addItem(as1[j]);

            ajpanel[i].add(eswinglabel);
            ajpanel[i].add(eswingcombobox);
            esbServSel[i] = eswingcombobox;
        }

        JPanel jpanel1 = new JPanel(new FlowLayout(1, 5, 5));
        jpanel1.add(wrappinglabel);
        jpanel.add(jpanel1, "North");
        jpanel.add(ajpanel[0], "Center");
        if(ajpanel[1] != null)
            jpanel.add(ajpanel[1], "South");
        return jpanel;
    }

    private void myMsg(String s)
    {
        MessageDialog.okMessage(SZTITLE, s, this);
    }

    /**
     * Moves from card i in direction j, skipping null slots; e.g. going forward from 0 with no
     * server card lands on 2.
     */
    private void showScreen(int i, int j)
    {
        int k = i + j;
        if(k > i)
        {
            // If no later slot is filled, k stays i + j.
            for(int l = k; l < Screen.length; l++)
            {
                if(Screen[l] == null)
                    continue;
                k = l;
                break;
            }

        } else
        {
            int i1 = k;
            do
            {
                if(i1 < 0)
                    break;
                if(Screen[i1] != null)
                {
                    k = i1;
                    break;
                }
                i1--;
            } while(true);
        }
        if(k > 0)
            btnPnl.setBackEnabled(true);
        // Finish replaces Next on a connection card with no card after it; e.g. with cards 2 and
        // 3, card 3 enables Finish.
        if(k >= 2 && Screen[k + 1] == null)
        {
            btnPnl.setNextEnabled(false);
            btnPnl.setFinishEnabled(true);
        } else
        {
            btnPnl.setNextEnabled(true);
            btnPnl.setFinishEnabled(false);
        }
        // Card names match those given to Sub1Pnl.add, "Screen[k]".
        cardlayout.show(Sub1Pnl, "Screen[" + k + "]");
    }

    /**
     * Applies group definitions, checks for mandatory connections, then builds connection cards in
     * slots 2 onward, one per chosen server, in sChosenServers order.
     */
    private String validateAllServers(int i, int j)
    {
        for(int l = 0; l < sChosenServers.length; l++)
            if(sChosenServers[l][0] != null)
                configLib.applyGroupDefinition(sChosenServers[l][0], j, l);

        String s = checkServerConnections();
        if(s != null)
            return s;
        int k = 0;
        Vector vector1 = new Vector();
        for(int i1 = 0; i1 < sChosenServers.length; i1++)
            if(sChosenServers[i1][0] != null)
            {
                // Slots follow the count of built cards, so a dropped second server leaves just
                // slot 2.
                int j1 = 2 + k;
                JPanel jpanel = buildScreen(sChosenServers[i1][0], sChosenServers[i1][1]);
                if(jpanel == null)
                    return "Unable to complete GUI";
                k++;
                Screen[j1] = jpanel;
                Sub1Pnl.add("Screen[" + j1 + "]", jpanel);
                // The current objs is stored at once, because the next buildScreen replaces it.
                vector1.addElement(objs);
            }

        // selList is replaced only when every card was built, so finish reads a full set.
        selList = vector1;
        return null;
    }

    /**
     * Returns null for a trimmed name of 1 to 30 allowed characters, or a message; e.g. "ab#c"
     * reports position 3.
     */
    public String validateName()
    {
        String s = null;
        String s1 = estfName.getText();
        if(s1 == null)
            s1 = "";
        s1 = s1.trim();
        int i = s1.length();
        if(i <= 0)
            s = "Please enter a name.";
        else
        if(i > 30)
        {
            s = "Name exceeds max. length of 30 characters.\nPlease enter a shorter name.";
        } else
        {
            for(int j = 0; j < i; j++)
            {
                char c = s1.charAt(j);
                if(invalidKey(c, "-_ "))
                    return "Name contains an invalid character at position " + (j + 1) + ".\nPlease change.";
            }

        }
        return s;
    }

    private eSwingButPanel btnPnl;
    private int iHeight;
    private int iWidth;
    private eSwingButton esbClose;
    private Container contentPane;
    private JPanel Sub1Pnl;
    private eSwingTextField estfName;
    private boolean DEBUG_MODE;
    private LxmpConnection lxmp;
    public ConfigLib configLib;
    private String sNewConf;
    private Vector selList;
    private String sServers[];
    private String sChosenServers[][];
    private JPanel MainPnl;
    private int AppWidth;
    private int AppHeight;
    private CardLayout cardlayout;
    /**
     * Card slots indexed as the cards are named; showScreen also reads the slot after the current
     * one.
     */
    private JComponent Screen[];
    private boolean bValid = true;
    /**
     * Server combos per role; read when leaving the server-choice card.
     */
    private eSwingComboBox esbServSel[];
    private boolean bJustOneServer;
    private ServiceFolder fldCur;
    private LxActionListener lxAction;
    /**
     * Rows of the connection card built last: server name, combo box, ConnectionFolder vector.
     */
    private Object objs[][];
    private static final String SZTITLE = "Add New Configuration";

}
