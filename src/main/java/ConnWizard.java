/*
 * Runs a step-by-step Swing wizard, hosted as a desktop applet, that creates a server connection
 * profile in the folder selected in the tree. Connector types come from a metadata file read over
 * an LXMP connection. For a chosen type the user picks or searches an environment. The server's
 * parameter lines for it are parsed by prepareCard2 into a tree of ParamData nodes, and
 * prepareRows flattens the selected branches into the rows of the parameter table (vDetails with
 * the parallel objDetails matrix). validateName then creates, fills and saves a Profile, and
 * TestThread tests it. Six cards share Sub1Pnl and are switched by actionPerformed, long server
 * calls run on worker threads while an eTimer advances a progress bar, and edited environment
 * lists are written back to the metadata file on Finish or on a confirmed Cancel.
 */
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Receives the wizard buttons and the Search, Add and Delete buttons through actionPerformed, and
 * progress ticks through timerTicked. The fields below hold the state shared by the screens, the
 * table models and the worker threads.
 */
public class ConnWizard extends eSwingApplet implements ActionListener, TimerListener
{
   /**
    * Applet bounds minus a 10-pixel margin, set in addGUI and used to size the panels and tables.
    */
   private int AppHeight;
   private int AppWidth;
   private static final boolean DEBUG_ACTIVE = false;
   private javax.swing.JPanel MainPnl;
   private static final boolean SPEC_DEBUG_CODE = false;
   /**
    * Cards registered in Sub1Pnl under the names "Screen[0]" to "Screen[5]": connector type,
    * environment table, busy panel, parameter table, connection name and test progress.
    * actionPerformed finds the current step by asking each card whether it is showing.
    */
   private javax.swing.JComponent Screen[] = new javax.swing.JComponent[6];
   private javax.swing.JPanel Sub1Pnl;
   private static final boolean TRACE_FUNCS = false;
   /**
    * Column headers of the environment table and the parameter table, filled in the static
    * initializer; aHdet's length of four also sets the cell count of every objDetails row.
    */
   private static final String aHdrs[] = new String[2];
   private static final String aHdet[] = new String[4];
   /**
    * Desktop slot of this applet, passed to edtl.unloadContent when the wizard closes normally.
    */
   private long appletIndex;
   /**
    * Saved enabled states of Add, Delete and Search, written by updateTable and by
    * enableButtons(false), and read back by enableButtons(true).
    */
   private boolean bAddEnabled;
   private boolean bDebugState;
   private boolean bDelEnabled;
   private boolean bSearchEnabled;
   private eSwingButPanel btnPnl;
   private eSwingPanel busyPnl;
   private CardLayout cardlayout;
   /**
    * chActive is the choice picked on Screen[0]. chArr holds every choice in file order and is
    * what saveData writes. chEff keeps only choices with a template known to the server, in the
    * same order as the esbList items, so combo index j is chEff[j].
    */
   private UserChoices chActive;
   private UserChoices chArr[];
   private UserChoices chEff[];
   /**
    * Class objects looked up through classForName on first use and cached, so getColumnClass does
    * not repeat the lookup on every call.
    */
   static Class class$java$lang$String;
   static Class class$javax$swing$JComboBox;
   static Class class$javax$swing$JLabel;
   private java.awt.Container contentPane;
   /**
    * Environment value and template name chosen in conditionsCard2, handed to DetailsThread for
    * the details request.
    */
   private String curEnvironment;
   private String curTemplate;
   private MyTableModel dtmCard1;
   private ParamModel dtmCard2;
   /**
    * Shared timer for both progress bars; it is set to null after stopping so that timerTicked
    * ignores any late tick, and a new one is created by prepareCard2 or testNewConnection.
    */
   private eTimer eTmr;
   private eDesktopListener edtl;
   private eSwingProgressBar epb;
   private eSwingProgressBar epbTst;
   private eSwingButton esbAdd;
   private eSwingButton esbDel;
   private eSwingComboBox esbList;
   private eSwingButton esbSearch;
   private ImageMsgPanel eslWait;
   private java.awt.Frame fr;
   /**
    * Height given to the parameter scroll pane by buildParamDetails; prepareDetails falls back to
    * it when the rows need more room than the pane has.
    */
   private int iCard2Ht;
   /**
    * Next row index handed out to parameter nodes by prepareRows and getSelectedParams.
    */
   private int iRowCnt;
   /**
    * Tick counter passed to the active progress bar; reset to 0 before each timer start.
    */
   private int iTmrActive;
   /**
    * Column widths of the two tables. They are static, so the scaling that calcMaxWidth applies in
    * init stays for later instances, which scale the already scaled values again.
    */
   private static int iWidthHdr1[] = new int[2];
   private static int iWidthHdr2[] = new int[4];
   private eSwingCheckBox jcbODBC;
   private javax.swing.JPanel jpCard2;
   private javax.swing.JScrollPane jsPane2;
   private javax.swing.JTable jtCard1;
   private javax.swing.JTable jtCard2;
   private LxFolder lxFld;
   private LxActionListener lxal;
   private LxmpConnection lxmp;
   /**
    * Cursor to put back after a wait cursor; a non-null value means a wait cursor is on, and
    * destroy restores it.
    */
   private java.awt.Cursor myCursor;
   private eSwingTextField nameTextField;
   /**
    * Rows of the parameter table, four cells each: type marker, parameter name, selection cell
    * (empty string, display text or combo box) and value component (text or password field). Row r
    * belongs to the ParamData at index r of vDetails.
    */
   private Object objDetails[][];
   private eSwingPanel paramPnl;
   /**
    * pdTemplOS is the Q_TYPE node built from the OS template type list; pdTemplType is the Q_TYPE
    * node whose selected value becomes the template type of the new profile; pdTop is the node
    * named by the choice's header, holding the chosen environment value.
    */
   private ParamData pdTemplOS;
   private ParamData pdTemplType;
   private ParamData pdTop;
   /**
    * Profile being created by validateName; it is deleted again when saving or testing it fails.
    */
   private Profile prfNew;
   private static final String sFileName = "ChannelsStore/connmeta.txt";
   private static String title;
   /**
    * vAllParams receives every ParamData as it is constructed or cloned, and prepareCard2 walks it
    * after parsing. vDetails holds the node behind each table row. vHierarchy holds Object[2]
    * entries of a parent name and a Vector of child names.
    */
   private Vector vAllParams;
   private Vector vDetails;
   private Vector vHierarchy;
   private WrappingLabel wraplabel;
   
   /**
    * Fetches and parses the environment details off the event thread. On success prepareCard2 has
    * already shown the parameter card. On failure the message is shown, Next is enabled again and
    * the wizard returns to the environment table.
    */
   class DetailsThread extends Thread
   {

      public void run()
      {
         // Clears the status line on the busy card before prepareCard2 writes its progress text
         // there.
         wraplabel.setTextValue(" ");
         wraplabel.doLayout();
      
         String s = prepareCard2(sTmpl, sValue);
         if(s != null)
         {
            okMessage(s);
            btnPnl.setNextEnabled(true);
            cardlayout.show(Sub1Pnl, "Screen[1]");
         }
      }
   
   
      String sTmpl;
      String sValue;
   
      public DetailsThread(String s, String s1)
      {
         super("detailsConn");
         sTmpl = s;
         sValue = s1;
      }
   }

   /**
    * Table model for the environment list. Every cell reports itself editable, but an edit only
    * reaches the table when the linked UserChoices accepts it, which keeps the shown matrix and
    * the choice's vEnv in step.
    */
   class MyTableModel extends DefaultTableModel
   {

      public Class getColumnClass(int i)
      {
         // Every column is String; the Class is looked up once and kept in the outer static field.
         return ConnWizard.class$java$lang$String == null ? (ConnWizard.class$java$lang$String = ConnWizard.classForName("java.lang.String")) : ConnWizard.class$java$lang$String;
      }
   
      public boolean isCellEditable(int i, int j)
      {
         return true;
      }
   
      /**
       * Called by updateTable whenever new data is loaded, so edits go to the choice being shown.
       */
      public void setFriend(UserChoices userchoices)
      {
         mychoices = userchoices;
      }
   
      /**
       * Without a linked choice, as after updateTable(null, -1), every edit is dropped. setValue
       * refuses blank, unchanged or non-String input, and in those cases the cell keeps its old
       * text.
       */
      public void setValueAt(Object obj, int i, int j)
      {
         boolean flag = false;
         if(mychoices != null)
            if(mychoices.setValue(obj, i, j))
               super.setValueAt(obj, i, j);
      }
   
      UserChoices mychoices;
   
      public MyTableModel(Object aobj[][], Object aobj1[])
      {
         super(aobj, aobj1);
      }
   
      public MyTableModel()
      {
      }
   }

   /**
    * Cell renderer with a fixed horizontal alignment, given as a SwingConstants value.
    */
   class TextRenderer extends DefaultTableCellRenderer
   {

      public TextRenderer(int i)
      {
         setHorizontalAlignment(i);
      }
   }

   /**
    * Renders parameter table cells; in the selection and value columns it returns the combo box or
    * field stored in objDetails, so the table paints the live component.
    */
   class ParamRenderer extends DefaultTableCellRenderer
   {

      // editable cells show their own component instead of the rendered text
      public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j)
      {
         // Rows outside objDetails, the type and name columns, and String cells fall through to
         // ordinary text rendering.
         if(objDetails != null && i < objDetails.length && j >= 2)
         {
            Object obj1 = objDetails[i][j];
            if(!(obj1 instanceof String))
               return (Component)obj1;
         }
         return super.getTableCellRendererComponent(jtable, obj, flag, flag1, i, j);
      }
   
      ParamRenderer()
      {
      }
   }

   /**
    * Node of the parameter tree. values holds Object[3] entries of stored value, display text and
    * a Vector of child nodes; vErrorMsg is kept the same size and holds an optional error per
    * value; iSelected picks the current value. Children are always attached under the last value,
    * so a parent's value must be added before the lines nested below it.
    */
   class ParamData
      implements Cloneable
   {

      /**
       * Debug line with name, flags as T or F, value count, level, row, selection and the selected
       * stored value, falling back to the first value when iSelected is out of range.
       */
      public String toString()
      {
         String s = "";
         if(values.size() > 0)
         {
            Object aobj[];
            if(iSelected >= 0 && iSelected < values.size())
               aobj = (Object[])(Object[])values.elementAt(iSelected);
            else
               aobj = (Object[])(Object[])values.elementAt(0);
            if(aobj != null && aobj[0] != null)
               s = (String)aobj[0];
         }
         StringBuffer stringbuffer = new StringBuffer();
         stringbuffer.append((new StringBuffer()).append("k=").append(sName).append("; e=").append(dispChar(bEndNode)).toString());
         stringbuffer.append((new StringBuffer()).append("; a=").append(dispChar(bActiveChild)).toString());
         stringbuffer.append((new StringBuffer()).append("; u=").append(dispChar(bUsed)).toString());
         stringbuffer.append((new StringBuffer()).append("; n=").append(values.size()).toString());
         stringbuffer.append((new StringBuffer()).append("; l=").append(iLevel).toString());
         stringbuffer.append((new StringBuffer()).append("; i=").append(iRowIndex).toString());
         stringbuffer.append((new StringBuffer()).append("; s=").append(iSelected).toString());
         stringbuffer.append((new StringBuffer()).append("; v=").append(s).toString());
         return stringbuffer.toString();
      }
   
      /**
       * Keeps the first message for a value: a later call for the same index does nothing. The
       * index must be below vErrorMsg.size(), which the constructor and the add methods keep equal
       * to values.size().
       */
      public void setError(String s, int i)
      {
         if(vErrorMsg.elementAt(i) == null)
            vErrorMsg.setElementAt(s, i);
      }
   
      /**
       * An index of -1 means the current selection; an index out of range or a value without a
       * message gives null.
       */
      public String getErrorMsg(int i)
      {
         Object obj = null;
         if(i < 0)
            i = iSelected;
         String s;
         if(i >= 0 && i < vErrorMsg.size())
         {
            obj = vErrorMsg.elementAt(i);
            if(obj == null)
               s = null;
            else
               s = (String)obj;
         } else
         {
            s = null;
         }
         return s;
      }
   
      /**
       * Adds the child under the most recently added value. If the child has an error on its first
       * value, the parent's last value gets a composed message, replacing any earlier one.
       * Example: parent DB with value prod and child error "timeout" gives "Failed to obtain
       * parameter values for DB prod.\nReason: timeout".
       */
      public void addChild(ParamData paramdata)
      {
         Object aobj[] = (Object[])(Object[])values.lastElement();
         if(aobj[2] == null)
            aobj[2] = new Vector();
         ((Vector)aobj[2]).addElement(paramdata);
         int i = values.size() - 1;
         String s = paramdata.getErrorMsg(0);
         if(s != null)
         {
            String s1 = "";
            if(aobj[0] != null)
               s1 = (new StringBuffer()).append(" ").append((String)aobj[0]).toString();
            String s2 = (new StringBuffer()).append("Failed to obtain parameter values for ").append(sName).append(s1).append(".\nReason: ").append(s).toString();
            vErrorMsg.setElementAt(s2, i);
         }
      }
   
      /**
       * Gives optional lists of two or more values an extra last entry, stored as " " and shown as
       * "<clear>", so the user can deselect. Booleans, mandatory and special nodes, short lists
       * and lists already ending in that entry are left unchanged.
       */
      public void addClearValue()
      {
         if(bIsBoolean || bMandatory || bSpecial || values.size() <= 1)
            return;
         Object aobj[] = (Object[])(Object[])values.lastElement();
         if(((String)aobj[1]).equals("<clear>"))
            return;
         Object aobj1[] = new Object[3];
         aobj1[0] = " ";
         aobj1[1] = "<clear>";
         aobj1[2] = null;
         values.addElement(aobj1);
         vErrorMsg.setSize(values.size());
      }
   
      /**
       * Applies a user change coming from the table: a combo box, a text or password field, or a
       * plain String.
       */
      public void changeValue(Object obj)
      {
         doDbg((new StringBuffer()).append("++ pd.changeValue: ").append(this).toString());
         // A combo change only moves iSelected and keeps the stored values. The value field shows
         // the chosen display text, or blank for "<clear>". A node that is not an end node
         // rebuilds the whole table through prepareDetails, because another value may carry other
         // children. The error attached to the new value, if any, is shown after the rebuild.
         if(obj instanceof eSwingComboBox)
         {
            iSelected = ((eSwingComboBox)obj).getSelectedIndex();
            String s3 = (String)((eSwingComboBox)obj).getSelectedItem();
            if(s3.equals("<clear>"))
               s3 = " ";
            jtfValue.setText(s3);
            dtmCard2.fireTableCellUpdated(iRowIndex, 3);
            dtmCard2.fireTableCellUpdated(iRowIndex, 2);
         
            String s4 = getErrorMsg(iSelected);
            if(!bEndNode)
               prepareDetails(true);
            if(s4 != null)
            {
               doDbg((new StringBuffer()).append("++ pd.changeValue: iRow = ").append(iRowIndex).append("; iSelected = ").append(iSelected).toString());
               okMessage(s4);
            }
            return;
         }
         String s;
         // JPasswordField is tested before JTextField because it is a subclass and would otherwise
         // be read through getText. Only a typed text field clears bSystemValue, marking the value
         // as entered by the user.
         if(obj instanceof JPasswordField)
            s = new String(((JPasswordField)obj).getPassword());
         else
         if(obj instanceof JTextField)
         {
            s = ((JTextField)obj).getText();
            bSystemValue = false;
         } else
         if(obj instanceof String)
            s = (String)obj;
         else
            return;
         // Free-text nodes keep a single value in slot 0: it is created on the first entry and
         // overwritten afterwards, with stored value and display text both set to the entry.
         if(values.size() <= 0)
         {
            Object aobj[] = new Object[3];
            aobj[0] = s;
            aobj[1] = aobj[0];
            aobj[2] = null;
            values.addElement(aobj);
            vErrorMsg.setSize(values.size());
         } else
         {
            Object aobj1[] = (Object[])(Object[])values.elementAt(0);
            aobj1[0] = s;
            aobj1[1] = s;
            values.setElementAt(aobj1, 0);
         }
         // Keeps the visible field in step when the change arrived as a String, then repaints the
         // value cell.
         if(jtfValue != null)
         {
            jtfValue.setText(s);
            doDbg((new StringBuffer()).append("++ pd.changeValue txt: sVal = ").append(s).toString());
         } else
         if(jpfValue != null)
         {
            jpfValue.setText(s);
            doDbg((new StringBuffer()).append("++ pd.changeValue pwd: sVal = ").append(s).toString());
         }
         dtmCard2.fireTableCellUpdated(iRowIndex, 3);
      }
   
      /**
       * Marks this template node as used, so prepareRows no longer starts a branch at it, and
       * returns a fresh node with the same name and attributes but no values, children or
       * selection. The new node also goes to vAllParams.
       */
      public Object clone()
      {
         bUsed = true;
         ParamData paramdata = new ParamData(new String(sName), null, new String(sAttr[0]), new String(sAttr[1]));
         vAllParams.addElement(paramdata);
         return paramdata;
      }
   
      private String dispChar(boolean flag)
      {
         if(flag)
            return "T";
         else
            return "F";
      }
   
      /**
       * Empties every value entry and child list so the nodes stop referring to each other.
       */
      public void finalize()
      {
         if(values == null)
         {
            return;
         } else
         {
            for(int i = 0; i < values.size(); i++)
            {
               Object aobj[] = (Object[])(Object[])values.elementAt(i);
               aobj[0] = null;
               aobj[1] = null;
               if(aobj[2] != null)
               {
                  Vector vector = (Vector)aobj[2];
                  vector.removeAllElements();
               }
            }
         
            return;
         }
      }
   
      /**
       * Searches only the children of the last value, which is where the parser is currently
       * attaching; null when there are no values or no children.
       */
      public ParamData findChild(String s)
      {
         if(values == null || values.size() <= 0)
            return null;
         Object aobj[] = (Object[])(Object[])values.lastElement();
         if(aobj[2] == null)
            return null;
         Vector vector = (Vector)aobj[2];
         for(int i = 0; i < vector.size(); i++)
         {
            ParamData paramdata = (ParamData)vector.elementAt(i);
            if(paramdata.sName.equals(s))
               return paramdata;
         }
      
         return null;
      }
   
      /**
       * Text for the value column: password text, field text, combo selection or the String
       * itself. null gives "<NULL>" and any other type a class description. JPasswordField is
       * checked before JTextField for the same subclass reason as in changeValue.
       */
      public Object getValue(Object obj)
      {
      
         doDbg((new StringBuffer()).append("++ pd.getValue [").append(sName).append("]: ").append(obj).toString());
         String s = "";
         if(obj == null)
            s = "<NULL>";
         else
         if(obj instanceof JPasswordField)
            s = new String(((JPasswordField)obj).getPassword());
         else
         if(obj instanceof JTextField)
            s = ((JTextField)obj).getText();
         else
         if(obj instanceof eSwingComboBox)
            s = (String)((eSwingComboBox)obj).getSelectedItem();
         else
         if(obj instanceof String)
            s = (String)obj;
         else
            s = (new StringBuffer()).append("cls = ").append(obj.getClass()).toString();
         return s;
      }
   
      /**
       * Tracks display texts already used by this node. The first time a text repeats, the earlier
       * value's display is rewritten to "text [value]" and its index is cleared, so this happens
       * once. The method returns true so the caller tags the new value too. A new text is recorded
       * with index values.size(), the slot the caller is about to fill, and the method returns
       * false.
       */
      private boolean isDescrUsed(String s)
      {
         boolean flag = false;
         for(int i = 0; i < vDescrs.size(); i++)
         {
            Object aobj[] = (Object[])(Object[])vDescrs.elementAt(i);
            String s1 = (String)aobj[0];
            if(s1.equals(s))
            {
               if(aobj[1] != null)
               {
                  int j = ((Integer)aobj[1]).intValue();
                  aobj[1] = null;
                  Object aobj1[] = (Object[])(Object[])values.elementAt(j);
                  s1 = (String)aobj1[1];
                  aobj1[1] = (new StringBuffer()).append(s1).append(" [").append((String)aobj1[0]).append("]").toString();
               }
               return true;
            }
         }
      
         Object aobj2[] = new Object[2];
         aobj2[0] = s;
         aobj2[1] = new Integer(values.size());
         vDescrs.addElement(aobj2);
         return flag;
      }
   
      /**
       * True when a value other than the selected one has a child flagged bActiveChild;
       * getSelectedParams then treats the node as a branch point, so a new selection rebuilds the
       * table.
       */
      public boolean otherValuesBehaveDifferent()
      {
         boolean flag = false;
         doDbg((new StringBuffer()).append("++ pd.otherValuesBehaveDifferent: ").append(this).toString());
         for(int i = 0; i < values.size(); i++)
         {
            if(i == iSelected)
               continue;
            Object aobj[] = (Object[])(Object[])values.elementAt(i);
            if(aobj == null || aobj[2] == null)
               continue;
            Vector vector = (Vector)aobj[2];
            for(int j = 0; j < vector.size(); j++)
            {
               ParamData paramdata = (ParamData)vector.elementAt(j);
               if(!paramdata.bActiveChild)
                  continue;
               flag = true;
               break;
            }
         
            if(flag)
               break;
         }
      
         return flag;
      }
   
      /**
       * Adds one raw server value and makes it the selection. The part before the character with
       * code 25 is the stored value and the part after it is the display text; without a separator
       * both are the value. Example: "P1" and "P2", each with description Primary, are shown as
       * "Primary [P1]" and "Primary [P2]". Booleans, null and empty input add nothing.
       */
      public void addValue(String s)
      {
         String s1 = "";
         if(bIsBoolean)
            return;
         if(s == null)
            return;
         if(s.length() <= 0)
            return;
         char ac[] = new char[1];
         ac[0] = '\031';
         String s2 = new String(ac);
         // StringTokenizer skips empty pieces, so input that starts with the separator yields its
         // description as the stored value.
         StringTokenizer stringtokenizer = new StringTokenizer(s, s2);
         int i = stringtokenizer.countTokens();
         if(i <= 0)
            return;
         String s3 = stringtokenizer.nextToken().trim();
         Object aobj[] = new Object[3];
         aobj[0] = s3;
         aobj[1] = aobj[0];
         aobj[2] = null;
         if(i > 1)
         {
            s1 = stringtokenizer.nextToken().trim();
            if(s1.length() > 0 && isDescrUsed(s1))
               s1 = (new StringBuffer()).append(s1).append(" [").append(s3).append("]").toString();
            // For these two names the stored value prefixes the display text; for example value 10
            // with description Core is shown as "10: Core".
            if(sName.equals("BSE_COMPNR") || sName.equals("PACKAGE_COMB"))
               s1 = (new StringBuffer()).append(s3).append(": ").append(s1).toString();
            aobj[1] = s1;
         }
         // The newest value becomes the selection; prepareCard2 later resets every node's
         // selection to 0.
         iSelected = values.size();
         values.addElement(aobj);
         vErrorMsg.setSize(values.size());
         // A node named ERROR records its own value as the error of that value, with "Unspecified
         // error" for a blank one. Any other non-blank value marks the node as filled by the
         // server.
         if(sName.equals("ERROR"))
         {
            String s4 = s3;
            if(s4.length() <= 0)
               s4 = "Unspecified error";
            setError(s4, vErrorMsg.size() - 1);
         } else
         if(s3.length() > 0)
            bSystemValue = true;
      }
   
      /**
       * iRowIndex is the table row used when firing cell updates. iLevel is the nesting depth from
       * the input line. sAttr holds the two attribute strings. sType is the Type column marker:
       * "-" optional, "+" mandatory, "*" for the header and type rows.
       */
      int iRowIndex;
      int iLevel;
      int iSelected;
      String sAttr[];
      String sName;
      String sType;
      eSwingComboBox jcbList;
      JPasswordField jpfValue;
      JTextField jtfValue;
      boolean bActiveChild;
      boolean bEditable;
      /**
       * bEndNode tells whether a new selection can leave the table as it is; bEndNodeSet records
       * that the end-node decision was already made once. bSpecial marks nodes whose first
       * attribute is exactly "?", and those nodes get no row of their own.
       */
      boolean bEndNode;
      boolean bEndNodeSet;
      boolean bIsBoolean;
      boolean bMandatory;
      boolean bPassWord;
      boolean bSpecial;
      boolean bSystemValue;
      boolean bUsed;
      Vector vErrorMsg;
      Vector vDescrs;
      Vector values;
   
      /**
       * Arguments are the name, a raw initial value for addValue, and the two attribute strings.
       */
      public ParamData(String s, String s1, String s2, String s3)
      {
         sAttr = new String[2];
         values = new Vector();
         vErrorMsg = new Vector();
         vDescrs = new Vector();
         sName = s;
         sAttr[0] = s2;
         sAttr[1] = s3;
         iSelected = 0;
         iLevel = 0;
         bUsed = false;
         bEditable = false;
         sType = "-";
         // The first attribute is scanned for letters. m (0x6d) makes the node mandatory with
         // marker "+". Exactly "?" makes it special. p (0x70) makes it a password field that is
         // always editable. b (98) makes it a boolean.
         if(sAttr[0].indexOf(0x6d) >= 0)
         {
            bMandatory = true;
            sType = "+";
         } else
         if(sAttr[0].equals("?"))
            bSpecial = true;
         if(sAttr[0].indexOf(0x70) >= 0)
         {
            bPassWord = true;
            bEditable = true;
         }
         iRowCnt = -1;
         // Booleans get the fixed values NO/No and YES/Yes, preceded by a blank value when
         // optional. addValue ignores further values for them, so server values never reach a
         // boolean, and iSelected stays 0, the blank or NO entry.
         if(sAttr[0].indexOf(98) >= 0)
         {
            bIsBoolean = true;
            if(!bMandatory)
            {
               Object aobj[] = new Object[3];
               aobj[0] = " ";
               aobj[1] = aobj[0];
               aobj[2] = null;
               values.addElement(aobj);
            }
            Object aobj1[] = new Object[3];
            aobj1[0] = "NO";
            aobj1[1] = "No";
            aobj1[2] = null;
            values.addElement(aobj1);
            Object aobj2[] = new Object[3];
            aobj2[0] = "YES";
            aobj2[1] = "Yes";
            aobj2[2] = null;
            values.addElement(aobj2);
            vErrorMsg.setSize(values.size());
         } else
         {
            // Other nodes take the initial value through addValue, which leaves values empty when
            // it is null or empty.
            addValue(s1);
         }
         bEndNodeSet = false;
         // Registering in the outer vAllParams lets prepareCard2's passes after parsing reach
         // every node, clones included.
         vAllParams.addElement(this);
      }
   }

   /**
    * Table model over objDetails and vDetails for the parameter table, with the four columns of
    * aHdet.
    */
   class ParamModel extends AbstractTableModel
   {

      /**
       * Columns 0 and 1 are String. For columns 2 and 3 the class comes from the cell in the
       * selected row. When no row is selected or the cell is empty, column 2 falls back to
       * JComboBox and column 3 to JLabel. The negative row codes only go into the debug line.
       */
      public Class getColumnClass(int i)
      {
         Class class1 = null;
         int j = -1;
         if(jtCard2 != null)
            j = jtCard2.getSelectedRow();
         if(objDetails == null)
            j = -2;
         else
         if(j >= objDetails.length)
            j = -3;
         if(i <= 1)
            class1 = ConnWizard.class$java$lang$String == null ? (ConnWizard.class$java$lang$String = ConnWizard.classForName("java.lang.String")) : ConnWizard.class$java$lang$String;
         else
         {
            Object obj = null;
            if(j >= 0)
               obj = objDetails[j][i];
            if(obj == null)
            {
               j = -4;
               if(i == 2)
                  class1 = ConnWizard.class$javax$swing$JComboBox == null ? (ConnWizard.class$javax$swing$JComboBox = ConnWizard.classForName("javax.swing.JComboBox")) : ConnWizard.class$javax$swing$JComboBox;
               else
                  class1 = ConnWizard.class$javax$swing$JLabel == null ? (ConnWizard.class$javax$swing$JLabel = ConnWizard.classForName("javax.swing.JLabel")) : ConnWizard.class$javax$swing$JLabel;
            } else
            {
               class1 = obj.getClass();
            }
         }
         doDbg((new StringBuffer()).append("++ getColumnClass: c = ").append(i).append("; row = ").append(j).append("; cls = ").append(class1).toString());
         return class1;
      }
   
      public int getColumnCount()
      {
         return ConnWizard.aHdet.length;
      }
   
      public String getColumnName(int i)
      {
         return ConnWizard.aHdet[i];
      }
   
      /**
       * Gives the row's node only for the selection and value columns and only when the cell holds
       * something; otherwise null, which the callers treat as read-only or as "?".
       */
      private ParamData getParamValue(int i, int j)
      {
      
         if(j <= 1)
            return null;
         if(objDetails == null || i >= objDetails.length)
            return null;
         if(objDetails[i][j] == null)
            return null;
         Object obj = vDetails.elementAt(i);
         if(obj == null)
            return null;
         if(!(obj instanceof ParamData))
            return null;
         else
            return (ParamData)obj;
      }
   
      public int getRowCount()
      {
         int i;
         if(objDetails == null)
            i = 0;
         else
            i = objDetails.length;
         return i;
      }
   
      /**
       * Columns 0 to 2 return the stored cell, text or combo box; column 3 returns the text of the
       * row's field through ParamData.getValue.
       */
      public Object getValueAt(int i, int j)
      {
         if(objDetails == null)
            return "";
         if(j <= 2)
            return objDetails[i][j];
         ParamData paramdata = getParamValue(i, j);
         if(paramdata == null)
            return "?";
         else
            return paramdata.getValue(objDetails[i][j]);
      }
   
      /**
       * The selection column can be edited only when a combo box exists; the value column follows
       * bEditable, which buildMatrix clears for nodes with several values.
       */
      public boolean isCellEditable(int i, int j)
      {
         ParamData paramdata = getParamValue(i, j);
         if(paramdata == null)
            return false;
         if(j == 2)
         {
            if(paramdata.jcbList != null)
               return true;
            else
               return false;
         } else
         {
            return paramdata.bEditable;
         }
      }
   
      /**
       * For column 2 this only copies the combo's index into iSelected, since the item listener in
       * MyTableCellEditor has already applied the change; column 3 stores the edited text through
       * changeValue.
       */
      public void setValueAt(Object obj, int i, int j)
      {
         if(j <= 1)
            return;
         ParamData paramdata = getParamValue(i, j);
         if(paramdata == null)
            return;
         if(j == 2)
         {
            doDbg((new StringBuffer()).append("++ ParamModel.setValueAt: r = ").append(i).append("; c = ").append(j).append("; val = ").append(obj).toString());
            if(paramdata.jcbList != null)
               paramdata.iSelected = paramdata.jcbList.getSelectedIndex();
         } else
         {
            paramdata.changeValue(obj);
            fireTableCellUpdated(i, j);
         }
      }
   
      public ParamModel()
      {
      }
   }

   /**
    * Editor for the selection and value columns that hands the table the very component kept in
    * objDetails, so edits land in the node's own combo box or field. prepareDetails installs a new
    * instance on each of the two columns after every rebuild.
    */
   public class MyTableCellEditor extends AbstractCellEditor
      implements TableCellEditor, ItemListener
   {

      int iCol;
      int iRow;
      JComponent jComp;
      ParamData pdWrk;
   
      /**
       * Returns the text of a text or password field being edited, otherwise an empty string.
       */
      public Object getCellEditorValue()
      {
         Object obj = "";
         if(vDetails != null && iRow >= 0 && iRow < vDetails.size());
         if(jComp == null);
         else
         if(jComp instanceof JPasswordField)
            obj = new String(((JPasswordField)jComp).getPassword());
         else
         if(jComp instanceof JTextField)
            obj = ((JTextField)jComp).getText();
         else
            obj = "";
         return obj;
      }
   
      /**
       * Records row and column for the later callbacks and selects the row. A combo box first gets
       * the node's iSelected as its selection, so the editor opens on the stored choice; fields
       * receive the cell value as text. Anything else is edited through an empty label.
       */
      public Component getTableCellEditorComponent(JTable jtable, Object obj, boolean flag, int i, int j)
      {
         jComp = null;
         iRow = i;
         iCol = j;
         pdWrk = null;
         if(objDetails == null || i >= objDetails.length)
            return new JLabel("");
         jtable.setRowSelectionInterval(iRow, iRow);
         if(vDetails != null && iRow >= 0 && iRow < vDetails.size())
            pdWrk = (ParamData)vDetails.elementAt(iRow);
         Object obj1 = objDetails[i][j];
         if(obj1 != null)
            if(obj1 instanceof eSwingComboBox)
            {
               eSwingComboBox eswingcombobox = (eSwingComboBox)obj1;
               int k = 0;
               if(pdWrk != null)
                  k = pdWrk.iSelected;
               if(k >= 0)
                  eswingcombobox.setSelectedIndex(k);
               jComp = (JComponent)obj1;
               // Removing before adding keeps a single registration when the same combo box is
               // edited again, so one change calls changeValue once.
               eswingcombobox.removeItemListener(this);
               eswingcombobox.addItemListener(this);
            } else
            if(obj1 instanceof JPasswordField)
            {
               ((JPasswordField)obj1).setText((String)obj);
               jComp = (JComponent)obj1;
            } else
            if(obj1 instanceof JTextField)
            {
               ((JTextField)obj1).setText((String)obj);
               jComp = (JComponent)obj1;
            }
         if(jComp == null)
            return new JLabel("");
         return jComp;
      }
   
      /**
       * Only a SELECTED (1) change is acted on; the DESELECTED event a JComboBox fires for the
       * previous item is ignored.
       */
      public void itemStateChanged(ItemEvent itemevent)
      {
         int i = itemevent.getStateChange();
         if(i != 1 || vDetails == null)
         {
            return;
         } else
         {
            if(iRow >= 0 && iRow < vDetails.size())
            {
               ParamData paramdata = (ParamData)vDetails.elementAt(iRow);
               // changeValue can call prepareDetails, which replaces objDetails and vDetails while
               // this editor is still active.
               paramdata.changeValue(objDetails[iRow][2]);
            }
            return;
         }
      }
   
      /**
       * Committing the value column passes the stored field to changeValue, which copies its text
       * into the node's value before editing ends.
       */
      public boolean stopCellEditing()
      {
         if(iCol == 3 && pdWrk != null)
            pdWrk.changeValue(objDetails[iRow][3]);
         return super.stopCellEditing();
      }
   }

   /**
    * Tests the saved profile on the server off the event thread while the test bar advances. On
    * failure it shows the reason, returns to the parameter card and deletes the profile. On
    * success it adds the connection under the folder locked in init and enables Finish.
    */
   class TestThread extends Thread
   {

      public void run()
      {
         String s = null;
         iTmrActive = 0;
         myCursor = LxPortal.LxCursor;
         // Cursor type 3 is Cursor.WAIT_CURSOR; myCursor keeps the cursor to put back, which
         // destroy also uses.
         fr.setCursor(new Cursor(3));
         eTmr.start();
         eslWait.changeLabel("Please wait...");
         try
         {
            boolean flag = lxmp.LCM_TestProfile(sProf);
            // The failure text is built from the server's error info when there is any: its text,
            // plus the detail text on a new line.
            if(!flag)
            {
               s = (new StringBuffer()).append("Failure while testing connection ").append(sProf).append(".").toString();
               LxmpError lxmperror = lxmp.getErrorInfo();
               if(lxmperror != null)
               {
                  s = lxmperror.Text;
                  if(lxmperror.Details != null)
                     s = (new StringBuffer()).append(s).append("\n").append(lxmperror.Details.Text).toString();
               }
            }
         }
         catch(IOException ioexception)
         {
            s = (new StringBuffer()).append("IOException while testing connection ").append(sProf).toString();
            String s1 = ioexception.getMessage();
            if(s1 != null && s1.length() > 0)
               s = (new StringBuffer()).append(s).append("\nError: ").append(s1).toString();
         }
         if(myCursor != null)
         {
            fr.setCursor(myCursor);
            myCursor = null;
         }
         // The bar is filled and the timer stopped and dropped whatever the outcome, so no tick
         // runs after the test.
         epbTst.setComplete();
         eTmr.stop();
         eTmr = null;
         // Cancel stays enabled unless the connection was added to the folder.
         boolean flag1 = true;
         if(s != null)
         {
            okMessage(s);
            btnPnl.setNextEnabled(true);
            cardlayout.show(Sub1Pnl, "Screen[3]");
            Sub1Pnl.doLayout();
            deleteConnProfile(prfNew);
         } else
         {
            String s2 = "Connection created.\nUse 'Back' when you want to create more connections. Otherwise, use 'Finish' to stop the wizard.";
            // A null folder means the profile passed the test but could not be attached; the
            // message says so and Cancel stays available.
            Folder folder1 = lxal.addConnection(prfNew, (Folder)lxFld, lxmp);
            if(folder1 == null)
               s2 = "Failed to create connection";
            else
            {
               flag1 = false;
               lxal.showNewFolder(folder1);
            }
            eslWait.changeLabel(s2);
            btnPnl.setFinishEnabled(true);
         }
         btnPnl.setCancelEnabled(flag1);
         btnPnl.setBackEnabled(true);
         // After a failed test the profile is already deleted here; after success it now belongs
         // to the new folder.
         prfNew = null;
      }
   
   
      private String sProf;
   
      public TestThread(String s)
      {
         super("testConn");
         sProf = s;
      }
   }

   /**
    * One connector type from the metadata file: display name, OS-like flag, delay, header name of
    * the environment parameter, up to two template names, and vEnv, a list of String[2] entries of
    * value and description. It also keeps the parsed template params and the Q_TYPE node between
    * visits.
    */
   class UserChoices
   {

      public String toString()
      {
         StringBuffer stringbuffer = new StringBuffer();
         stringbuffer.append((new StringBuffer()).append("c = ").append(iCount).toString());
         stringbuffer.append((new StringBuffer()).append("; #v = ").append(vEnv.size()).toString());
         stringbuffer.append((new StringBuffer()).append("; d = ").append(sDisplay).toString());
         stringbuffer.append((new StringBuffer()).append("; t1 = ").append(sTempl[0]).toString());
         stringbuffer.append((new StringBuffer()).append("; t2 = ").append(sTempl[1]).toString());
         return stringbuffer.toString();
      }
   
      /**
       * Applies a table edit to vEnv. It returns false, leaving the table cell as it was, for a
       * row or column out of range, non-String input, blank text or text equal to the current one.
       */
      public boolean setValue(Object obj, int i, int j)
      {
         if(i < 0)
            return false;
         if(i >= vEnv.size())
            return false;
         if(j < 0)
            return false;
         if(j > 1)
            return false;
         if(!(obj instanceof String))
            return false;
         String as1[] = (String[])(String[])vEnv.elementAt(i);
         String as[] = new String[2];
         String s = ((String)obj).trim();
         if(s.length() <= 0)
            return false;
         // Table column 0 shows the description and column 1 the value, the reverse of vEnv, so j
         // ^ 1 maps the column to the slot. Example: editing row 2, column 0 to "Prod" stores it
         // in vEnv[2][1].
         int k = j ^ 1;
         if(as1[k].equals(s))
            return false;
         as[0] = as1[0];
         as[1] = as1[1];
         as[k] = s;
         vEnv.setElementAt(as, i);
         bChanged = true;
         return true;
      }
   
      public boolean getODBCactive()
      {
         return activeODBC;
      }
   
      public boolean isOSlike()
      {
         boolean flag = iOSlike != 0;
         return flag;
      }
   
      public boolean isActive()
      {
         boolean flag = iCount > 0;
         return flag;
      }
   
      public boolean valueChanged()
      {
         return bChanged;
      }
   
      /**
       * Zero means the native template, any other value the ODBC one.
       */
      public void setODBCactive(int i)
      {
         if(i == 0)
            activeODBC = false;
         else
            activeODBC = true;
      }
   
      public void setValueChanged(boolean flag)
      {
         bChanged = flag;
      }
   
      public String getHeader()
      {
         return sHdr;
      }
   
      public void setHeader(String s)
      {
         sHdr = s;
      }
   
      /**
       * True when no entry already has the generated description "Environment i".
       */
      private boolean isFreeNumber(int i)
      {
         String s = (new StringBuffer()).append("Environment ").append(i).toString();
         for(int j = 0; j < vEnv.size(); j++)
         {
            String as[] = (String[])(String[])vEnv.elementAt(j);
            if(as[1].equals(s))
               return false;
         }
      
         return true;
      }
   
      /**
       * Adds a placeholder row after row i, or at the end when i is the last row or out of range,
       * and returns its index. Example with three rows: i = 0 inserts at 1; i = 2 or -1 appends at
       * 3.
       */
      public int addValue(int i)
      {
         String as[] = new String[2];
         as[0] = "<give description and value>";
         as[1] = "";
         int j;
         if(i >= 0 && i < vEnv.size() - 1)
         {
            j = i + 1;
            vEnv.insertElementAt(as, j);
         } else
         {
            vEnv.addElement(as);
            j = vEnv.size() - 1;
         }
         bChanged = true;
         return j;
      }
   
      /**
       * Adds a found environment unless an entry with the same value exists. A blank description
       * becomes "Environment n" with the lowest free n; for example, with "Environment 1" and
       * "Environment 2" taken, the new one is "Environment 3".
       */
      public boolean addValue(String s, String s1)
      {
         for(int i = 0; i < vEnv.size(); i++)
         {
            String as[] = (String[])(String[])vEnv.elementAt(i);
            if(as[0].equals(s))
               return false;
         }
      
         String as1[] = new String[2];
         as1[0] = s;
         as1[1] = s1;
         if(s1 == null || s1.trim().length() <= 0)
         {
            int j;
            // With n entries at most n numbered names can be taken, so one of 1 to n+1 is free and
            // the loop ends there.
            for(j = 1; j <= vEnv.size() && !isFreeNumber(j); j++) { }
            as1[1] = (new StringBuffer()).append("Environment ").append(j).toString();
         }
         vEnv.addElement(as1);
         bChanged = true;
         return true;
      }
   
      /**
       * iCount holds template bits set by markTemplate: 1 for the first template and 2 for the
       * second. iOSlike is 1 for OS-like types. iDelay is the progress length, between 0 and 60.
       * params holds the parsed template nodes.
       */
      private boolean activeODBC;
      private boolean bChanged;
      private int iCount;
      private int iDelay;
      private int iOSlike;
      public Vector params;
      private ParamData pdTemplType;
      private String sDisplay;
      private String sHdr;
      private String sTempl[];
      private Vector vEnv;
   
      /**
       * Removes one row by index; false when the index is out of range.
       */
      public boolean removeValue(int i)
      {
         if(i >= 0 && i < vEnv.size())
         {
            vEnv.removeElementAt(i);
            bChanged = true;
            return true;
         } else
         {
            return false;
         }
      }
   
      /**
       * Removes every entry with this value, walking backwards so a removal does not shift entries
       * not yet checked.
       */
      public void removeValue(String s)
      {
         int i = vEnv.size() - 1;
         do
         {
            if(i < 0)
               break;
            String as[] = (String[])(String[])vEnv.elementAt(i);
            if(as[0].equals(s))
            {
               vEnv.removeElementAt(i);
               bChanged = true;
            }
            i--;
         } while(true);
      }
   
      /**
       * Clears the parameter list slot by slot and drops the cached type node.
       */
      public void finalize()
      {
         if(params != null)
         {
            int i = params.size();
            do
            {
               if(--i < 0)
                  break;
               ParamData paramdata = (ParamData)params.elementAt(i);
               params.setElementAt(null, i);
               paramdata = null;
            } while(true);
            params.removeAllElements();
            params = null;
         }
         pdTemplType = null;
      }
   
      /**
       * Tries the given node first, so repeated lines for the current node resolve to it directly,
       * then searches the template params by name. Clones are not in params, so the list search
       * only yields template nodes.
       */
      public ParamData findParam(String s, ParamData paramdata)
      {
         if(paramdata != null && paramdata.sName.equals(s))
            return paramdata;
         if(params == null)
            return null;
         for(int i = 0; i < params.size(); i++)
         {
            ParamData paramdata1 = (ParamData)params.elementAt(i);
            if(s.equals(paramdata1.sName))
               return paramdata1;
         }
      
         return null;
      }
   
      /**
       * Writes this choice in the file format makeChoices reads: one ":def" line, then a
       * ":val;value;description" line per environment.
       */
      public void generateLines(Vector vector)
      {
         vector.addElement((new StringBuffer()).append(":def;").append(iOSlike).append(";").append(iDelay).append(";").append(sHdr).append(";").append(sDisplay).append(";").append(sTempl[0]).append(";").append(sTempl[1]).toString());
         for(int i = 0; i < vEnv.size(); i++)
         {
            String as[] = (String[])(String[])vEnv.elementAt(i);
            vector.addElement((new StringBuffer()).append(":val;").append(as[0]).append(";").append(as[1]).toString());
         }
      
      }
   
      public int getDelay()
      {
         return iDelay;
      }
   
      public int getODBC()
      {
         return iCount;
      }
   
      public String getTemplate(int i)
      {
         return sTempl[i];
      }
   
      /**
       * Rows for the environment table, with description and value swapped into table column
       * order; null when there are no environments.
       */
      public String[][] getValueMatrix()
      {
         String as[][] = null;
         if(vEnv.size() <= 0)
            ;
         else
         {
            as = new String[vEnv.size()][2];
            for(int i = 0; i < vEnv.size(); i++)
            {
               String as1[] = (String[])(String[])vEnv.elementAt(i);
               as[i][0] = as1[1];
               as[i][1] = as1[0];
            }
         
         }
         return as;
      }
   
      /**
       * Sets the bit of whichever template matches the server's template name. Example: with
       * templates A and B, a server listing both gives iCount 3 and one listing only B gives 2,
       * and updateTable uses this value to choose how the ODBC box behaves.
       */
      public boolean markTemplate(String s)
      {
         if(s == null || s.length() <= 0)
            return false;
         if(sTempl[0].equals(s))
         {
            iCount |= 1;
            return true;
         }
         if(sTempl[1].equals(s))
         {
            iCount |= 2;
            return true;
         } else
         {
            return false;
         }
      }
   
      public int nrValues()
      {
         return vEnv.size();
      }
   
      /**
       * Arguments are display name, OS-like flag, header, first template, second template and
       * delay. Only the flag "1" makes a type OS-like. A missing, invalid or negative delay
       * becomes 30 and one above 60 becomes 60; for example "90" gives 60.
       */
      public UserChoices(String s, String s1, String s2, String s3, String s4, String s5)
      {
         sTempl = new String[2];
         vEnv = new Vector();
         sDisplay = s;
         sHdr = s2;
         if(sHdr == null)
            sHdr = "";
         sTempl[0] = s3;
         sTempl[1] = s4;
         if(s3 == null)
            sTempl[0] = "";
         if(s4 == null)
            sTempl[1] = "";
         iCount = 0;
         if(s1 != null && s1.equals("1"))
            iOSlike = 1;
         iDelay = -1;
         try
         {
            iDelay = Integer.parseInt(s5);
         }
         catch(NumberFormatException numberformatexception) { }
         if(iDelay < 0)
            iDelay = 30;
         else
         if(iDelay > 60)
            iDelay = 60;
      }
   }


   /**
    * vAllParams must exist before any ParamData is built, since each constructor appends to it.
    */
   public ConnWizard()
   {
      vDetails = new Vector();
      myCursor = null;
      eTmr = null;
      vHierarchy = new Vector();
      vAllParams = new Vector();
   }

   /**
    * Dispatches the wizard buttons and the Search, Add and Delete buttons by action command,
    * ignoring case.
    */
   public void actionPerformed(ActionEvent actionevent)
   {
      // An open cell editor is stopped first, so a half-typed value is stored before this step
      // reads or saves data.
      if(Screen[1].isShowing())
      {
         if(jtCard1.isEditing())
         {
            TableCellEditor tablecelleditor = jtCard1.getCellEditor();
            if(tablecelleditor != null)
               tablecelleditor.stopCellEditing();
         }
      } else
      if(Screen[3].isShowing() && jtCard2.isEditing())
      {
         TableCellEditor tablecelleditor1 = jtCard2.getCellEditor();
         if(tablecelleditor1 != null)
            tablecelleditor1.stopCellEditing();
      }
      String s = actionevent.getActionCommand();
      if(s.equalsIgnoreCase("cancel"))
      {
         String s4 = null;
         // Does nothing while Cancel is disabled, as during the connection test.
         if(!btnPnl.btnCancel.isEnabled())
            return;
         if(anyChanges())
         {
            int i = MessageDialog.yesNoMessage(title, "Environment definitions were changed.\nDo you want to save these changes?");
            // Answer 0 is Yes. saveData returns "OK" on success, a failure text, or null when
            // nothing was written, and the resulting text is shown on exit.
            if(i == 0)
            {
               s4 = saveData("ChannelsStore/connmeta.txt");
               if(s4 != null && s4.equals("OK"))
                  s4 = "Changed connection data was saved.";
            }
         }
         doExit(1, s4);
      } else
      if(s.equalsIgnoreCase("finish"))
      {
         String s3 = null;
         if(!btnPnl.btnFinish.isEnabled())
            return;
         // Saving is attempted on every Finish; saveData returns null when no choice has changed.
         s3 = saveData("ChannelsStore/connmeta.txt");
         if(s3 != null && s3.equals("OK"))
            s3 = "Changed connection data was saved.";
         doExit(1, s3);
      } else
      if(s.equalsIgnoreCase("next>"))
      {
         if(!btnPnl.btnNext.isEnabled())
            return;
         if(Screen[0].isShowing())
         {
            int j = esbList.getSelectedIndex();
            // The combo items were added from chEff in order, so the index selects the matching
            // choice.
            if(j < 0 || j >= chEff.length)
               return;
            chActive = chEff[j];
            // OS-like types skip the environment table; prepareScreen3 reads the template and
            // itself shows the parameter card.
            if(chActive.isOSlike())
            {
               String s6 = prepareScreen3();
               if(s6 != null)
               {
                  okMessage(s6);
                  return;
               }
            } else
            {
               // Other types go to the environment table, which follows Screen[0] in the card
               // order.
               updateTable(chActive, 0);
               cardlayout.next(Sub1Pnl);
               btnPnl.setBackEnabled(true);
            }
         } else
         if(Screen[1].isShowing())
         {
            // conditionsCard2 checks the selected row and reads the template into chActive.params.
            // The busy card then shows with its bar hidden until prepareCard2 starts the timer,
            // all buttons are disabled, and the details are fetched on DetailsThread.
            String s5 = conditionsCard2();
            if(s5 != null)
            {
               okMessage(s5);
               return;
            }
            epb.setVisible(false);
            cardlayout.next(Sub1Pnl);
            btnPnl.setNextEnabled(false);
            enableButtons(false);
            Sub1Pnl.doLayout();
            (new DetailsThread(curTemplate, curEnvironment)).start();
         } else
         if(Screen[3].isShowing())
         {
            // For the first mandatory row without a value, the node's own error message is
            // preferred; otherwise a generic request is shown and that row selected.
            int k = mandatoryFieldsPresent();
            if(k >= 0)
            {
               ParamData paramdata = (ParamData)vDetails.elementAt(k);
               String s8 = paramdata.getErrorMsg(-1);
               if(s8 == null)
               {
                  s8 = (new StringBuffer()).append("Please give value for mandatory parameter ").append(paramdata.sName).toString();
                  jtCard2.setRowSelectionInterval(k, k);
               }
               okMessage(s8);
            } else
            {
               cardlayout.show(Sub1Pnl, "Screen[4]");
               Sub1Pnl.requestFocus();
               nameTextField.requestFocus();
            }
         } else
         if(Screen[4].isShowing())
         {
            // When validateName succeeds it has already created and saved the profile and moved to
            // the test card, so only a failure needs handling here.
            String s7 = validateName();
            if(s7 != null)
            {
               okMessage(s7);
               Sub1Pnl.requestFocus();
               nameTextField.requestFocus();
            }
         }
      } else
      if(s.equalsIgnoreCase("<back"))
      {
         if(!btnPnl.btnBack.isEnabled())
            return;
         // Back from the environment table returns to the connector type, where Back makes no
         // sense.
         if(Screen[1].isShowing())
         {
            cardlayout.previous(Sub1Pnl);
            btnPnl.setBackEnabled(false);
            btnPnl.setNextEnabled(true);
         } else
         if(Screen[2].isShowing())
         {
            cardlayout.previous(Sub1Pnl);
            btnPnl.setNextEnabled(true);
         } else
         if(Screen[3].isShowing())
         {
            // The parameter card goes back to the environment table, or to the connector type for
            // OS-like types, which never showed the table.
            String s1 = "Screen[1]";
            if(chActive.isOSlike())
            {
               btnPnl.setBackEnabled(false);
               s1 = "Screen[0]";
            }
            cardlayout.show(Sub1Pnl, s1);
            btnPnl.setNextEnabled(true);
         } else
         if(Screen[4].isShowing() || Screen[5].isShowing())
         {
            cardlayout.show(Sub1Pnl, "Screen[3]");
            btnPnl.setNextEnabled(true);
            btnPnl.setFinishEnabled(false);
         }
      } else
      if(s.equalsIgnoreCase("add"))
      {
         // The new placeholder row is inserted after the selected row and becomes the selection.
         int l = jtCard1.getSelectedRow();
         l = chActive.addValue(l);
         updateTable(chActive, l);
      } else
      if(s.equalsIgnoreCase("delete"))
      {
         int i1 = jtCard1.getSelectedRow();
         if(i1 < 0)
         {
            okMessage("Please select a row to delete");
         } else
         {
            // After a delete the selection moves to the last row when the removed row was last.
            // Example: three rows, deleting row 2 selects row 1; deleting the only row gives -1,
            // and updateTable then selects nothing.
            chActive.removeValue(i1);
            if(i1 >= chActive.nrValues())
               i1 = chActive.nrValues() - 1;
            updateTable(chActive, i1);
         }
      } else
      if(s.equalsIgnoreCase("search"))
      {
         String s2 = performSearch();
         if(s2 != null)
            okMessage(s2);
      } else
      {
         // Any other command only gets a notice.
         okMessage("Not yet active.");
      }
   }

   /**
    * Builds the six cards into Sub1Pnl with i as the content width. The add order 0, 1, 2, 3
    * (added inside makeDetailsScreen), 4, 5 is what CardLayout.next and previous follow. Later
    * rebuilds re-add Screen[3] at the end, which leaves the steps between cards 0, 1 and 2, the
    * only ones using next and previous, unchanged.
    */
   private void addCards(int i, int j)
   {
      Object obj = null;
      ImageMsgPanel imagemsgpanel3 = new ImageMsgPanel(((java.awt.Image) (obj)), "This wizard will guide you through the process of creating connections.\nThe first step is to select a connector type. When selected, a previously defined environment can be chosen.\nUpon request, the wizard will search for available environments on the target server.\nIf necessary, you can edit one of the available choices or manually enter your choice.\nOnce the environment is defined, the wizard will search for all known relevant parameter values necessary to build a valid connection.", i, 150);
      eSwingPanel eswingpanel1 = new eSwingPanel(false);
      Screen[0] = eswingpanel1;
      eswingpanel1.add(imagemsgpanel3, "North");
      // FlowLayout alignment 1 is CENTER; below, 0 is LEFT for the ODBC box and 2 is RIGHT for the
      // buttons.
      eSwingPanel eswingpanel2 = new eSwingPanel(new FlowLayout(1, 10, 10), false);
      eswingpanel2.setSize(i, 60);
      eswingpanel2.add(new eSwingLabel("Available Connector Types", 140, 23));
      esbList = new eSwingComboBox(120, 23);
      eswingpanel2.add(esbList);
      eswingpanel1.add(eswingpanel2, "Center");
      ImageMsgPanel imagemsgpanel4 = new ImageMsgPanel(((java.awt.Image) (obj)), "Use the Search button to find new environments.  They will be added to already known environments.\nFor new environments: add a convenient description. Make any change to description or value as required.", i - 10, 80);
      javax.swing.JPanel jpanel2 = new javax.swing.JPanel(new java.awt.BorderLayout(5, 5));
      Screen[1] = jpanel2;
      jpanel2.add(imagemsgpanel4, "North");
      javax.swing.JPanel jpanel1 = new javax.swing.JPanel(new FlowLayout(0, 10, 5));
      javax.swing.JPanel jpanel4 = new javax.swing.JPanel(new FlowLayout(2, 5, 5));
      jpanel4.setSize(i, 30);
      jcbODBC = new eSwingCheckBox("Use ODBC", false);
      jcbODBC.setToolTipText("Use ODBC instead of native interface.");
      jpanel1.add(jcbODBC);
      esbSearch = new eSwingButton("Search");
      esbSearch.setToolTipText("Search for new environment(s)");
      esbSearch.addActionListener(this);
      jpanel4.add(esbSearch);
      esbAdd = new eSwingButton("Add");
      esbAdd.setToolTipText("Add a row manually");
      esbAdd.addActionListener(this);
      jpanel4.add(esbAdd);
      esbDel = new eSwingButton("Delete");
      esbDel.setToolTipText("Delete selected environment");
      esbDel.addActionListener(this);
      jpanel4.add(esbDel);
      javax.swing.JPanel jpanel5 = new javax.swing.JPanel(new java.awt.BorderLayout(0, 0));
      jpanel5.add(jpanel1, "West");
      jpanel5.add(jpanel4, "East");
      javax.swing.JPanel jpanel6 = new javax.swing.JPanel();
      buildTable(jpanel6);
      jpanel2.add(jpanel6, "Center");
      jpanel2.add(jpanel5, "South");
      busyPnl = new eSwingPanel(new java.awt.BorderLayout(10, 10), false);
      ImageMsgPanel imagemsgpanel = new ImageMsgPanel(((java.awt.Image) (obj)), "A request is sent to the server to fetch parameter values for the specified environment. This process can take some time depending on the type of interface being investigated. When ready, you will see the retrieved parameter settings and you can make further selections.\n\n\nPlease wait...", i - 50, 125);
      busyPnl.add(imagemsgpanel, "North");
      javax.swing.JPanel jpanel7 = new javax.swing.JPanel(new FlowLayout(1));
      wraplabel = new WrappingLabel(" ");
      wraplabel.setSize(i - 50, 40);
      jpanel7.add(wraplabel);
      busyPnl.add(jpanel7, "South");
      javax.swing.JPanel jpanel8 = new javax.swing.JPanel(new FlowLayout(1));
      epb = new eSwingProgressBar(300, 25);
      epb.setStepColor(java.awt.Color.blue);
      jpanel8.add(epb);
      busyPnl.add(jpanel8, "Center");
      Screen[2] = busyPnl;
      Sub1Pnl.add("Screen[0]", Screen[0]);
      Sub1Pnl.add("Screen[1]", Screen[1]);
      Sub1Pnl.add("Screen[2]", Screen[2]);
      makeDetailsScreen(true);
      ImageMsgPanel imagemsgpanel1 = new ImageMsgPanel(((java.awt.Image) (obj)), "The final step is to enter a name for this connection. Thereafter, click the Next button. The entered name will be checked for uniqueness.\nWhen everything is OK, the connection will be created and tested.", i, 90);
      imagemsgpanel1.setLayout(new FlowLayout(1));
      Screen[4] = new eSwingPanel(false);
      Screen[4].add(imagemsgpanel1, "North");
      javax.swing.JPanel jpanel9 = new javax.swing.JPanel(new FlowLayout(1, 10, 5));
      jpanel9.add(new eSwingLabel("Connection Name"));
      nameTextField = new eSwingTextField("", 120, 23);
      nameTextField.setToolTipText("Enter a name for this connection");
      jpanel9.add(nameTextField);
      Screen[4].add(jpanel9, "Center");
      Sub1Pnl.add("Screen[4]", Screen[4]);
      eSwingPanel eswingpanel = new eSwingPanel(new java.awt.BorderLayout(10, 10), false);
      ImageMsgPanel imagemsgpanel2 = new ImageMsgPanel(((java.awt.Image) (obj)), "A request is sent to the server to validate the specified parameter values. This process can take some time depending on the type of interface being investigated. When the target interface doesn't respond within 60 seconds, the test will prematurely terminated.", i - 50, 75);
      eswingpanel.add(imagemsgpanel2, "North");
      eslWait = new ImageMsgPanel(((java.awt.Image) (obj)), "Please wait...", i - 50, 55);
      eswingpanel.add(eslWait, "Center");
      javax.swing.JPanel jpanel10 = new javax.swing.JPanel(new FlowLayout(1));
      jpanel10.setPreferredSize(new Dimension(i - 50, 150));
      epbTst = new eSwingProgressBar(300, 25);
      epbTst.setStepColor(java.awt.Color.blue);
      jpanel10.add(epbTst);
      eswingpanel.add(jpanel10, "South");
      Screen[5] = eswingpanel;
      Sub1Pnl.add("Screen[5]", Screen[5]);
      // Starts on the connector type card with Back, Next and Finish off; init enables Next once
      // the choices are loaded.
      cardlayout.first(Sub1Pnl);
      btnPnl.setBackEnabled(false);
      btnPnl.setNextEnabled(false);
      btnPnl.setFinishEnabled(false);
   }

   /**
    * Appends three sample nodes with fixed attributes when the active type is OS-like.
    */
   private void addDebugParams(Vector vector)
   {
      if(chActive.isOSlike())
      {
         vector.addElement(new ParamData("XYZ1", "select 01", "mb", "d"));
         vector.addElement(new ParamData("XYZ2", "Select 01", "ab", "d"));
         vector.addElement(new ParamData("XYZ3", "xyz 03", "mp", "d"));
      }
   }

   /**
    * Splits the applet into the card area and a button panel at the bottom; 30 pixels of height
    * are kept for the buttons.
    */
   private void addGUI()
   {
      setFont(new Font("Dialog", 0, 12));
      int i = getBounds().x;
      int j = getBounds().y;
      byte byte1 = 10;
      AppWidth = getBounds().width - byte1;
      AppHeight = getBounds().height - byte1;
      MainPnl = new eSwingPanel(new java.awt.BorderLayout(5, 0), false);
      MainPnl.setBounds(i, j, AppWidth, AppHeight - 0);
      int k = 30;
      Sub1Pnl = new eSwingPanel(AppWidth, AppHeight - k, true);
      cardlayout = new CardLayout(5, 5);
      Sub1Pnl.setLayout(cardlayout);
      Sub1Pnl.setBorder(BorderFactory.createLineBorder(java.awt.Color.black));
      MainPnl.add(Sub1Pnl, "Center");
      btnPnl = new eSwingButPanel();
      btnPnl.setSize(AppWidth, 25);
      btnPnl.addSwingButPanelListener(this);
      MainPnl.add(btnPnl, "South");
      // addCards uses only the width passed here; the heights come from Sub1Pnl.
      addCards(AppWidth - k, AppHeight - k - 5);
      contentPane.add(MainPnl);
   }

   /**
    * True when any choice has unsaved environment edits; false when there is no server connection.
    */
   private boolean anyChanges()
   {
      boolean flag = false;
      if(lxmp == null)
         return flag;
      for(int i = 0; i < chArr.length; i++)
      {
         if(!chArr[i].valueChanged())
            continue;
         flag = true;
         break;
      }
   
      return flag;
   }

   /**
    * Records child name s1 under parent name s, once per pair. Example: calls (A, B), (A, C), (A,
    * B) leave A with children B and C.
    */
   private void buildHierarchy(String s, String s1)
   {
      for(int i = 0; i < vHierarchy.size(); i++)
      {
         Object aobj[] = (Object[])(Object[])vHierarchy.elementAt(i);
         String s2 = (String)aobj[0];
         if(!s2.equals(s))
            continue;
         Vector vector = (Vector)aobj[1];
         for(int k = 0; k < vector.size(); k++)
         {
            String s3 = (String)vector.elementAt(k);
            if(s3.equals(s1))
               return;
         }
      
         vector.addElement(s1);
         return;
      }
   
      Vector vector1 = new Vector();
      vector1.addElement(s1);
      Object aobj1[] = new Object[2];
      aobj1[0] = s;
      aobj1[1] = vector1;
      vHierarchy.addElement(aobj1);
   }

   /**
    * Turns the flattened nodes into table rows. Column 2 gets a combo box when a node has several
    * values, otherwise its display text or an empty string; column 3 gets a new text or password
    * field built for the node.
    */
   private Object[][] buildMatrix(Vector vector)
   {
      Object aobj[][] = new Object[vector.size()][aHdet.length];
      for(int i = 0; i < vector.size(); i++)
      {
         ParamData paramdata = (ParamData)vector.elementAt(i);
         doDbg((new StringBuffer()).append(" +1 buildMatrix.iX = ").append(i).append(": ").append(paramdata).toString());
         String s1 = paramdata.sName;
         // The first Q_TYPE row seen while pdTemplType is unset is shown as "Interface" and
         // becomes the type node.
         if(pdTemplType == null && s1.equals("Q_TYPE"))
         {
            s1 = "Interface";
            pdTemplType = paramdata;
         }
         aobj[i][0] = paramdata.sType;
         aobj[i][1] = s1;
         Object aobj1[] = null;
         if(paramdata.values.size() > 0 && paramdata.iSelected >= 0 && paramdata.iSelected < paramdata.values.size())
            aobj1 = (Object[])(Object[])paramdata.values.elementAt(paramdata.iSelected);
         // Password fields show the stored value.
         if(paramdata.bPassWord)
         {
            paramdata.jpfValue = new JPasswordField("");
            paramdata.jpfValue.setPreferredSize(new Dimension(iWidthHdr2[3], 23));
            paramdata.jpfValue.setEditable(true);
            if(aobj1 != null)
               paramdata.jpfValue.setText((String)aobj1[0]);
            aobj[i][3] = paramdata.jpfValue;
         } else
         {
            // Text fields show the display text, with "<clear>" shown as blank.
            paramdata.jtfValue = new JTextField("");
            paramdata.jtfValue.setPreferredSize(new Dimension(iWidthHdr2[3], 23));
            if(aobj1 != null)
            {
               String s2 = (String)aobj1[1];
               if(s2.equals("<clear>"))
                  s2 = " ";
               paramdata.jtfValue.setText(s2);
            }
            // A node not already editable becomes editable unless it is mandatory with a
            // server-supplied selected value, has an error on its selection, or is a boolean.
            boolean flag1 = paramdata.bEditable;
            if(!flag1)
            {
               flag1 = true;
               if(paramdata.bMandatory && aobj1 != null && paramdata.bSystemValue)
                  flag1 = false;
               else
               if(paramdata.getErrorMsg(-1) != null)
                  flag1 = false;
               else
               if(paramdata.bIsBoolean)
                  flag1 = false;
               paramdata.bEditable = flag1;
            }
            paramdata.jtfValue.setEditable(flag1);
            aobj[i][3] = paramdata.jtfValue;
         }
         aobj[i][2] = "";
         // Nodes with several values are edited through the combo box only, so the value column
         // becomes read-only for them.
         if(aobj1 != null)
            if(paramdata.values.size() > 1)
            {
               paramdata.bEditable = false;
               paramdata.jcbList = new eSwingComboBox(100, 23);
               int k = 0;
               for(int l = 0; l < paramdata.values.size(); l++)
               {
                  Object aobj2[] = (Object[])(Object[])paramdata.values.elementAt(l);
                  doDbg((new StringBuffer()).append(" +3 buildMatrix.iY = ").append(l).append(": ").append((String)aobj2[1]).toString());
                  paramdata.jcbList.addItem((String)aobj2[1]);
                  k++;
               }
            
               if(paramdata.iSelected >= 0)
                  paramdata.jcbList.setSelectedIndex(paramdata.iSelected);
               aobj[i][2] = paramdata.jcbList;
            } else
            if(!paramdata.bPassWord && paramdata.bSystemValue)
               aobj[i][2] = (String)aobj1[1];
      }
   
      return aobj;
   }

   /**
    * Creates the parameter table in its scroll pane. Its height is Sub1Pnl's height minus 75 for
    * the text above and 40 for the margins, and that height is kept in iCard2Ht.
    */
   private void buildParamDetails()
   {
      int i = AppWidth;
      int j = 75;
      int k = 40;
      int l = (Sub1Pnl.getHeight() - j) - k;
      jpCard2 = new javax.swing.JPanel(new java.awt.BorderLayout());
      dtmCard2 = new ParamModel();
      jtCard2 = new ConnWizardClosure(this, dtmCard2);
      jtCard2.setAutoResizeMode(0);
      jtCard2.setPreferredScrollableViewportSize(new Dimension(i - 50, l));
      jtCard2.getTableHeader().setReorderingAllowed(false);
      jtCard2.setSelectionMode(0);
      jtCard2.setCellSelectionEnabled(false);
      jtCard2.setRowSelectionAllowed(true);
      jtCard2.setEditingRow(0);
      jtCard2.setRowHeight(21);
      if(objDetails == null)
         objDetails = new Object[0][aHdet.length];
      jsPane2 = new javax.swing.JScrollPane(jtCard2);
      jsPane2.setPreferredSize(new Dimension(i - 50, l));
      jsPane2.setHorizontalScrollBarPolicy(30);
      jsPane2.setVerticalScrollBarPolicy(20);
      jpCard2.add(jsPane2, "Center");
      iCard2Ht = l;
   }

   /**
    * Creates the environment table; its height is Sub1Pnl's height minus 95 and minus 80 for the
    * surrounding panels, and it starts empty with the default headers.
    */
   private void buildTable(javax.swing.JPanel jpanel)
   {
      int i = AppWidth;
      byte byte0 = 65;
      byte byte1 = 30;
      byte byte2 = 80;
      int j = (Sub1Pnl.getHeight() - (byte0 + byte1)) - byte2;
      dtmCard1 = new MyTableModel();
      jtCard1 = new javax.swing.JTable(dtmCard1);
      jtCard1.setAutoResizeMode(0);
      jtCard1.setPreferredScrollableViewportSize(new Dimension(i - 50, j));
      jtCard1.getTableHeader().setReorderingAllowed(false);
      jtCard1.setSelectionMode(0);
      jtCard1.setCellSelectionEnabled(false);
      jtCard1.setRowSelectionAllowed(true);
      jtCard1.setEditingRow(0);
      updateTable(null, -1);
      javax.swing.JScrollPane jscrollpane = new javax.swing.JScrollPane(jtCard1);
      jscrollpane.setPreferredSize(new Dimension(i - 50, j - 30));
      jscrollpane.setHorizontalScrollBarPolicy(30);
      jscrollpane.setVerticalScrollBarPolicy(20);
      jpanel.add(jscrollpane);
   }

   /**
    * Scales the widths in place so they add up to i, multiplying before dividing to keep
    * precision, and gives the rounding remainder to the last column. Example: {100, 260} and i =
    * 500 sum to 360, scale to 138 and 361, and the missing 1 makes the last column 362.
    */
   private void calcMaxWidth(int ai[], int i)
   {
      int j = 0;
      int k = 0;
      int l = 0;
      for(int i1 = 0; i1 < ai.length; i1++)
         j += ai[i1];
   
      for(int j1 = 0; j1 < ai.length; j1++)
      {
         int k1 = ai[j1];
         ai[j1] *= i;
         ai[j1] /= j;
         k += ai[j1];
      }
   
      l = i - k;
      if(l > 0)
         ai[ai.length - 1] += l;
   }

   /**
    * Turns a missing class into NoClassDefFoundError, so callers need no checked exception.
    */
   static Class classForName(String s)
   {
      try
      {
         return Class.forName(s);
      }
      catch(ClassNotFoundException classnotfoundexception)
      {
         throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
   }

   /**
    * Checks that a row is selected and has a non-blank value in column 1, stores it as
    * curEnvironment, and reads the chosen template. Returns an error text, or null when the
    * template was read.
    */
   private String conditionsCard2()
   {
      String s1 = "";
      String s2 = "";
      int i = jtCard1.getSelectedRow();
      if(i < 0)
      {
         s1 = "Please select a row to process";
         if(jtCard1.getRowCount() <= 0)
            s1 = "Please define an environment";
         return s1;
      }
      String s3 = (String)jtCard1.getValueAt(i, 1);
      if(s3 != null)
      {
         s3 = s3.trim();
         if(s3.length() <= 0)
            s3 = null;
      }
      if(s3 == null)
         return "Please specify a value in the selected row";
      curEnvironment = s3;
      int j = 0;
      // The second template is used only while the ODBC box is both enabled and checked.
      if(jcbODBC.isEnabled() && jcbODBC.isSelected())
         j = 1;
      chActive.setODBCactive(j);
      String s4 = chActive.getTemplate(j);
      curTemplate = s4;
      s2 = readTemplate(s4);
      return s2;
   }

   private void deleteChoices(UserChoices auserchoices[])
   {
      for(int i = 0; i < auserchoices.length; i++)
         auserchoices[i] = null;
   
   }

   /**
    * Deletes a profile on the server; a failure is only written to the log, not shown.
    */
   private void deleteConnProfile(Profile profile)
   {
      String s = null;
      if(profile == null)
         return;
      try
      {
         if(!profile.deleteProfile(lxmp))
            s = "Delete connection failed";
      }
      catch(JHLException jhlexception)
      {
         s = (new StringBuffer()).append("JHLException while deleting connection ").append(profile.getProfileName()).toString();
         String s1 = jhlexception.getMessage();
         if(s1 != null && s1.length() > 0)
            s = (new StringBuffer()).append(s).append(" [error: ").append(s1).append("]").toString();
      }
      if(s != null)
         LxPortal.writeLog(profile, (new StringBuffer()).append("failed to delete connection profile ").append(profile.getProfileName()).toString(), 1);
   }

   /**
    * Puts back the cursor, closes the server connection, drops the data and unlocks the folder
    * that init locked.
    */
   public void destroy()
   {
      if(myCursor != null)
      {
         fr.setCursor(myCursor);
         myCursor = null;
      }
      if(lxmp != null)
      {
         lxmp.closeLxmpConnection();
         lxmp = null;
      }
      removeAllData();
      lxFld.setFolderLocked(false);
      ToolObj.setToolEnabled(4, true);
   }

   private void doDbg(String s)
   {
      if(bDebugState)
         LxmpUtils.ConsMesg(s);
   }

   /**
    * Closes the connection and drops the data before showing an optional message. Code 0 marks
    * initialization as failed; any other code unloads the applet from the desktop.
    */
   private void doExit(int i, String s)
   {
      if(lxmp != null)
      {
         lxmp.closeLxmpConnection();
         lxmp = null;
      }
      removeAllData();
      if(s != null)
      {
         LxmpUtils.DebgMesg(s);
         okMessage(s);
      }
      if(i == 0)
         setInitFailed();
      else
         edtl.unloadContent(appletIndex);
   }

   /**
    * Console output, printed whether or not debug is on.
    */
   private void doTrc(String s)
   {
      LxmpUtils.ConsMesg(s);
   }

   /**
    * Turning off saves the Add, Delete and Search states and disables those buttons; turning on
    * restores the saved states, so a true call must follow a false one. Back, Next and Cancel
    * simply follow the flag.
    */
   private void enableButtons(boolean flag)
   {
      btnPnl.setBackEnabled(flag);
      btnPnl.setNextEnabled(flag);
      btnPnl.setCancelEnabled(flag);
      if(!flag)
      {
         bAddEnabled = esbAdd.isEnabled();
         bDelEnabled = esbDel.isEnabled();
         bSearchEnabled = esbSearch.isEnabled();
         esbAdd.setEnabled(false);
         esbDel.setEnabled(false);
         esbSearch.setEnabled(false);
      } else
      {
         esbAdd.setEnabled(bAddEnabled);
         esbDel.setEnabled(bDelEnabled);
         esbSearch.setEnabled(bSearchEnabled);
      }
      btnPnl.doLayout();
   }

   public void finalize()
   {
      removeAllData();
   }

   /**
    * Child names recorded for a parent name, or null when it never had children.
    */
   private Vector getHierarchy(String s)
   {
      Vector vector = null;
      for(int i = 0; i < vHierarchy.size(); i++)
      {
         Object aobj[] = (Object[])(Object[])vHierarchy.elementAt(i);
         String s1 = (String)aobj[0];
         if(s1.equals(s))
         {
            vector = (Vector)aobj[1];
            break;
         }
      }
   
      return vector;
   }

   /**
    * Builds a Q_TYPE node from the server's type list for the first template and stores it in
    * pdTemplOS. Returns an error text or null; s is used only in the messages.
    */
   private String getOsTemplateType(String s)
   {
      String s1 = chActive.getTemplate(0);
      String s2 = null;
      ParamData paramdata = null;
      try
      {
         String s3 = lxmp.LCM_GetTypeByTemplate(s1);
         if(s3 == null)
         {
            s2 = (new StringBuffer()).append("Failed to retrieve template types for ").append(s).toString();
         } else
         {
            String as[] = LxmpUtils.fileReadintoString(lxmp, s3);
            // The type list must be a single line.
            if(as == null || as.length != 1)
            {
               s2 = (new StringBuffer()).append("No template type available for ").append(s).toString();
            } else
            {
               char ac[] = new char[1];
               ac[0] = '\001';
               // Entries are separated by the character with code 1; the first is the node's
               // initial value and the rest are added after it.
               StringTokenizer stringtokenizer = new StringTokenizer(as[0], new String(ac));
               int i = stringtokenizer.countTokens();
               if(i > 0)
               {
                  String s4 = stringtokenizer.nextToken().trim();
                  // Attributes "?" make the node special, so getSelectedParams never places it;
                  // prepareRows places it directly instead.
                  paramdata = new ParamData("Q_TYPE", s4, "?", "?");
                  for(int j = 1; j < i; j++)
                     paramdata.addValue(stringtokenizer.nextToken().trim());
               
               } else
               {
                  s2 = (new StringBuffer()).append("Template type missing for ").append(s).toString();
               }
               pdTemplOS = paramdata;
            }
         }
      }
      catch(IOException ioexception)
      {
         s2 = (new StringBuffer()).append("IOException while retrieving template types for ").append(s).toString();
         String s5 = ioexception.getMessage();
         if(s5 != null && s5.length() > 0)
            s2 = (new StringBuffer()).append(s2).append("\nError: ").append(s5).toString();
      }
      catch(JHLException jhlexception)
      {
         s2 = (new StringBuffer()).append("JHLException while retrieving template types for ").append(s).toString();
         String s6 = jhlexception.getMessage();
         if(s6 != null && s6.length() > 0)
            s2 = (new StringBuffer()).append(s2).append("\nError: ").append(s6).toString();
      }
      return s2;
   }

   /**
    * Walks the branch below a node along its selected value. Mandatory nodes go to vector, getting
    * their row index at once, and optional ones to vector1. Special nodes stop the walk. Nodes
    * already used are not listed but their children are still visited.
    */
   private void getSelectedParams(ParamData paramdata, Vector vector, Vector vector1)
   {
      doDbg((new StringBuffer()).append("++ getSelectedParams: pdCur = ").append(paramdata).toString());
      // A node counts as an end node until a listed child under its selection shows otherwise.
      if(!paramdata.bEndNodeSet)
         paramdata.bEndNode = true;
      Vector vector2;
      if(paramdata.bMandatory)
         vector2 = vector;
      else
      if(paramdata.bSpecial)
         return;
      else
         vector2 = vector1;
      // bActiveChild tells the parent that this node got a row.
      if(!paramdata.bUsed)
      {
         doDbg((new StringBuffer()).append("++ getSelectedParams: insert pdCur = ").append(paramdata).append("; bUsed = ").append(paramdata.bUsed).toString());
         vector2.addElement(paramdata);
         if(vector2.equals(vector))
            paramdata.iRowIndex = iRowCnt++;
         paramdata.bActiveChild = true;
      }
      if(paramdata.values != null && paramdata.values.size() > 0 && paramdata.iSelected >= 0)
      {
         Object aobj[] = (Object[])(Object[])paramdata.values.elementAt(paramdata.iSelected);
         if(aobj != null && aobj[2] != null)
         {
            Vector vector3 = (Vector)aobj[2];
            int i = 0;
            for(int j = 0; j < vector3.size(); j++)
            {
               ParamData paramdata1 = (ParamData)vector3.elementAt(j);
               paramdata1.bActiveChild = false;
               getSelectedParams(paramdata1, vector, vector1);
               if(paramdata1.bActiveChild)
                  i++;
            }
         
            if(i > 0)
               paramdata.bEndNode = false;
         }
         // For a node with several values and no listed children the decision is made once: if
         // another value has active children, it stays a branch point so that changing the
         // selection rebuilds the table.
         if(paramdata.bEndNode && paramdata.values.size() > 1 && !paramdata.bEndNodeSet)
         {
            paramdata.bEndNodeSet = true;
            if(paramdata.otherValuesBehaveDifferent())
               paramdata.bEndNode = false;
         }
      }
   }

   /**
    * Entry point of the applet. It checks the target folder, opens the server connection, loads
    * the choices and server templates, keeps the choices that have a template, builds the cards
    * and fills the connector combo box. Any failure ends through doExit(0, message).
    */
   public void init()
   {
      String s = null;
      edtl = getDesktopListener();
      appletIndex = getIndex();
      title = super.getTitle();
      setStyle(title);
      contentPane = getContentPane();
      int i = getBounds().width;
      i -= 10;
      // Columns are rescaled only for applets wider than 440 pixels after the margin.
      if(i > 440)
      {
         calcMaxWidth(iWidthHdr1, i - 70);
         calcMaxWidth(iWidthHdr2, i - 30);
      }
      fr = LxPortal.parentFrame;
      lxal = getTreeMenuPane();
      lxFld = lxal.getCurrentSelection();
      // The folder stays locked until destroy, or until the checks below fail.
      lxFld.setFolderLocked(true);
      setFolder(lxFld);
      bDebugState = LsPars.DEBUG_MODE;
      OutPost outpost = lxal.getOutPost(lxFld);
      // A remote outpost without a user ID means the user has not yet connected to that server.
      if(outpost != null && outpost.fetchUserID() == null)
         s = "Connect to remote server first before starting "+title;
      else
      if(lxFld.getPrevParent() != null)
         s = "Connections cannot be added to objects in Recycle Bin";
      else
      switch(((Folder)lxFld).getFolderType())
      {
      // Only folders of type 0, 8 or 13 accept new connections.
      case 0:
      case 8:
      case 13:
         break;

      default:
         s = "Connections cannot be added to current node";
         break;
      }
      if(s != null)
      {
         lxFld.setFolderLocked(false);
         doExit(0, s);
         return;
      }
      // Uses the folder's outpost and falls back to a default connection when that gives no user
      // ID.
      lxmp = new LxmpConnection(outpost);
      if(lxmp.getUserID() == null)
         lxmp = new LxmpConnection();
      try
      {
         if(!lxmp.openLxmpConnection())
         {
            doExit(0, "Failed to open LXMP connection");
            return;
         }
      }
      catch(Exception exception)
      {
         doExit(0, (new StringBuffer()).append("Exception while opening LXMP connection [").append(exception.getMessage()).append("]").toString());
         return;
      }
      try
      {
         chArr = makeChoices((new StringBuffer()).append("/").append("ChannelsStore/connmeta.txt").toString());
      }
      catch(IOException ioexception)
      {
         doExit(0, (new StringBuffer()).append("Exception while reading ").append("ChannelsStore/connmeta.txt").append(".").toString());
         return;
      }
      if(chArr == null)
      {
         doExit(0, "No choices available");
         return;
      }
      String as[];
      try
      {
         as = TemplateList.getTemplates(lxmp);
      }
      catch(JHLException jhlexception)
      {
         doExit(0, (new StringBuffer()).append("Exception while retrieving templates [").append(jhlexception.getMessage()).append("]").toString());
         return;
      }
      if(as == null)
      {
         doExit(0, "No template definitions available");
         return;
      }
      // Each server template marks the first choice that references it; choices left unmarked are
      // not offered.
      for(int j = 0; j < as.length; j++)
         setTemplate(as[j]);
   
      int k = 0;
      for(int l = 0; l < chArr.length; l++)
      {
         UserChoices userchoices = chArr[l];
         if(userchoices.isActive())
            k++;
      }
   
      if(k <= 0)
      {
         doExit(0, "No choices available");
         return;
      }
      chEff = new UserChoices[k];
      int i1 = 0;
      for(int j1 = 0; j1 < chArr.length; j1++)
      {
         UserChoices userchoices1 = chArr[j1];
         if(userchoices1.isActive())
            chEff[i1++] = userchoices1;
      }
   
      // An empty matrix gives the parameter table zero rows until details arrive.
      objDetails = new Object[0][aHdet.length];
      addGUI();
      for(int k1 = 0; k1 < chEff.length; k1++)
         esbList.addItem(chEff[k1].sDisplay);
   
      btnPnl.setNextEnabled(true);
      btnPnl.setFinishEnabled(false);
      doLayout();
   }

   // line format: ":def;osLike;delay;header;display;template;[template2]" or ":val;value;description"
   private UserChoices[] makeChoices(String s)
      throws IOException
   {
      // Returns null without a connection, when the file cannot be opened, or when it holds no
      // ":def" line.
      UserChoices auserchoices[] = null;
      String s1 = null;
      UserChoices userchoices = null;
      if(lxmp == null)
         return null;
      java.io.BufferedReader bufferedreader = lxmp.getFile(s);
      if(bufferedreader == null)
         return null;
      Vector vector = new Vector();
      while((s1 = bufferedreader.readLine()) != null) 
      {
         StringTokenizer stringtokenizer = new StringTokenizer(s1, ";");
         int i = stringtokenizer.countTokens();
         // Lines with fewer than three fields are skipped; StringTokenizer drops empty fields, so
         // ";;" counts as one separator.
         if(i < 3)
            continue;
         String s2 = stringtokenizer.nextToken().trim();
         String s3 = stringtokenizer.nextToken().trim();
         // A ":val" line belongs to the last ":def" before it and is ignored when none came first;
         // a value already present is skipped by addValue.
         if(s2.equals(":val"))
         {
            if(userchoices != null)
            {
               String s4 = stringtokenizer.nextToken();
               userchoices.addValue(s3, s4);
            }
            continue;
         }
         // ":def" needs six fields; the second template is optional.
         if(s2.equals(":def") && i >= 6)
         {
            String s5 = null;
            String s6 = stringtokenizer.nextToken().trim();
            String s7 = stringtokenizer.nextToken().trim();
            String s8 = stringtokenizer.nextToken().trim();
            String s9 = stringtokenizer.nextToken().trim();
            if(i > 6)
               s5 = stringtokenizer.nextToken().trim();
            userchoices = new UserChoices(s8, s3, s7, s9, s5, s6);
            vector.addElement(userchoices);
         }
      }
      lxmp.closeFile(bufferedreader);
      if(vector.size() <= 0)
         return null;
      auserchoices = new UserChoices[vector.size()];
      for(int j = 0; j < auserchoices.length; j++)
      {
         UserChoices userchoices1 = (UserChoices)vector.elementAt(j);
         // Loading through addValue marks each choice changed, so the flag is reset to report only
         // the user's edits.
         userchoices1.setValueChanged(false);
         auserchoices[j] = userchoices1;
      }
   
      return auserchoices;
   }

   /**
    * Replaces the parameter card with a new panel and table; flag chooses the instruction text,
    * false being used for OS-like types.
    */
   private void makeDetailsScreen(boolean flag)
   {
      // Removing the old panel first keeps stale parameter panels out of Sub1Pnl.
      if(paramPnl != null)
         Sub1Pnl.remove(paramPnl);
      int i = AppWidth - 30;
      paramPnl = new eSwingPanel(new java.awt.BorderLayout(10, 10), false);
      Object obj = null;
      String s = "Please select or enter all mandatory parameter values.\nWhen applicable, select or edit optional parameter values.";
      if(!flag)
         s = "When necessary, enter parameter values.";
      ImageMsgPanel imagemsgpanel = new ImageMsgPanel(((java.awt.Image) (obj)), s, i - 50, 50);
      paramPnl.add(imagemsgpanel, "North");
      buildParamDetails();
      paramPnl.add(jpCard2, "Center");
      Screen[3] = paramPnl;
      Sub1Pnl.add("Screen[3]", Screen[3]);
   }

   /**
    * Returns the row of the first mandatory node without a usable value, or -1. A node with
    * several values needs a selection in range; a single value needs a non-empty stored string.
    */
   private int mandatoryFieldsPresent()
   {
      String s = "";
      int i = -1;
      for(int j = 0; j < vDetails.size(); j++)
      {
         ParamData paramdata = (ParamData)vDetails.elementAt(j);
         if(!paramdata.bMandatory)
            continue;
         if(paramdata.values == null || paramdata.values.size() <= 0)
         {
            i = j;
            s = "pdWrk.values == null || pdWrk.values.size() <= 0";
            break;
         }
         if(paramdata.values.size() > 1)
         {
            if(paramdata.iSelected < 0 || paramdata.iSelected >= paramdata.values.size())
            {
               s = "pdWrk.iSelected < 0 || pdWrk.iSelected >= pdWrk.values.size()";
               i = j;
               break;
            }
            continue;
         }
         Object aobj[] = (Object[])(Object[])paramdata.values.elementAt(0);
         if(aobj == null || aobj[0] == null)
         {
            s = "oVal == null || oVal[0] == null";
            i = j;
            break;
         }
         String s1 = (String)aobj[0];
         if(s1.length() <= 0)
         {
            s = "sVal.length() <= 0";
            i = j;
            break;
         }
      }
   
      if(i >= 0)
         doDbg((new StringBuffer()).append("++ mandatoryFieldsPresent: row = ").append(i).append("; reason = ").append(s).toString());
      return i;
   }

   /**
    * Modal message under the wizard title.
    */
   private void okMessage(String s)
   {
      MessageDialog.okMessage(title, s);
   }

   /**
    * True when a node of this name is in the vector; null or empty gives false.
    */
   private boolean paramPresent(String s, Vector vector)
   {
      boolean flag = false;
      if(vector == null || vector.size() <= 0)
      {
         return flag;
      } else
      {
         for(int i = 0; i < vector.size(); i++)
         {
            ParamData paramdata = (ParamData)vector.elementAt(i);
            if(paramdata.sName.equals(s))
               return true;
         }
      
         return flag;
      }
   }

   /**
    * Asks the server for the environments of the active type and adds the new ones to the table.
    * Returns a message, or null when at least one environment was added.
    */
   private String performSearch()
   {
      String as[] = null;
      Object obj = null;
      String s = null;
      char ac[] = new char[1];
      int i = 0;
      // The ODBC template is used only while the box is enabled and checked.
      if(jcbODBC.isEnabled() && jcbODBC.isSelected())
         i = 1;
      chActive.setODBCactive(i);
      String s3 = chActive.getTemplate(i);
      try
      {
         String s1 = lxmp.LCM_GetEnvironmentValues(s3);
         if(s1 == null)
         {
            LxmpError lxmperror = lxmp.getErrorInfo();
            if(lxmperror == null)
               return (new StringBuffer()).append("No environment for ").append(chActive.sDisplay).append(" could be determined").toString();
            return reportError(0, s3, "LXMP error", null);
         }
         as = LxmpUtils.fileReadintoString(lxmp, s1);
      }
      catch(IOException ioexception)
      {
         return reportError(0, s3, "IO exception", ioexception.getMessage());
      }
      catch(JHLException jhlexception)
      {
         return reportError(0, s3, "JHL exception", jhlexception.getMessage());
      }
      if(as == null || as.length <= 0)
         return "No definitions found";
      // When the first line has the form "NAME=...", NAME becomes the choice's header and "NAME="
      // is cut by length from every line. Example: "SRV=prod", followed by the character with code
      // 25 and "Production", gives value prod and description Production.
      StringTokenizer stringtokenizer = new StringTokenizer(as[0], "=");
      if(stringtokenizer.countTokens() > 1)
      {
         String s2 = stringtokenizer.nextToken().trim();
         chActive.setHeader(s2);
         s = (new StringBuffer()).append(s2).append("=").toString();
      }
      int j = 0;
      ac[0] = 25;
      String s4 = new String(ac);
      for(int k = 0; k < as.length; k++)
      {
         String s5 = as[k];
         if(s != null)
            s5 = s5.substring(s.length());
         s5 = s5.trim();
         String s6 = null;
         // A separator at position 0 is not treated as one, so such a line keeps it as part of the
         // value.
         int l = s5.indexOf(s4);
         if(l > 0)
         {
            s6 = s5.substring(l + 1);
            s5 = s5.substring(0, l);
         }
         if(chActive.addValue(s5, s6))
            j++;
      }
   
      // Nothing new was added when every value found is already listed.
      if(j <= 0)
      {
         return "No new environments detected.";
      } else
      {
         updateTable(chActive, -1);
         return null;
      }
   }

   /**
    * Requests the details of environment s1 for template s, parses the leveled lines into
    * ParamData nodes and shows the parameter table. Returns an error text, or null on success.
    */
   private String prepareCard2(String s, String s1)
   {
      String s2 = null;
      String as[] = null;
      myCursor = LxPortal.LxCursor;
      // With a delay above 0 the busy card shows a bar of iDelay steps, advanced once per timer
      // tick; a delay of 0 shows no bar.
      int i = chActive.getDelay();
      if(i > 0)
      {
         eTmr = new eTimer("sg2", 1000);
         eTmr.addTimerListener(this);
         epb.reset();
         epb.setStep(i);
         iTmrActive = 0;
         eTmr.start();
         epb.setVisible(true);
      }
      fr.setCursor(new Cursor(3));
      try
      {
         String s3 = lxmp.LCM_GetEnvironmentDetails(s, s1);
         if(s3 == null)
            s2 = reportError(2, s1, "LXMP error", null);
         else
         if(s3.equals("#empty#"))
         {
            as = new String[1];
            as[0] = null;
            // The Q_TYPE node from the OS type list is fetched once per choice and kept in
            // chActive.pdTemplType; pdTemplOS is saved and restored around the call because
            // getOsTemplateType overwrites it.
            if(chActive.pdTemplType == null)
            {
               ParamData paramdata1 = pdTemplOS;
               s2 = getOsTemplateType(s);
               if(s2 != null)
                  reportError(2, s1, "LXMP error", null);
               else
                  chActive.pdTemplType = pdTemplOS;
               pdTemplOS = paramdata1;
            }
            if(chActive.pdTemplType != null)
            {
               pdTemplType = chActive.pdTemplType;
               if(chActive.params == null)
                  chActive.params = new Vector();
               chActive.params.addElement(chActive.pdTemplType);
            }
         } else
         {
            as = LxmpUtils.fileReadintoString(lxmp, s3);
         }
      }
      catch(IOException ioexception)
      {
         s2 = reportError(2, s1, "IO exception", ioexception.getMessage());
      }
      catch(JHLException jhlexception)
      {
         s2 = reportError(2, s1, "JHL exception", jhlexception.getMessage());
      }
      if(myCursor != null)
      {
         fr.setCursor(myCursor);
         myCursor = null;
      }
      if(eTmr != null)
      {
         eTmr.stop();
         eTmr = null;
         epb.setComplete();
      }
      if(s2 == null && (as == null || as.length <= 0))
         s2 = (new StringBuffer()).append("Failed to fetch environment data for ").append(s1).toString();
      // On error the buttons come back with Next off; DetailsThread then shows the message, turns
      // Next on and returns to the environment table.
      if(s2 != null)
      {
         enableButtons(true);
         btnPnl.setNextEnabled(false);
         return s2;
      }
      wraplabel.setTextValue("Parameters and values retrieved, storing internally");
      wraplabel.doLayout();
      char c = '\0';
      ParamData paramdata2 = null;
      Object obj = null;
      Vector vector = new Vector();
      String s5 = chActive.getHeader();
      if(s5 == null)
         s5 = "???";
      // The header names the parameter that holds the environment itself; it gets the chosen
      // value, takes no part in the walk as a used node, and is marked "*".
      pdTop = chActive.findParam(s5, null);
      if(pdTop != null)
      {
         pdTop.addValue(s1);
         pdTop.bUsed = true;
         pdTop.sType = "*";
      } else
      {
         LxmpUtils.DebgMesg((new StringBuffer()).append("top definition not found: sVal = ").append(s5).append("; curName = ").append(s1).toString());
      }
      // vAllParams restarts with the template params; each node created while parsing adds itself.
      vHierarchy.removeAllElements();
      vAllParams.removeAllElements();
      for(int j = 0; j < chActive.params.size(); j++)
         vAllParams.addElement(chActive.params.elementAt(j));
   
      // Example with template params A and B: lines A=1, B=x and B=y at level 1, A=2, then B=z at
      // level 1. A becomes a top node with value 1. B=x creates a clone of B under value 1, and
      // B=y adds a second value to that clone. A=2 drops back and adds value 2 to A, and B=z
      // creates another clone of B under value 2.
      for(int k = 0; k < as.length; k++)
      {
         String s6 = as[k];
         if(s6 == null)
            continue;
         char c2 = s6.charAt(0);
         char c3 = '\0';
         // a leading control character gives the nesting level of the line
         if(c2 < ' ')
         {
            s6 = s6.substring(1);
            c3 = c2;
            // Codes 11, 12 and 14 are mapped to levels 4, 5 and 6; lower codes are used as they
            // are.
            if(c3 >= '\013')
               switch(c3)
               {
               case 11:
                  c3 = '\004';
                  break;

               case 12:
                  c3 = '\005';
                  break;

               case 14:
                  c3 = '\006';
                  break;
               }
         }
         s6 = s6.trim();
         doDbg((new StringBuffer()).append("++ input [").append((int)c3).append(", ").append((int)c).append("] - ").append(s6).toString());
         int i1 = s6.indexOf('=');
         if(i1 <= 0)
         {
            LxmpUtils.DebgMesg((new StringBuffer()).append("SysView line skipped [separator = missing]: ").append(as[k]).toString());
         } else
         {
            String s7 = s6.substring(i1 + 1);
            String s4 = s6.substring(0, i1);
            // A drop in level makes the node stored at position c3 of the stack current again,
            // trims the stack to c3 entries (at least one), and takes the parent from the entry
            // above it, or none at level 0.
            if(c3 < c)
            {
               paramdata2 = (ParamData)vector.elementAt(c3);
               char c4 = c3;
               if(c3 == 0)
                  c4 = '\001';
               for(; vector.size() > c4; vector.removeElement(vector.lastElement()));
               c = c3;
               if(c > 0)
                  obj = (ParamData)vector.elementAt(c - 1);
               else
                  obj = null;
            }
            // The name resolves to the current node when they match, else to the template param.
            // An unknown name gets a new special node with attributes "?", added to the template
            // params so later lines find it.
            ParamData paramdata3 = chActive.findParam(s4, paramdata2);
            if(paramdata3 == null)
            {
               paramdata3 = new ParamData(s4, null, "?", "?");
               chActive.params.addElement(paramdata3);
            }
            // At the same level, a repeat of the current node adds a value to it. Without a parent
            // the template node itself becomes current, and a level-0 line restarts the stack with
            // it.
            if(c3 == c)
            {
               if(paramdata3.equals(paramdata2))
               {
                  paramdata2.addValue(s7);
                  doDbg((new StringBuffer()).append("+1 param [").append((int)c3).append(", ").append((int)c).append("] - pdCur: ").append(paramdata2).toString());
                  continue;
               }
               if(obj == null)
               {
                  paramdata2 = paramdata3;
                  paramdata2.addValue(s7);
                  doDbg((new StringBuffer()).append("+2 param [").append((int)c3).append(", ").append((int)c).append("] - pdCur: ").append(paramdata2).toString());
                  if(c3 == 0 && vector.size() > 0)
                     vector.removeAllElements();
                  vector.addElement(paramdata2);
                  continue;
               }
            }
            // Under a parent, a child with this name already under the parent's last value takes
            // the value, so repeated lines join one node per parent value.
            if(obj != null)
            {
               ParamData paramdata4 = ((ParamData) (obj)).findChild(s4);
               if(paramdata4 != null)
               {
                  paramdata2 = paramdata4;
                  paramdata2.addValue(s7);
                  doDbg((new StringBuffer()).append("+1V param [").append((int)c3).append(", ").append((int)c).append("] - pdCur:    ").append(paramdata2).toString());
                  doDbg((new StringBuffer()).append("+2V param [").append((int)c3).append(", ").append((int)c).append("] - pdParent: ").append(obj).toString());
                  continue;
               }
            }
            // Otherwise a fresh clone of the template node becomes a child at this level. When the
            // line is deeper than the current level, the current node becomes the parent and the
            // child is pushed onto the stack.
            ParamData paramdata5 = (ParamData)paramdata3.clone();
            paramdata5.iLevel = c3;
            paramdata5.addValue(s7);
            doDbg((new StringBuffer()).append("+3 param [").append((int)c3).append(", ").append((int)c).append("] - pdCur:    ").append(paramdata2).toString());
            doDbg((new StringBuffer()).append("+4 param [").append((int)c3).append(", ").append((int)c).append("] - pdChild:  ").append(paramdata5).toString());
            if(c3 > c)
            {
               obj = paramdata2;
               doDbg((new StringBuffer()).append("+5 param [").append((int)c3).append(", ").append((int)c).append("] - pdParent: ").append(obj).toString());
               vector.addElement(paramdata5);
               c = c3;
            }
            ((ParamData) (obj)).addChild(paramdata5);
            paramdata2 = paramdata5;
            doDbg((new StringBuffer()).append("+6 param [").append((int)c3).append(", ").append((int)c).append("] - pdCur:    ").append(paramdata2).toString());
            doDbg((new StringBuffer()).append("+7 param [").append((int)c3).append(", ").append((int)c).append("] - pdParent: ").append(obj).toString());
            // Parent and child name pairs feed vHierarchy, used below to give every value of a
            // parent the same set of children.
            if(!paramdata5.bSpecial && !paramdata5.sName.equals("ERROR"))
               buildHierarchy(((ParamData) (obj)).sName, paramdata5.sName);
         }
      }
   
      for(int l = 0; l < vAllParams.size(); l++)
      {
         ParamData paramdata6 = (ParamData)vAllParams.elementAt(l);
         paramdata6.iSelected = 0;
         // Nodes without values that were never cloned get a blank value; mandatory ones become
         // editable so a value can be typed.
         if(paramdata6.values.size() <= 0 && !paramdata6.bUsed)
         {
            paramdata6.addValue(" ");
            if(paramdata6.bMandatory)
               paramdata6.bEditable = true;
         }
         // For each child name ever seen under this node's name, each value lacking such a child
         // gets a blank clone. Clones appended to vAllParams here are visited by this same loop,
         // since its size is read on every pass.
         Vector vector1 = getHierarchy(paramdata6.sName);
         if(vector1 != null)
         {
            for(int k1 = 0; k1 < vector1.size(); k1++)
            {
               String s8 = (String)vector1.elementAt(k1);
               for(int i2 = 0; i2 < paramdata6.values.size(); i2++)
               {
                  Object aobj[] = (Object[])(Object[])paramdata6.values.elementAt(i2);
                  Vector vector2;
                  if(aobj == null || aobj[2] == null)
                     vector2 = null;
                  else
                     vector2 = (Vector)aobj[2];
                  if(!paramPresent(s8, vector2))
                  {
                     ParamData paramdata7 = chActive.findParam(s8, null);
                     if(paramdata7 == null)
                     {
                        doDbg((new StringBuffer()).append("+8 param [").append(s8).append("]; not found for ").append(paramdata6.sName).toString());
                        continue;
                     }
                     doDbg((new StringBuffer()).append("++ ").append(s8).append(" added to ").append(paramdata6.sName).toString());
                     ParamData paramdata8 = (ParamData)paramdata7.clone();
                     paramdata8.iLevel = paramdata6.iLevel + 1;
                     paramdata8.addValue(" ");
                     // A missing mandatory child marks both the clone and this parent value with
                     // an error, so selecting that value explains why it cannot be used.
                     if(paramdata8.bMandatory)
                     {
                        paramdata8.setError((new StringBuffer()).append("No value for mandatory parameter ").append(s8).append(" could be determined.").append("\nPlease adjust selection for ").append(paramdata6.sName).append(".").toString(), 0);
                        paramdata6.setError((new StringBuffer()).append("Invalid selection [no value for parameter ").append(paramdata8.sName).append("]").toString(), i2);
                     }
                     if(aobj[2] == null)
                        aobj[2] = new Vector();
                     ((Vector)aobj[2]).addElement(paramdata8);
                  } else
                  {
                     doDbg((new StringBuffer()).append("++ ").append(s8).append(" already child of ").append(paramdata6.sName).toString());
                  }
               }
            
            }
         
         }
      }
   
      // Optional lists of several values get their "<clear>" entry.
      for(int j2 = 0; j2 < vAllParams.size(); j2++)
      {
         ParamData paramdata1 = (ParamData)vAllParams.elementAt(j2);
         if(!paramdata1.bIsBoolean && !paramdata1.bMandatory && !paramdata1.bSpecial && paramdata1.values != null && paramdata1.values.size() > 1)
            paramdata1.addClearValue();
      }
   
      prepareDetails(true);
      return null;
   }

   /**
    * Rebuilds the parameter card from the current tree: the rows, the matrix, the scroll height,
    * column widths and editors. It shows the card and turns the buttons on.
    */
   private void prepareDetails(boolean flag)
   {
      makeDetailsScreen(flag);
      pdTemplType = null;
      vDetails = prepareRows();
      if(vDetails != null && vDetails.size() > 0)
      {
         objDetails = buildMatrix(vDetails);
         if(objDetails != null)
         {
            // Height for all rows plus the header row. Example: row height 21 with a row margin of
            // 1 and five rows gives 24 * 6 + 12 = 156 pixels. When that exceeds the pane's current
            // height, iCard2Ht is used.
            int i = (jtCard2.getRowHeight() + jtCard2.getRowMargin() + 2) * (objDetails.length + 1);
            i += 12;
            int j = jsPane2.getWidth();
            if(i > jsPane2.getHeight())
               i = iCard2Ht;
            jsPane2.setPreferredSize(new Dimension(j, i));
         }
      } else
      {
         objDetails = new Object[0][aHdet.length];
         vDetails = new Vector();
      }
      // Widths and editors are set after the structure change because a JTable that creates its
      // columns automatically rebuilds them on that event.
      javax.swing.table.TableColumnModel tablecolumnmodel = jtCard2.getColumnModel();
      dtmCard2.fireTableDataChanged();
      dtmCard2.fireTableStructureChanged();
      for(int k = 0; k < iWidthHdr2.length; k++)
         tablecolumnmodel.getColumn(k).setPreferredWidth(iWidthHdr2[k]);
   
      tablecolumnmodel.getColumn(2).setCellEditor(new MyTableCellEditor());
      tablecolumnmodel.getColumn(3).setCellEditor(new MyTableCellEditor());
      jtCard2.doLayout();
      cardlayout.show(Sub1Pnl, "Screen[3]");
      enableButtons(true);
      if(objDetails == null)
         btnPnl.setNextEnabled(false);
   }

   /**
    * Orders the table rows: the header node first, then the Q_TYPE node when it has several
    * values, then the mandatory nodes in walk order, then the optional ones, and numbers them in
    * that order.
    */
   private Vector prepareRows()
   {
      Vector vector = new Vector();
      Vector vector1 = new Vector();
      iRowCnt = 0;
      if(pdTop == null)
      {
         if(!chActive.isOSlike())
            LxmpUtils.DebgMesg("top definition not found");
      } else
      {
         vector.addElement(pdTop);
         pdTop.iRowIndex = iRowCnt++;
      }
      // The Q_TYPE node is always treated as mandatory, used and an end node, and its selection
      // later gives the profile's template type.
      ParamData paramdata = chActive.findParam("Q_TYPE", null);
      if(paramdata != null)
      {
         pdTemplType = paramdata;
         if(paramdata.values.size() > 1)
         {
            vector.addElement(paramdata);
            paramdata.iRowIndex = iRowCnt++;
         }
         paramdata.bUsed = true;
         paramdata.bMandatory = true;
         paramdata.sType = "*";
         paramdata.bEndNode = true;
      }
      // Walks start at template nodes never cloned; clones are reached only through their parents.
      for(int i = 0; i < chActive.params.size(); i++)
      {
         ParamData paramdata1 = (ParamData)chActive.params.elementAt(i);
         if(paramdata1.bUsed)
            continue;
         getSelectedParams(paramdata1, vector, vector1);
      }
   
      for(int j = 0; j < vector1.size(); j++)
      {
         ParamData paramdata2 = (ParamData)vector1.elementAt(j);
         vector.addElement(paramdata2);
         paramdata2.iRowIndex = iRowCnt++;
      }
   
      return vector;
   }

   /**
    * OS-like path: reads the first template, adds the OS type node fetched once into pdTemplOS,
    * and shows the parameter card without a header node. Returns an error text or null.
    */
   private String prepareScreen3()
   {
      String s = chActive.getTemplate(0);
      curTemplate = s;
      String s1 = readTemplate(s);
      if(s1 == null)
      {
         if(pdTemplOS == null)
         {
            s1 = getOsTemplateType("OS");
            if(s1 != null)
               return s1;
         }
         if(pdTemplOS != null)
         {
            if(chActive.params == null)
               chActive.params = new Vector();
            chActive.params.addElement(pdTemplOS);
         }
         pdTop = null;
         prepareDetails(false);
      }
      return s1;
   }

   /**
    * Debug listing of the choices; indexes below 10 get a leading space so the columns line up,
    * for example " 3" and "12".
    */
   private void printChoices(String s, UserChoices auserchoices[])
   {
      if(!bDebugState)
         return;
      doTrc((new StringBuffer()).append("\n++ printChoices - ").append(s).append(":").toString());
      for(int i = 0; i < auserchoices.length; i++)
      {
         String s1 = " ";
         if(i >= 10)
            s1 = "";
         doTrc((new StringBuffer()).append("++ iX = ").append(s1).append(i).append(": ").append(auserchoices[i].toString()).toString());
      }
   
   }

   /**
    * Debug header around the parameter listing, printed only in debug mode.
    */
   private void printDetails()
   {
      if(!bDebugState)
         return;
      doTrc("\n++ printDetails:");
      for(int i = 0; i < chActive.params.size(); i++)
      {
         ParamData paramdata = (ParamData)chActive.params.elementAt(i);
      }
   
      doTrc("");
   }

   /**
    * Prints each parent name with its child names, whether or not debug is on.
    */
   private void printHierarchy()
   {
      for(int i = 0; i < vHierarchy.size(); i++)
      {
         Object aobj[] = (Object[])(Object[])vHierarchy.elementAt(i);
         String s = (String)aobj[0];
         doTrc((new StringBuffer()).append("\n++ Parent ").append(s).append(":").toString());
         Vector vector = (Vector)aobj[1];
         for(int j = 0; j < vector.size(); j++)
         {
            String s1 = (String)vector.elementAt(j);
            doTrc((new StringBuffer()).append("\t").append(s1).toString());
         }
      
      }
   
   }

   /**
    * Debug listing of nodes with an m for mandatory ones and their value counts.
    */
   private void printList(Vector vector)
   {
      if(!bDebugState)
         return;
      if(vector.size() <= 0)
      {
         doTrc("++ no parameters seen");
         return;
      }
      doTrc("\n++ List of parameters:");
      for(int i = 0; i < vector.size(); i++)
      {
         ParamData paramdata = (ParamData)vector.elementAt(i);
         String s1 = "-";
         if(paramdata.bMandatory)
            s1 = "m";
         doTrc((new StringBuffer()).append("++ iX = ").append(i).append(": ").append(s1).append(" ").append(paramdata.sName).append("; #val = ").append(paramdata.values.size()).toString());
      }
   
   }

   /**
    * Prints one line per row: type, name, selection text (<NULL> for an empty cell) and the value
    * prefixed PW: or TF: by field kind.
    */
   private void printMatrix(Object aobj[][])
   {
      doTrc("\n++ printMatrix:");
      for(int i = 0; i < aobj.length; i++)
      {
         Object aobj1[] = aobj[i];
         String as[] = new String[4];
         for(int j = 0; j < aobj1.length; j++)
         {
            as[0] = (String)aobj1[0];
            as[1] = (String)aobj1[1];
            as[2] = null;
            if(aobj1[2] == null)
               as[2] = "<NULL>";
            else
            if(aobj1[2] instanceof String)
               as[2] = (String)aobj1[2];
            else
            if(aobj1[2] instanceof eSwingComboBox)
               as[2] = (String)((eSwingComboBox)aobj1[2]).getSelectedItem();
            as[3] = null;
            if(aobj1[3] == null)
               as[3] = "<NULL>";
            else
            if(aobj1[3] instanceof JPasswordField)
               as[3] = (new StringBuffer()).append("PW: ").append(new String(((JPasswordField)aobj1[3]).getPassword())).toString();
            else
            if(aobj1[3] instanceof JTextField)
               as[3] = (new StringBuffer()).append("TF: ").append(((JTextField)aobj1[3]).getText()).toString();
            else
            if(aobj1[3] instanceof String)
               as[3] = (String)aobj1[3];
         }
      
         doTrc((new StringBuffer()).append("[").append(i).append("];").append(as[0]).append(";").append(as[1]).append(";").append(as[2]).append(";").append(as[3]).toString());
      }
   
   }

   /**
    * Prints each stored value and display text of the node with its level and the given prefix.
    */
   private void printValues(ParamData paramdata, String s)
   {
      for(int i = 0; i < paramdata.values.size(); i++)
      {
         Object aobj[] = (Object[])(Object[])paramdata.values.elementAt(i);
         String s1 = (String)aobj[0];
         String s2 = (String)aobj[1];
         doTrc((new StringBuffer()).append("l = ").append(paramdata.iLevel).append(": ").append(s).append(paramdata.sName).append(" = ").append(s1).append(";").append(s2).toString());
         if(aobj[2] != null)
         {
            Vector vector = (Vector)aobj[2];
            for(int j = 0; j < vector.size(); j++)
            {
               ParamData paramdata1 = (ParamData)vector.elementAt(j);
            }
         
         }
      }
   
   }

   /**
    * Fetches the template's content from the server and parses it into chActive.params, replacing
    * the earlier list. Returns an error text or null.
    */
   private String readTemplate(String s)
   {
      String s1 = null;
      Object obj = null;
      try
      {
         String s3 = lxmp.LCM_GetTemplate(s);
         if(s3 == null)
            return reportError(1, s, "LXMP error", null);
         s1 = LxmpUtils.fileReadString(lxmp, s3);
      }
      catch(IOException ioexception)
      {
         return reportError(1, s, "IO exception", ioexception.getMessage());
      }
      catch(JHLException jhlexception)
      {
         return reportError(1, s, "JHL exception", jhlexception.getMessage());
      }
      if(s1 == null || s1.length() <= 0)
         return (new StringBuffer()).append("Failed to retrieve data of template ").append(s).toString();
      chActive.params = storeTemplateParams(s1);
      return null;
   }

   /**
    * Drops the references to choices and nodes; the choice arrays are cleared slot by slot first.
    */
   private void removeAllData()
   {
      if(chActive != null)
         chActive = null;
      if(chArr != null)
      {
         deleteChoices(chArr);
         chArr = null;
      }
      if(chEff != null)
      {
         deleteChoices(chEff);
         chEff = null;
      }
      if(pdTop != null)
         pdTop = null;
      if(pdTemplType != null)
         pdTop = null;
      if(pdTemplOS != null)
         pdTop = null;
   }

   /**
    * Builds a user message for a failed request; kind 1 names a template, anything else an
    * environment. Without a given reason it is taken from the server's error info, and a few LCM
    * codes get their own wording. Otherwise the message is "<what> while processing <kind>
    * <name>.\nReason: <reason>".
    */
   private String reportError(int i, String s, String s1, String s2)
   {
      String s3 = "environment";
      if(i == 1)
         s3 = "template";
      if(s2 == null)
      {
         LxmpError lxmperror = lxmp.getErrorInfo();
         if(lxmperror == null)
         {
            s2 = "invalid specification.";
         } else
         {
            if(lxmperror.Comp.equals("LCM"))
            {
               String s4 = null;
               String s5 = lxmperror.Code;
               if(s5.equals("500"))
               {
                  s4 = "target interface not available";
                  if(lxmperror.Details != null)
                  {
                     String s6 = lxmperror.Details.Text;
                     // Example: detail "DB-Library: Login failed. Check server." loses its
                     // 12-character prefix and its first two sentences become two lines of the
                     // message.
                     if(s6.startsWith("DB-Library: "))
                     {
                        String s7 = s6.substring(12);
                        StringTokenizer stringtokenizer = new StringTokenizer(s7, ".");
                        if(stringtokenizer.countTokens() >= 2)
                        {
                           String s8 = stringtokenizer.nextToken().trim();
                           String s10 = (new StringBuffer()).append(s8).append("\n").append(stringtokenizer.nextToken().trim()).toString();
                           return (new StringBuffer()).append("Error while processing ").append(s3).append(" ").append(s).append(".\n").append(s10).toString();
                        }
                     }
                  }
               } else
               if(s5.equals("38") || s5.equals("106"))
                  s4 = lxmperror.Text;
               else
               if(s5.equals("66"))
                  return "Connector interface not available.";
               // When no shorter text fits, code 500 falls through to "target interface not
               // available".
               if(s4 != null)
                  return (new StringBuffer()).append("Error while processing ").append(s3).append(" ").append(s).append(".\n").append("Details: ").append(s4).toString();
               s2 = lxmperror.Text;
            } else
            {
               s2 = lxmperror.toString();
            }
         }
      }
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append((new StringBuffer()).append(s1).append(" while processing ").append(s3).append(" ").append(s).append(".\n").toString());
      stringbuffer.append((new StringBuffer()).append("Reason: ").append(s2).toString());
      return stringbuffer.toString();
   }

   /**
    * Rewrites the metadata file from all choices, inactive ones included, when any changed. It
    * writes s.tmp, deletes s, then renames s.tmp to s. Returns "OK", a failure text, or null when
    * nothing needed saving.
    */
   private String saveData(String s)
   {
      boolean flag = false;
      String s1 = null;
      if(!anyChanges())
         return s1;
      Vector vector = new Vector();
      for(int i = 0; i < chArr.length; i++)
      {
         chArr[i].generateLines(vector);
         chArr[i].setValueChanged(false);
      }
   
      if(vector.size() <= 0)
         return s1;
      try
      {
         int j = lxmp.writeFile(vector, (new StringBuffer()).append(s).append(".tmp").toString());
         if(j != 0)
         {
            s1 = (new StringBuffer()).append("Failed to save file ").append(s).append(".tmp").toString();
         } else
         {
            // When the old file cannot be deleted, the temporary file is removed again and the old
            // file stays.
            flag = lxmp.deleteFile(s);
            if(!flag)
               s1 = (new StringBuffer()).append("Failed to delete file ").append(s).toString();
            else
            {
               flag = lxmp.renameFileDir((new StringBuffer()).append(s).append(".tmp").toString(), s);
               if(!flag)
                  return (new StringBuffer()).append("Failed to rename file ").append(s).append(".tmp").toString();
            }
            if(s1 != null)
            {
               lxmp.deleteFile((new StringBuffer()).append(s).append(".tmp").toString());
               return s1;
            }
            s1 = "OK";
         }
      }
      catch(Exception exception)
      {
         s1 = (new StringBuffer()).append("Exception while saving file ").append(s).toString();
      }
      return s1;
   }

   /**
    * The first choice that uses this template name gets its bit; a later choice with the same name
    * is not marked.
    */
   private void setTemplate(String s)
   {
      for(int i = 0; i < chArr.length; i++)
         if(chArr[i].markTemplate(s))
            return;
   
   }

   /**
    * Records are separated by the character with code 1 and fields by code 2: first attribute,
    * second attribute, then "NAME=default". Example: fields m, d and HOST=srv1 give a mandatory
    * node HOST with value srv1.
    */
   private Vector storeTemplateParams(String s)
   {
      Vector vector = new Vector();
      char ac[] = new char[1];
      char ac1[] = new char[1];
      ac[0] = '\001';
      ac1[0] = '\002';
      String s1 = new String(ac);
      String s2 = new String(ac1);
      StringTokenizer stringtokenizer = new StringTokenizer(s, s1);
      do
      {
         if(!stringtokenizer.hasMoreTokens())
            break;
         String s3 = stringtokenizer.nextToken();
         StringTokenizer stringtokenizer1 = new StringTokenizer(s3, s2);
         String s4 = stringtokenizer1.nextToken();
         String s5 = stringtokenizer1.nextToken();
         String s6 = stringtokenizer1.nextToken();
         String s7 = s6.substring(0, s6.indexOf("="));
         String s8 = s6.substring(s6.indexOf("=") + 1);
         ParamData paramdata = new ParamData(s7, s8, s4, s5);
         vector.addElement(paramdata);
      } while(true);
      return vector;
   }

   /**
    * Sets up a 60-step test bar, disables all wizard buttons, shows the test card and starts
    * TestThread with the full profile name.
    */
   private void testNewConnection(String s)
   {
      eTmr = new eTimer("tst1", 1000);
      eTmr.addTimerListener(this);
      epbTst.reset();
      epbTst.setStep(60);
      btnPnl.setBackEnabled(false);
      btnPnl.setNextEnabled(false);
      btnPnl.setCancelEnabled(false);
      btnPnl.setFinishEnabled(false);
      cardlayout.show(Sub1Pnl, "Screen[5]");
      Sub1Pnl.doLayout();
      (new TestThread(s)).start();
   }

   /**
    * Ticks named "sg2" come from prepareCard2 and drive the details bar; any other timer drives
    * the test bar. Each tick advances one step until the bar is complete.
    */
   public void timerTicked(String s)
   {
      if(eTmr != null)
         if(s.equals("sg2"))
         {
            if(epb.isComplete())
            {
               eTmr.stop();
            } else
            {
               epb.progress(++iTmrActive);
            }
         } else
         if(epbTst.isComplete())
         {
            eTmr.stop();
         } else
         {
            epbTst.progress(++iTmrActive);
         }
   }

   /**
    * Console tracing of method entry and exit, printed whether or not debug is on.
    */
   private void traceEntry(String s)
   {
      LxmpUtils.ConsMesg((new StringBuffer()).append("Enter ").append(s).toString());
   }

   private void traceExit(String s)
   {
      LxmpUtils.ConsMesg((new StringBuffer()).append("Exit  ").append(s).toString());
   }

   /**
    * Loads a choice's environments into the table and sets the buttons: Add is always on, Delete
    * only with rows, Search only for types that are not OS-like. Row i is then selected and
    * scrolled into view.
    */
   private void updateTable(UserChoices userchoices, int i)
   {
      String as[][] = null;
      String as1[] = aHdrs;
      bSearchEnabled = false;
      if(userchoices != null)
      {
         as = userchoices.getValueMatrix();
         // Bit value 2 alone (only the ODBC template) shows the box checked and locked; 3 (both
         // templates) lets the user choose; anything else hides the box.
         switch(userchoices.getODBC())
         {
         default:
            jcbODBC.setVisible(false);
            jcbODBC.setSelected(false);
            jcbODBC.setEnabled(false);
            break;

         case 2:
            jcbODBC.setVisible(true);
            jcbODBC.setSelected(true);
            jcbODBC.setEnabled(false);
            break;

         case 3:
            jcbODBC.setVisible(true);
            jcbODBC.setSelected(userchoices.getODBCactive());
            jcbODBC.setEnabled(true);
            break;
         }
         if(!userchoices.isOSlike())
            bSearchEnabled = true;
         if(userchoices.getHeader() != null)
         {
            as1 = new String[2];
            as1[0] = aHdrs[0];
            as1[1] = userchoices.getHeader();
         }
      }
      if(as == null)
         as = new String[0][2];
      bAddEnabled = true;
      bDelEnabled = as.length > 0;
      esbAdd.setEnabled(bAddEnabled);
      esbDel.setEnabled(bDelEnabled);
      esbSearch.setEnabled(bSearchEnabled);
      dtmCard1.setFriend(userchoices);
      dtmCard1.setDataVector(as, as1);
      dtmCard1.fireTableDataChanged();
      TableView.calcColumnSizes(jtCard1, iWidthHdr1);
      // A single row is always selected; otherwise an index outside the rows leaves the selection
      // alone and skips scrolling.
      if(as.length == 1)
         i = 0;
      else
      if(i < 0 || i >= as.length)
         return;
      jtCard1.setRowSelectionInterval(i, i);
      TableView.scrollToVisible(jtCard1, i, 0);
   }

   /**
    * Checks the connection name, then creates the profile, stores the selected values, saves it
    * and starts the test. Returns an error text, or null once the test has started.
    */
   private String validateName()
   {
      String s = nameTextField.getText().trim();
      if(s.length() <= 0)
         return "Please enter a name for this connection";
      // Names must have 1 to 50 characters after trimming and be unique in the folder.
      if(s.length() > 50)
      {
         nameTextField.setText(s);
         return "Names longer than 50 characters are not supported";
      }
      if(lxal.checkDuplicateName((Folder)lxFld, s))
         return (new StringBuffer()).append("Connection with name ").append(s).append(" already existing in folder ").append(lxFld.lxFolderName).toString();
      Vector vector = new Vector();
      // Only letters, digits and underscore are allowed; positions are counted from 1. Example:
      // "my conn!" fails at positions 3 and 8.
      for(int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         boolean flag1 = false;
         if(Character.isLetterOrDigit(c) || c == '_')
            flag1 = true;
         if(!flag1)
            vector.addElement((new StringBuffer()).append("").append(i + 1).toString());
      }
   
      if(vector.size() > 0)
      {
         String s2 = "Connection name cannot have space(s) or special characters.\n";
         nameTextField.setText(s);
         if(vector.size() == 1)
            return (new StringBuffer()).append(s2).append("Invalid character at position ").append((String)vector.elementAt(0)).toString();
         String s4 = (new StringBuffer()).append(s2).append("Invalid characters at positions ").append((String)vector.elementAt(0)).toString();
         for(int k = 1; k < vector.size(); k++)
            s4 = (new StringBuffer()).append(s4).append(", ").append((String)vector.elementAt(k)).toString();
      
         return (new StringBuffer()).append(s4).append(".").toString();
      }
      prfNew = null;
      // The full profile name joins the entered name, the portal profile and the host name with
      // "@".
      String s1 = (new StringBuffer()).append(s).append("@").append(LxPortal.PROFILE).append("@").append(LxPortal.sHostName).toString();
      String s3 = chActive.getTemplate(0);
      String s5 = null;
      String s6 = null;
      if(pdTemplType != null)
      {
         // The stored value selected on the type node becomes the profile's template type.
         s5 = (String)((Object[])(Object[])pdTemplType.values.elementAt(pdTemplType.iSelected))[0];
      } else
      {
         s6 = (new StringBuffer()).append("Failed to determine template type for ").append(s).toString();
      }
      if(s6 != null)
         return s6;
      try
      {
         prfNew = new Profile(s1, false, s3, s5, lxmp);
         if(prfNew == null)
            s6 = (new StringBuffer()).append("Failed to create connection ").append(s).toString();
      }
      catch(JHLException jhlexception)
      {
         // Error code "61" is reported as a name already existing on the server.
         if(lxmp.getErrorInfo().Code.equals("61"))
         {
            s6 = (new StringBuffer()).append("Connection ").append(s).append(" already existing on server").toString();
         } else
         {
            s6 = (new StringBuffer()).append("JHLException while creating connection ").append(s).toString();
            String s7 = jhlexception.getMessage();
            if(s7 != null && s7.length() > 0)
               s6 = (new StringBuffer()).append(s6).append("\nError: ").append(s7).toString();
         }
      }
      if(s6 != null)
      {
         deleteConnProfile(prfNew);
         return s6;
      }
      // Every row except the type row passes its selected stored value to the profile; rows with
      // no valid selection or a null value are skipped.
      for(int j = 0; j < vDetails.size(); j++)
      {
         ParamData paramdata = (ParamData)vDetails.elementAt(j);
         if(paramdata.equals(pdTemplType) || paramdata.iSelected < 0 || paramdata.iSelected >= paramdata.values.size())
            continue;
         Object aobj[] = (Object[])(Object[])paramdata.values.elementAt(paramdata.iSelected);
         if(aobj == null || aobj[0] == null)
            continue;
         String s8 = (String)aobj[0];
         prfNew.setValue(paramdata.sName, s8);
         doDbg((new StringBuffer()).append("++ setValue: ").append(paramdata.sName).append(" = ").append(s8).toString());
      }
   
      boolean flag2 = false;
      s6 = null;
      try
      {
         flag2 = prfNew.saveProfile(lxmp);
         if(!flag2)
         {
            s6 = "New parameter values not accepted.";
            LxmpError lxmperror = lxmp.getErrorInfo();
            if(lxmperror != null)
               s6 = (new StringBuffer()).append(s6).append("\nDetails: ").append(lxmperror.Text).toString();
         }
      }
      catch(JHLException jhlexception1)
      {
         s6 = (new StringBuffer()).append("JHLException while updating connection ").append(s).toString();
         String s8 = jhlexception1.getMessage();
         if(s8 != null && s8.length() > 0)
            s6 = (new StringBuffer()).append(s6).append("\nError: ").append(s8).toString();
      }
      if(s6 != null)
      {
         deleteConnProfile(prfNew);
         return s6;
      } else
      {
         // Testing runs on TestThread, so this method returns before the result is known.
         testNewConnection(s1);
         return null;
      }
   }

   /**
    * Headers and base column widths; init scales the widths when the applet is wider than 440
    * pixels after its 10-pixel margin.
    */
   static 
   {
      title = "Wizard";
      aHdrs[0] = "Description";
      aHdrs[1] = "Value";
      iWidthHdr1[0] = 100;
      iWidthHdr1[1] = 260;
      aHdet[0] = "Type";
      aHdet[1] = "Parameter";
      aHdet[2] = "Selection(s)";
      aHdet[3] = "Actual Value";
      iWidthHdr2[0] = 35;
      iWidthHdr2[1] = 100;
      iWidthHdr2[2] = 125;
      iWidthHdr2[3] = 140;
   }

}
