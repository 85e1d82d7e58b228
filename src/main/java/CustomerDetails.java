/*
 * Shows a Swing form of thirteen customer contact fields, loads and saves them as a per-profile
 * CustomerDetails.txt through LxPortal.lxmpLogin, and builds tag strings for them and for service
 * data with GenerateTags. Stored values sit in initialDetails, while edits go from the text fields
 * into data through the validate methods, then into dataPos through getParameters;
 * storeInformation writes dataPos and getCurrentValues returns it. Focus and key listeners on each
 * field drive this: keyTyped filters characters per field, and focusGained validates the field
 * just left unless okPress, fromFormCheck or enableFocus say to skip. The single-argument
 * constructor builds no components and only reads the stored values.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class CustomerDetails extends JPanel implements FocusListener, KeyListener
{
      private int FIRSTCOLUMN = 1;
	  /**
	   * Positions of each field in labelNames, tagNames and text; SERVICE, DATE, PARTNER and
	   * VERSION index tagsServiceData instead, which is why INX_DATE and INX_FIRSTNAME share the
	   * value 1.
	   */
	  private static final int INX_ADDR1 = 4;
	  private static final int INX_ADDR2 = 5;
	  private static final int INX_CITY = 6;
	  private static final int INX_COMPANY = 3;
	  private static final int INX_COUNTRY = 8;
	  private static final int INX_DATE = 1;
	  private static final int INX_EMAIL = 12;
	  private static final int INX_FAX = 11;
	  private static final int INX_FIRSTNAME = 1;
	  private static final int INX_FUNCTION = 2;
	  private static final int INX_LASTNAME = 0;
	  private static final int INX_PARTNER = 2;
	  private static final int INX_PHONE = 10;
	  private static final int INX_SERVICE = 0;
	  private static final int INX_STATE = 7;
	  private static final int INX_VERSION = 3;
	  private static final int INX_ZIPCODE = 9;
      private int SECONDCOLUMN = 2;

      /**
       * Values the validators accepted, aligned with labelNames; null means nothing valid has been
       * taken from that field yet.
       */
      String[] data;
      /**
       * Copy of data made by getParameters, with empty optional fields turned into "", which
       * storeInformation writes and dataUnchanged compares with the stored values.
       */
      String[] dataPos;

      String dateString;

      JPanel detailPanel;
      /**
       * The (previous, edited) index pair focusGained last acted on; both start at -2 so the first
       * focus event never matches them.
       */
      int editIndex1;
      int editIndex2;

      /**
       * Index of the field holding focus, or -1 when none is recorded.
       */
      private int editedIndex;

     public String emailAddr = null;
      /**
       * Set by a validator when the field just left gave no text; the next focusGained that would
       * validate clears it instead of validating.
       */
      boolean enableFocus;
      /**
       * True while getParameters shows its error dialog and moves focus, so focusGained does not
       * validate during that.
       */
      boolean fromFormCheck;

      eSwingLabel headLabel;

      JPanel headPanel;
     // 1 marks a field that may be left empty
     private static final int[] iOptionalFields = { 
    		  0, 0, 0, 0, 0, 
    		  1, 0, 0, 0, 0, 0, 0,0};

     private static final String[] labelNames = { 
    	 "Last Name",
    	 "First Name", 
    	 "Function",
    	 "Company", 
    	 "Address1",
    	 "Address2", 
    	 "City",
    	 "State", 
    	 "Country",
    	 "Zip Code",
    	 "Phone", 
    	 "Fax",
    	 "E-mail"
     };

      /**
       * Stored values in file order: slots 0-2 follow tagExtra and slots 3-15 follow tagNames, so
       * field i sits at i + tagExtra.length.
       */
      String[] initialDetails;

      eSwingLabel[] label;

      /**
       * While true, focusGained returns at once and no validation runs.
       */
      boolean okPress;

      JPanel panel;

      Container parentFrame;

      /**
       * Field whose text the validators read: the field focus just left, or, during getParameters,
       * each field in turn.
       */
      private int previousIndex;

      String profName;

      PrintWriter pw;

      /**
       * Partner name taken from Parameters while reading the stored values, sent as the partner
       * service tag.
       */
      private String sPartner;

      /**
       * Full version text from LxmpUtils.getVersionInfo, or "" when none was fetched.
       */
      String sVersionInfo;

      /**
       * Rows of at least five columns: host name, server type, status, portal version and an
       * optional file name read by getServerDetailsXml.
       */
      private String[][] serverDetails;

      String service;

      /**
       * First line of sVersionInfo only.
       */
      String strVersionInfo;

     /**
      * Keys kept in the file but not shown as fields; findKeyWord maps them to slots 0-2 of
      * initialDetails. "E-mail" here is a separate key from the field key "email".
      */
     private static final String[] tagExtra = { "extid", "E-mail", "contractno" };
    		 
    	/**
    	 * Keys for the thirteen fields, in the same order as labelNames and text; findKeyWord
    	 * places them after the tagExtra slots.
    	 */
    	private static final String[] tagNames = { 
    		  "lastname", 
    		  "firstname", 
    		  "function",
    		  "company", 
    		  "address1", 
    		  "address2", 
    		  "city", 
    		  "state", 
    		  "country",
    		  "zipcode",
    		  "phone", 
    		  "fax",
    		  "email" 
    	};

      /**
       * Keys for getServiceDetails, filled in order with service, date, partner and version text.
       */
      private final static String[] tagsServiceData = { 
    		  "service", 
    		  "date", 
    		  "partner", 
    		  "ellesinfo" 
      };

      String tempData;


      eSwingTextField[] text;

      /**
       * Reads the stored values only; with no components built, methods that touch text, data or
       * dataPos need the other constructor.
       */
      public CustomerDetails(Container parentFrame)
      {
          editedIndex = -1;
          previousIndex = -1;
          this.strVersionInfo = "";
          fromFormCheck = false;
          okPress = false;
          editIndex1 = -2;
          editIndex2 = -2;
          profName = LxPortal.PROFILE;
          service = "";
          sVersionInfo = "";
          this.parentFrame = parentFrame;
          this.initialDetails = getExistingValues();
      }

      public CustomerDetails(String service, JDialog parentFrame)
      {
          this.editedIndex = -1;
          this.previousIndex = -1;
          this.strVersionInfo = "";
          fromFormCheck = false;
          okPress = false;
          editIndex1 = -2;
          editIndex2 = -2;
          this.parentFrame = parentFrame;

          setLayout(new BorderLayout(10, 5));
          detailPanel = new JPanel(new GridLayout(0, 1));
          headPanel = new JPanel(new FlowLayout(0, 0, 0));
          profName = LxPortal.PROFILE;
          this.service = service;

          // With a null service nothing is read from the file, no version info is fetched and
          // service becomes "" further down.
          if (this.service != null)
          {
              initialDetails = getExistingValues();
              // Guarantees a full array of "" when no file lines were found, so later index
              // lookups have entries.
              initInitialValues();
          }

          dataPos = new String[tagNames.length];

          Date systemDate = new Date();
          StringBuffer strBuff = new StringBuffer();
          StringBuffer buff = new StringBuffer();

          SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
          FieldPosition pos = new FieldPosition(0);
          sdf.setLenient(false);
          // Time the form was built, kept as the date sent by getServiceDetails.
          dateString = sdf.format(systemDate, buff, pos).toString();

          headLabel = new eSwingLabel("   Please verify (or enter) your personal details:");

          headPanel.setSize(350, 25);
          headPanel.add(headLabel);

          label = new eSwingLabel[labelNames.length];
          text = new eSwingTextField[labelNames.length];
          data = new String[labelNames.length];

           // Every text field reports to this panel, so focus moves and typed characters reach
           // focusGained and keyTyped.
           for (int index = 0; index < labelNames.length; ++index)
          {
              data[index] = null;
              label[index] = new eSwingLabel(labelNames[index]);
              label[index].setBounds(0, 0, 60, 20);
              label[index].setRequestFocusEnabled(false);
              text[index] = new eSwingTextField("");
              text[index].setBounds(0, 0, 100, 20);
              text[index].addFocusListener(this);
              text[index].addKeyListener(this);
          }

          // With 13 fields i is 12, so j runs 0, 2, ..., 10 and lays fields out in pairs (0,1) to
          // (10,11) over six rows; E-mail, the odd one out, gets its own wider row below.
          int i = labelNames.length - 1;
           for (int j = 0; j < i; j += 2)
          {
              panel = new JPanel(new FlowLayout(0, 20, 10));

              panel.setBounds(0, 0, 400, 20);
              panel.add(label[j]);
              panel.add(text[j]);
              panel.add(label[(j + 1)]);
              panel.add(text[(j + 1)]);

              detailPanel.add(panel);
          }

          text[i].setBounds(0, 0, 150, 20);
          panel = new JPanel(new FlowLayout(0, 20, 10));

          panel.setBounds(0, 0, 400, 20);
          int k = text.length - 1;
          panel.add(label[k]);
          panel.add(text[k]);

          detailPanel.add(panel);

          k = text.length - 1;
          add(headLabel, "North");
          add(detailPanel, "Center");

          if (this.service != null)
          {
              text[0].requestFocus();
              sVersionInfo = LxmpUtils.getVersionInfo(LxPortal.lxmpLogin,0);
          }
          else
          {
              this.service = "";
          }

          if (sVersionInfo == null)
          {
              sVersionInfo = "";
          }
          else
          {
              // Only the first line of the version text is kept in strVersionInfo; the full text
              // stays in sVersionInfo.
              StringTokenizer st = new StringTokenizer(sVersionInfo, "\n");

               if (st.hasMoreTokens())
              {
                  strVersionInfo = st.nextToken();
              }
          }
      }

      public void callMessageDialog(String message)
      {
          MessageDialog.okMessage("Customer Details", message, parentFrame);
      }

      /**
       * Returns the validated e-mail address only when getParameters returns exactly "OK". With
       * showTags false that happens whenever every field passes; with showTags true it depends on
       * the string GenerateTags returns.
       */
      public String checkValues(boolean popup, boolean showTags)
      {
          String data = getParameters(popup, showTags);

          if ((data == null) || (!data.equals("OK")))
          {
              return null;
          }

          return this.emailAddr;
      }

      /**
       * Compares each field in dataPos with the stored value at the same field offset in
       * initialDetails (i + 3); the first difference ends the scan. The three tagExtra slots are
       * not compared.
       */
      private boolean dataUnchanged()
      {
          boolean unchanged = true;
           for (int i = 0; i < dataPos.length; ++i)
          {
              if (!initialDetails[(i + tagExtra.length)].equals(dataPos[i]))
              {
                  unchanged = false;
                  break;
              }
          }

          return unchanged;
      }

      /**
       * Maps a file key to its initialDetails slot; field keys are checked first. Example: "city"
       * is tagNames[6], giving 6 + 3 = 9; "extid" gives 0; an unknown key gives -1.
       */
      private int findKeyWord(String inp)
      {
          int index = -1;

           for (int i = 0; i < tagNames.length; ++i)
          {
              if (inp.equals(tagNames[i]))
              {
                  return (i + tagExtra.length);
              }
          }

           for (int i = 0; i < tagExtra.length; ++i)
          {
              if (inp.equals(tagExtra[i]))
              {
                  return i;
              }
          }

          return index;
      }

      /**
       * Tracks which field gained focus and validates the one just left. The check on
       * editIndex1/editIndex2 skips validation when focus bounces straight back: after a move from
       * field 3 to 4 records (3, 4), a return from 4 to 3 gives previous 4 equal to editIndex2 and
       * edited 3 equal to editIndex1, so no validation runs.
       */
      public void focusGained(FocusEvent e)
      {
          if (okPress)
          {
              return;
          }

          int i = -1;

          // If focus comes back to the same field, editedIndex is kept; otherwise it is cleared so
          // the loop below finds the new field.
          if (editedIndex >= 0) 
          { 
	        previousIndex = editedIndex;

              if (!e.getSource().equals(text[editedIndex]))
              {
                  editedIndex = -1;
               }
          }

          // When no field was recorded before, previousIndex stays as it was, so the first focus
          // event validates nothing.
          if (editedIndex < 0)
          {
              for (i = 0; i < labelNames.length; ++i)
              {
                  if (e.getSource().equals(text[i]))
                  {
                      editedIndex = i;
                      break;
                  }
              }
          }

          if ((previousIndex != editIndex2) || (editedIndex != editIndex1))
          {
              editIndex1 = previousIndex;
              editIndex2 = editedIndex;

              // A pending enableFocus flag cancels exactly one validation and is then cleared.
              if (!fromFormCheck)
              {
                  if (enableFocus)
                  {
                      enableFocus = false;
                  }
                  else
                  {
                      validateFields();
                  }
              }
          }
      }

      public void focusLost(FocusEvent e)
      {
      }

      /**
       * Returns 16 values: the three extra entries as stored, then the thirteen field values from
       * dataPos. The second loop's start of 3 is tagExtra.length.
       */
      public String[] getCurrentValues()
      {
          int texts;
          String[] values = new String[texts = tagExtra.length + tagNames.length];

           for (int i = 0; i < tagExtra.length; ++i)
          {
              values[i] = initialDetails[i];
          }

           for (texts = 3; texts < tagNames.length + tagExtra.length; ++texts)
          {
              values[texts] = dataPos[(texts - tagExtra.length)];
          }

          return values;
      }

      /**
       * Returns "" in place of a null entry, a missing array or an index outside it, so
       * storeInformation never writes a null extra value.
       */
      private String getDataString(int index)
      {
          String temp = null;

          if ((initialDetails != null) && (index >= 0) && (index < initialDetails.length))
          {
              temp = initialDetails[index];
          }

          if (temp == null)
          {
              temp = "";
          }

          return temp;
      }

      public String getDateString()
      {
          return this.dateString;
      }

      /**
       * Reads the E-mail field, trims it and returns it only if LxmpUtils.validateEmailAddr
       * accepts it; otherwise returns null.
       */
      public String getEmailAddress()
      {
          tempData = text[12].getText();

          if (tempData != null)
          {
              tempData = tempData.trim();
          }

          if (!LxmpUtils.validateEmailAddr(tempData))
          {
              tempData = null;
          }

          return tempData;
      }

      /**
       * Returns null when the file gave no lines, otherwise 16 entries, with "" for slots the file
       * did not supply. Any exception is printed and the lines read so far are still used.
       * sPartner is reset and then read from Parameters inside the same try block.
       */
      private String[] getExistingValues()
      {
          Vector v = new Vector();
          String[] entries = null;
          String tempVal = null;

          sPartner = null;

           
		try {
			if(LxPortal.lxmpLogin.isServerFile("profiles/" + profName + "/CustomerDetails.txt"))
			{
			     BufferedReader br = LxPortal.lxmpLogin.getFile("/profiles/" +
			             profName + "/CustomerDetails.txt" ); 	
					  
			      if (br != null)
			             {
			                 while ((tempVal = br.readLine()) != null)
			                 {
			                     v.addElement(tempVal);	
			                 } 
			                 LxPortal.lxmpLogin.closeFile(br);
			             } 
				 
			}
			 Parameters param = new Parameters();

	         sPartner = param.getPartnerName();
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}

          // The format is chosen by the first line alone: a " = " after its first character means
          // key/value lines, otherwise every line is a plain value in slot order.
          if (v.size() > 0) 
          {
          	 entries = new String[tagNames.length + tagExtra.length];
            
          	for(int i=0;i<entries.length;i++)
          		entries[i] = ""; 
          	
              // lines are either "key = value" pairs or plain values in field order
              if (((String)v.elementAt(0)).indexOf(" = ") > 0) 
              { 
                  for (int index = 0; index < v.size(); ++index)
                  {
                      tempVal = (String)v.elementAt(index);
                      int tv;
                      if ((tv = tempVal.indexOf(" = ")) > 0)
                      {
                          int keyIndex;
                          if ((keyIndex = findKeyWord(tempVal.substring(0, tv))) >= 0)
                          {
                              // tagExtra.length is 3, the length of " = ", so this skips the
                              // separator. Example: for city = "Springfield", tv is 4 and
                              // substring(7) gives the quoted value, which stripQuotes unwraps
                              // into slot 9.
                              entries[keyIndex] = stripQuotes(tempVal.substring(tv + tagExtra.length));
                          }
                      }
                  }
                 
              }
              else   {
                  // Plain-value files fill at most 16 slots; extra lines are ignored and missing
                  // ones stay "".
                  int index = entries.length;
                  if (index > v.size()) {
                      index = v.size();
                  }
                  for (int temp = 0; temp < index; ++temp)
                  {
                      entries[temp] = (String)v.elementAt(temp);
                  }
              }
              // Slot 15 is the email key (field 12 plus the three extra slots); the value is taken
              // as stored, without validation.
              emailAddr = entries[12 + tagExtra.length];
             
          	}
          return entries;
      }

      public String getParameters()
      {
          return getParameters(true, true);
      }

      /**
       * Rebuilds data from the current text by validating each field in order, copies it to
       * dataPos, and rejects the form at the first required field with no accepted value or at a
       * phone shorter than five characters. On failure it optionally shows a dialog, focuses that
       * field and returns null. On success it returns "OK", or the GenerateTags output when
       * needGenerateTag is set.
       */
      public String getParameters(boolean showMessage, boolean needGenerateTag)
      {
          String result = "OK";
          data = new String[labelNames.length];
          editedIndex = -1;

           // Setting previousIndex to each field in turn makes validateFields read every field, as
           // if focus had just left it.
           for (int outerIdx = 0; outerIdx < labelNames.length; ++outerIdx)
          {
              data[outerIdx] = null;
              previousIndex = outerIdx;
              validateFields();
          }

           for (int outerIdx = 0; outerIdx < data.length; ++outerIdx)
          {
              dataPos[outerIdx] = data[outerIdx];
          }

          int interIdx = -1;

           // Optional fields are turned into "" only up to the first failing field; the scan stops
           // there.
           for (int outerIdx = 0; outerIdx < data.length; ++outerIdx)
          {
              if (dataPos[outerIdx] == null)
              {
                  if (iOptionalFields[outerIdx] == 0)
                  {
                      interIdx = outerIdx;
                      break;
                  }

                  dataPos[outerIdx] = "";
              }
              else
              {
                  // Only the phone field gets a length check here; every other non-null field
                  // passes.
                  if ((outerIdx != 10) || (dataPos[10].length() >= 5))
                  {
                      continue;
                  }

                  interIdx = outerIdx;
                  break;
              }
          }

          if (interIdx >= 0)
          {
              if (showMessage)
              {
                  // fromFormCheck stops focusGained from validating while the dialog closes and
                  // focus is moved to the failing field.
                  fromFormCheck = true;
                  callMessageDialog(
                  new StringBuffer().append("Field ").append(label[interIdx].getText()).append(" is not valid.").toString());

                  okPress = false;
                  parentFrame.requestFocus();
                  text[interIdx].requestFocus();
                  fromFormCheck = false;
              }

              return null;
          }

          if(needGenerateTag) {
	          GenerateTags gt = new GenerateTags();
	   
	          int[] encodeFlag = new int[tagNames.length];

	          // Flags the fourth tag, company, for GenerateTags encoding; every other flag stays
	          // 0.
	          encodeFlag[3] = 1;

	          result = gt.generateTag(tagNames, dataPos, encodeFlag,
	                  "customerdetails");
          }
                  
          return result;
      }

      /**
       * Returns null until setServerDetails has supplied rows; otherwise builds one server element
       * per row, adding the filename element only when column 4 is non-null.
       */
      public String getServerDetailsXml()
      {
          String detailsXml = null;

          if (serverDetails != null)
          {
              StringBuffer outXml = new StringBuffer();

              outXml.append("\t<servers>\n");

               for (int i = 0; i < serverDetails.length; ++i)
              {
                  outXml.append("\t   <server hostname=\"").append(serverDetails[i][0]);
                  outXml.append("\" servertype=\"").append(serverDetails[i][1]).append("\" status=\"").append(serverDetails[i][2])
                    .append("\"\n");

                  outXml.append("\t\tportalversion=\"").append(serverDetails[i][3]).append("\">\n");

                   if (serverDetails[i][4] != null)
                  {
                      outXml.append("\t\t<filename>").append(serverDetails[i][4]).append("</filename>\n");
                  }

                  outXml.append("\t   </server>\n");
              }

              outXml.append("\t</servers>\n");
              detailsXml = outXml.toString();
          }

          return detailsXml;
      }

      /**
       * Builds the service_data tags from the service name, the form's creation date, the partner
       * name and the version text, falling back to the full sVersionInfo when versionInfo is null.
       * Only the version text is flagged for encoding.
       */
      public String getServiceDetails(String versionInfo)
      {
          String[] data = new String[tagsServiceData.length];

          int[] encodeFlag = new int[tagsServiceData.length];

          if (versionInfo == null)
          {
              versionInfo = this.sVersionInfo;
          }

          encodeFlag[3] = 1;

          data[3] = versionInfo;

          data[0] = this.service;
          data[1] = this.dateString;
          data[2] = this.sPartner;

          GenerateTags gt = new GenerateTags();

          return gt.generateTag(tagsServiceData, data, encodeFlag,
          "service_data");
      }

      /**
       * Replaces a missing array with 16 empty strings; an array already present is left as is,
       * nulls included.
       */
      private void initInitialValues()
      {
          if (initialDetails == null)
          {
              initialDetails = new String[tagExtra.length + tagNames.length];

               for (int i = 0; i < initialDetails.length; ++i)
              {
                  initialDetails[i] = "";
              }
          }
      }

      public void keyPressed(KeyEvent ke)
      {
      }

      public void keyReleased(KeyEvent ke)
      {
      }

      /**
       * Letters and backspace are allowed in every field; other characters are allowed per field
       * by the switch, and anything not returned early is consumed so it never reaches the field.
       */
      public void keyTyped(KeyEvent ke)
      {
          char charVar = ke.getKeyChar();

          if ((charVar >= 'a') && (charVar <= 'z'))
          {
              return;
          }

          if ((charVar >= 'A') && (charVar <= 'Z'))
          {
              return;
          }

          if (charVar == '\b')
          {
              return;
          }

          boolean isDigit = (charVar >= '0') && (charVar <= '9');

          // By index: names (0, 1) allow digits, space and dot; address lines (4, 5) digits, '#'
          // and space; company (3) anything; e-mail (12) digits and . @ - _; city, state and
          // country (6-8) space; phone and fax (10, 11) digits, space and ( ) - +. Example: '@'
          // typed in City breaks out and is consumed.
          switch (editedIndex)
          {
	              case 0:
	              case 1:
	                  if ((isDigit) || (charVar == ' ') || (charVar == '.'))
	                  {
	                      return;
	                  }
	
	                  break;
	
	              case 4:
	              case 5:
	                  if (isDigit)
	                  {
	                      return;
	                  }
	
	                  if ((charVar == '#') || (charVar == ' '))
	                  {
	                      return;
	                  }
	
	                  break;
	
	              case 3:
	                  return;
            
	
	              case 12:
	
	                  if ((isDigit) || (charVar == '.') || (charVar == '@') || (charVar == '-') || (charVar == '_'))
	                  {
	                      return;
	                  }
	
	                  break;
	
	              case 6:
	              case 7:
	              case 8:
	
	                  if (charVar == ' ')
	                  {
	                      return;
	                  }
	
	                  break;
	
	              // Covers Function (2), Zip Code (9) and the case where no field is recorded
	              // (-1); its break keeps it from falling into the phone and fax cases below,
	              // since switch matches cases by value, not by position.
	              default:
	
                 if ((isDigit) || (charVar == ' '))
                  {
                      return;
                  }
	
	                  break;
	
	              case 10:
	              case 11:
	
	                  if ((isDigit) || (charVar == ' ') || (charVar == '(') || (charVar == ')') || (charVar == '-') || (charVar == '+'))
	                  {
	                      return;
	                  }
          }

          ke.consume();
         }
          
      

      /**
       * Validates the field still holding focus, since focusGained only validates a field when
       * focus leaves it; clearing editedIndex makes the validators treat that field as left.
       */
      public void lastParameterChanged()
      {
          previousIndex = editedIndex;
          editedIndex = -1;
          validateFields();
      }

      /**
       * Copies the stored field values (slots 3-15) into the text fields and into data; null
       * entries leave the text field as it is. It needs initialDetails with 16 entries and the
       * components from the two-argument constructor.
       */
      public void setExistingValues()
      {
          String[] entries = new String[tagNames.length];

           for (int i = 0; i < entries.length; ++i)
          {
              entries[i] = initialDetails[(i + tagExtra.length)];
          }

           for (int i = 0; i < labelNames.length; ++i)
          {
              if (entries[i] != null)
              {
                  text[i].setText(entries[i]);
              }

              data[i] = entries[i];
          }

          // The stored e-mail is taken without validation.
          emailAddr = entries[12];
      }

      /**
       * Another CustomerDetails gives its stored array, shared rather than copied, which is then
       * filled and shown; a String[] is only stored, not null-filled and not shown.
       */
      public void setInitialData(Object obj)
      {
          if (obj instanceof CustomerDetails)
          {
              initialDetails = ((CustomerDetails)obj).initialDetails;
              initInitialValues();
              setExistingValues();
          }
          else if (obj instanceof String[])
          {
              initialDetails = (String[])obj;
          }
      }

      public void setOKPressed(boolean okPressed)
      {
          okPress = okPressed;
      }

      public void setServerDetails(String[][] serverDetail)
      {
          this.serverDetails = serverDetail;
      }

      /**
       * Writes nothing when every field in dataPos equals its stored value. Otherwise it writes
       * the three extra keys and then the thirteen field keys as key = "value" lines, the form
       * that getExistingValues reads back through findKeyWord and stripQuotes.
       */
      public void storeInformation()
      {
          if (dataUnchanged()) 
          {
              return;
          }

          String filename = new StringBuffer().append("profiles/").append(profName).append("/CustomerDetails.txt").toString();
         Vector write = null;
	
          try
          {
          	   write = new Vector();
          	   
          	write.addElement(new StringBuffer().append(tagExtra[0]).append(" = \"").append(getDataString(0)).append("\"").toString());
              write.addElement(new StringBuffer().append(tagExtra[1]).append(" = \"").append(getDataString(1)).append("\"").toString());
              write.addElement(new StringBuffer().append(tagExtra[2]).append(" = \"").append(getDataString(2)).append("\"").toString());
        
               for (int index = 0; index < tagNames.length; ++index)
              {
              	write.addElement(new StringBuffer().append(tagNames[index]).append(" = \"").append(dataPos[index]).
                                           append("\"").toString());
              }
              
              // A non-zero result from writeFile is reported in a dialog; exceptions are only
              // printed.
              int res = LxPortal.lxmpLogin.writeFile(write, filename);
              if(res != 0) {
              	  	 callMessageDialog(new StringBuffer().append("Failed to write ").append(filename).
                              toString());
              }
          }
          catch (Exception ex)
          {
              ex.printStackTrace();
          }
       
      }

      /**
       * Removes one pair of surrounding double quotes only when the value both starts and ends
       * with one: "abc" in quotes becomes abc, while abc" stays as it is. Null or empty input
       * gives "".
       */
      private String stripQuotes(String strValue)
      {
          if ((strValue == null) || (strValue.length() == 0))
          {
              return "";
          }

          int length = strValue.length();

          if ((strValue.charAt(0) == '"') && (strValue.charAt(length - 1) == '"'))
          {
              strValue = strValue.substring(1, length - 1);
          }

          return strValue;
      }

      /**
       * A valid trimmed address goes into data[12] and emailAddr; an invalid one leaves both
       * unchanged, so after getParameters resets data the E-mail field counts as missing.
       */
      private void validateEmail()
      {
          tempData = text[12].getText();

          if (tempData != null)
          {
              tempData = tempData.trim();
          }

          if (LxmpUtils.validateEmailAddr(tempData))
          {
              this.data[12] = tempData;
              emailAddr = tempData;
          }
          else
          {
              // Sets enableFocus only when focus has already moved off the E-mail field, so the
              // next focusGained skips one validation.
              if (editedIndex != 12)
              {
                  enableFocus = true;
              }
          }
      }

      /**
       * Chooses the check by the field in previousIndex: phone and e-mail have their own rules,
       * every other field is taken if it has text, and a negative index does nothing.
       */
      private void validateFields()
      {
          if (previousIndex == 10)
          {
              validatePhone();
          }
          else if (previousIndex == 12)
          {
              validateEmail();
          }
          else if (previousIndex >= 0)
          {
              validateOthers();
          }
      }

      private void validateOthers()
      {
          if (previousIndex < 0)
          {
              return;
          }

          tempData = text[previousIndex].getText();

          if (tempData != null)
          {
              tempData = tempData.trim();

              // Blank or whitespace-only text leaves data[previousIndex] unchanged, which
              // getParameters sees as a missing value.
              if (tempData.length() > 0)
              {
                  data[previousIndex] = tempData;
              }
          }
          else
          {
              if (previousIndex != editedIndex)
              {
                  enableFocus = true;
              }
          }
      }

      private void validatePhone()
      {
          tempData = text[10].getText();

          if (tempData != null)
          {
              tempData = tempData.trim();

              // At least five characters after trimming: "12 34" is kept, while "1234" leaves
              // data[10] unchanged.
              if (tempData.length() >= 5)
              {
                  data[10] = tempData;
              }
          }
          else
          {
              if (editedIndex != 10)
              {
                  enableFocus = true;
              }
          }
      }
  }
