/*
 * Drives a login dialog for a license or update server. It builds Swing panels for server, domain,
 * user, password and proxy entry, checks them, and passes the resulting credentials and target
 * host to an LxmpConnection to request a license or to fetch or load updates. makeSecureScreen and
 * makeProxyScreen must run before checkLoginFields, validateProxy, setInitialFocus or
 * itemStateChanged, because those read the fields the builders create. Login values, the server
 * list and the proxy state live in static fields, so they carry over between instances. A
 * successful server call copies the entered values there and, when the proxy setting changed,
 * writes the server list headed by a "#proxy:" entry of the form getSecureServerList recognises.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Listens to the proxy check box and to both combo boxes; see itemStateChanged.
 */
public class SecureWeb implements ItemListener {
  private int AppWidth;
  /**
   * Slots of aLoginData: INX_AUTHORIZATION holds the password, INX_PROXY the current proxy as
   * "address:port", and INX_PROXY_OLD the proxy value last written by saveSecureData.
   */
  public static final int INX_AUTHORIZATION = 3;
  public static final int INX_DOMAIN = 1;
  public static final int INX_PROXY = 4;
  public static final int INX_PROXY_OLD = 5;  
  public static final int INX_SERVER = 0;
  public static final int INX_USER = 2;
  
  private static String[] aLicenseServers;
  /**
   * Values remembered across instances after a successful server call, indexed by the INX_
   * constants; a null slot means nothing is stored yet.
   */
  private static String[] aLoginData = new String[6];
  /**
   * bActiveProxy is the current proxy choice; bActiveProxyOld is the choice last loaded or
   * written, which saveSecureData compares against to decide whether to rewrite the server list.
   */
  private static boolean bActiveProxy;
  private static boolean bActiveProxyOld;
  private static final boolean bAuthorizationRequired = true;
  protected static final String[] defLicenseServer = {"secure.support.vendor.example"};
  private eSwingComboBox esbDomain;
  private eSwingComboBox esbHost;
  private eSwingCheckBox escbProxy;
  private eSwingTextField fldDomain;
  private eSwingTextField fldHost;
  private JPasswordField fldPasswd;
  private eSwingTextField fldProxyAddr;
  private eSwingTextField fldProxyPort;
  private eSwingTextField fldUser;
  private Frame fr;
  private int iHbtnPnl;
  private static final int iWdis = 10;
  private static final int iWesb = 155;
  private static final int iWlbl = 75;
  private static final int iWtxt = 155;
  private String sAuth;
  private String sDomain;
  private String sHost;
  /**
   * Set by makeSecureScreen to the first server in the host combo box and shown in connection
   * error messages; it stays "???" until then.
   */
  private String sHostMaster = "???";
  private String sMesgTitle;
  private String sPasswd;
  /**
   * Cached result of getSecureServerList, shared by both screen builders so each instance loads
   * the list once.
   */
  private String[] sServerList;
  /**
   * Result of the last update query: four entries on success, null after a failure or after
   * resetUpdateDetails.
   */
  private String[] sUpdateDetails = null;
  private String sUser;

  public SecureWeb(Frame fr, String sMesgTitle, int AppWidth, int iHbtnPnl) {
    this.fr = fr;
    this.sMesgTitle = sMesgTitle;
    this.AppWidth = AppWidth;
    this.iHbtnPnl = iHbtnPnl;
  }

  public boolean checkLoginFields() {
    // Check the login fields and report missing values
    sHost = validateInput(fldHost, "Update Server", esbHost);
    if (sHost == null) {
      return false;
    }
    updateCombo(sHost, esbHost);
    // Reset so that a blank domain or user leaves empty strings instead of values from an earlier
    // check.
    sUser = "";
    sPasswd = "";
    
    // Check field Domain and set up authorization
    sDomain = validateInput(fldDomain, "Domain", esbDomain);
    if (sDomain != null) {
      updateCombo(sDomain, esbDomain);
      sUser = validateInput(fldUser, "User Name", null);
      if (sUser != null) {
        sPasswd = new String(fldPasswd.getPassword());
        if (sPasswd.length() <= 0) {
          myMsg("Mandatory field Password has to be specified.");
          fldPasswd.requestFocus();
          return false;
        }
      }
    }
    sAuth = "";
    if (sDomain != null && sDomain.length() > 0 && sUser != null && sUser.length() > 0) {
      sAuth = sDomain + "\\" + sUser + ":" + sPasswd;
      // Padding example: an encoded length of 10 gives givenlen (10+3)/4*4 = 12, so two "=" are
      // appended; a length already divisible by 4 gets none.
      sAuth = MimeEncoder.encodeB64(sAuth.getBytes());
      // Append "=" characters until the buffer has a size 
      // which divides by 4
      int len = sAuth.length(), givenlen = (len + 3)/4 * 4;
      while (sAuth.length() < givenlen) sAuth += "=";
      return true;
    }
    return false;
  }

  /**
   * Requests a license with the values accepted by checkLoginFields; an IOException leaves the
   * result false. Login data are saved only when the request succeeds.
   */
  public boolean getLicense(LxmpConnection cLxmp)  {
    boolean stat = false;
    try {
      stat = cLxmp.LOC_GetLicense(sUser, getTargetHost(), sAuth);
    } 
    catch (IOException e) {
    }
    if (stat) {
      saveSecureData(cLxmp);
    }
    return stat;
  }

  /**
   * Gives the stored proxy only while the proxy is active, otherwise null.
   */
  private String getProxyServer() {
    String strProxy = null;
    if (bActiveProxy) {
      strProxy = aLoginData[INX_PROXY];
    }
    return strProxy;
  }

  /**
   * Loads the server list once per process, then on every call makes sure the last used server
   * (aLoginData[INX_SERVER]) is in it, prepending it when missing; the comparison ignores case.
   */
  public String[] getSecureServerList(LxmpConnection cMon) {
    if (aLicenseServers == null) {
      // First time; load list
      aLicenseServers = cMon.LOC_LicenseServers();
      if (aLicenseServers == null) {
        aLicenseServers = defLicenseServer;
      }
      // Check for proxy server specification
      if (aLicenseServers[0].startsWith("#proxy:")) {
        String strProxy = aLicenseServers[0].substring(7, 9);
        boolean bIsActive = false;
        if (strProxy.equals("1:")) {
          bIsActive = true;
        }
        bActiveProxy = bIsActive;
        bActiveProxyOld = bIsActive;
        aLoginData[INX_PROXY] = aLicenseServers[0].substring(9);
        // Drop the proxy entry from the list; if it was the only entry, fall back to the default
        // server list.
        String[] aList = new String[aLicenseServers.length - 1];
        if (aList.length > 0) {
          for (int i = 0; i < aList.length; i++) {
            aList[i] = aLicenseServers[i + 1];
          }
          aLicenseServers = aList;
        }
        else {
          aLicenseServers = defLicenseServer;
        }
      }
      // Retrieve default domain
      String strDomain = cMon.LOC_DomainName();
      if (strDomain != null && aLoginData[INX_DOMAIN] == null) {
        aLoginData[INX_DOMAIN] = strDomain;
      }
    }
    // Make sure field Server is in list
    if (aLoginData[INX_SERVER] != null) {
      int iInx = 0;
      for (; iInx < aLicenseServers.length; iInx++) {
        if (aLicenseServers[iInx].equalsIgnoreCase(aLoginData[INX_SERVER])) {
          break;
        }
      }
      // The loop ran off the end, so no entry matched; the saved server goes first, e.g. list {a,
      // b} with saved server c becomes {c, a, b}.
      if (iInx >= aLicenseServers.length) {
        // Field Server not yet in list --> add it
        String[] aList = new String[aLicenseServers.length + 1];
        aList[0] = aLoginData[INX_SERVER];
        for (iInx = 0; iInx < aLicenseServers.length; iInx++) {
          aList[iInx + 1] = aLicenseServers[iInx];
        }
        aLicenseServers = aList;
      }
    }
    return aLicenseServers;
  }

  /**
   * With an active proxy the host is sent as "#proxy:<proxy>/<server>", e.g.
   * "#proxy:gate:8080/srv"; otherwise the bare server name is used.
   */
  private String getTargetHost() {
    String strHost = sHost;     // name of license or update server
    if (bActiveProxy) {
      strHost = "#proxy:" + aLoginData[INX_PROXY] + "/" + sHost;
    }
    return strHost;
  }

  public String[] getUpdateDetails() {
    return sUpdateDetails;
  }

  /**
   * Queries the available updates and returns null on success, otherwise a message for the user. A
   * reply counts as valid only with exactly four entries; anything else clears sUpdateDetails and
   * builds the message from the connection's error info.
   */
  public String getUpdates(LxmpConnection cLxmp) {
    String strError = null;
    try {
      String strUserOpt = sAuth;
      sUpdateDetails = cLxmp.LOC_GetUpdates(sUser, getTargetHost(), strUserOpt);
      if (sUpdateDetails == null || sUpdateDetails.length != 4) {
        strError = "Failure while requesting configuration updates";
        LxmpError cProb = cLxmp.getErrorInfo();
        if (cProb != null) {
          // Error code "13" is reported as a connection failure naming sHostMaster rather than
          // with the server's own text.
          if (cProb.Code.equals("13")) {
            strError = "Unable to connect to update server " + sHostMaster;
          }
          else {
            strError = cProb.Text;
            // Strip the text up to "AUTO_UPD " or a leading "UPD."
            int iInx = strError.indexOf("AUTO_UPD ");
            if (iInx > 0) {
              strError = strError.substring(iInx + 9);
            }
            else if (strError.startsWith("UPD.")) {
              strError = strError.substring(4);
            }
            if (cProb.Details != null && cProb.Details.Text != null) {
              strError += "\n" + cProb.Details.Text;
            }
          }
        }
        sUpdateDetails = null;
      }
      else {
        saveSecureData(cLxmp);
      }
    } 
    catch (IOException e) {
      strError = "IOException while requesting updates";
      String strMsg = e.getMessage();
      if (strMsg != null && strMsg.length() > 0) {
        strError += "\nError: " + strMsg;
      }
      sUpdateDetails = null;
    }
    return strError;
  }

  // Returns 0 if valid, 1 if the address is missing,
  // 2 if the port is missing, 3 if the port is invalid
  private int isValidProxy() {
    String  strInput = fldProxyAddr.getText().trim();
    if (strInput.length() <= 0) {
      return 1;
    }
    strInput = fldProxyPort.getText().trim();
    if (strInput.length() <= 0) {
      return 2;
    }
    // Ports below 10 count as invalid, e.g. "8" returns 3; text that is not an integer returns 3
    // as well.
    try {
      Integer cNo = new Integer(strInput);
      if (cNo.intValue() < 10) {
        return 3;
      }
    } catch (NumberFormatException cExc) {
      return 3;
    }
    return 0;
  }  

  /**
   * Checking or unchecking the proxy box enables or disables both proxy fields. For the combo
   * boxes only SELECTED events matter, copying the chosen item into the matching text field, so
   * the deselection of the previous item is ignored.
   */
  public void itemStateChanged(ItemEvent cIE) {
    if (cIE.getSource() == escbProxy) {
      boolean bEnable = true;
      if (cIE.getStateChange() == ItemEvent.DESELECTED) {
        bEnable = false;
      }
      fldProxyAddr.setEnabled(bEnable);
      fldProxyPort.setEnabled(bEnable);
    }
    else if (cIE.getStateChange() == ItemEvent.SELECTED) {
      if (cIE.getSource() == esbDomain) {
        fldDomain.setText((String) esbDomain.getSelectedItem());
      }
      else if (cIE.getSource() == esbHost) {
        fldHost.setText((String) esbHost.getSelectedItem());
      }
    }
  }

  /**
   * Refreshes sUpdateDetails, then asks the connection to load the updates; returns null on
   * success or a message otherwise. Unlike getUpdates, the error text is used without stripping, a
   * failed load keeps sUpdateDetails as fetched, and an IOException does not clear it.
   */
  public String loadUpdates(LxmpConnection cLxmp) {
    String strError = null;
    try {
      sUpdateDetails = cLxmp.LOC_GetUpdates(sUser, getTargetHost(), sAuth);
      if (!cLxmp.LOC_LoadUpdates(sUser, getTargetHost(), sAuth)) {
        strError = "Failure while loading configuration updates";
        LxmpError cProb = cLxmp.getErrorInfo();
        if (cProb != null) {
          if (cProb.Code.equals("13")) {
            strError = "Unable to connect to configuration server on " + sHostMaster;
          }
          else {
            strError = cProb.Text;
            if (cProb.Details != null) {
              strError += "\n" + cProb.Details.Text;
            }
          }
        }
      }
      else {
        saveSecureData(cLxmp);
      }
    } 
    catch (IOException e) {
      strError = "IOException while loading updates";
      String strMsg = e.getMessage();
      if (strMsg != null && strMsg.length() > 0) {
        strError += "\nError: " + strMsg;
      }
    }
    return strError;
  }

  /**
   * Builds the proxy panel: a message header, the enable check box, and address and port fields
   * prefilled from the stored proxy and enabled only while the proxy is active. The server list is
   * loaded first because that load is what reads a stored proxy setting.
   */
  public eSwingPanel makeProxyScreen(LxmpConnection cMon, int iPnlWidth, int iPnlHeight) {
    // Horizontal gap between components
    int iWidth = 40;
    JPanel cPnl;

    String strHdr = "When you have one central machine thats connect to the Internet, check the option below and supply proper values.\n\n"
    + "When server " + LxPortal.sHostName + " connects directly to the Internet, ";
    strHdr += "you should not select this option.";
    ImageMsgPanel cImgPnl = new ImageMsgPanel(null, strHdr, iPnlWidth, 100);
    cImgPnl.setLayout(new FlowLayout(FlowLayout.CENTER));
    cPnl = new JPanel(new FlowLayout(FlowLayout.LEFT, iWidth, 5));
    escbProxy = new eSwingCheckBox("Use a Proxy server to connect with Example Vendor");
    escbProxy.addItemListener(this);
    cPnl.add(escbProxy);
    JPanel cProxyAddr = new JPanel(new FlowLayout(FlowLayout.LEFT, iWidth, 5));
    cProxyAddr.add(new eSwingLabel("Address", 40, 25));
    // Retrieve license server list (this also loads the proxy settings)
    if (sServerList == null) {
      sServerList = getSecureServerList(cMon);
    }

    // The stored value is split at its first colon, e.g. "gate:3128" gives address "gate" and port
    // "3128"; without a colon the whole value is the address and the port stays 8080.
    String strName = "";
    String strPort = "8080";
    String strProxy = aLoginData[INX_PROXY];
    if (strProxy == null) {
      strProxy = "";
    }
    else {
      int iInx = strProxy.indexOf(":");
      if (iInx > 0) {
        strPort = strProxy.substring(iInx + 1);
        strProxy = strProxy.substring(0, iInx);
      }
    }   
    fldProxyAddr = new eSwingTextField(strProxy, 165, 23);
    fldProxyAddr.setToolTipText("Specify IP address of proxy server");
    fldProxyAddr.setEnabled(bActiveProxy);
    cProxyAddr.add(fldProxyAddr);    
    JPanel cProxyPort = new JPanel(new FlowLayout(FlowLayout.LEFT, iWidth, 5));
    cProxyPort.add(new eSwingLabel("Port", 40, 25));
    fldProxyPort = new eSwingTextField(strPort, 55, 23);
    fldProxyPort.setToolTipText("Give port number of proxy server");
    fldProxyPort.setEnabled(bActiveProxy);
    cProxyPort.add(fldProxyPort);    
    escbProxy.setSelected(bActiveProxy);
    JPanel cProxy = new JPanel(new GridLayout(0, 1));
    cProxy.setPreferredSize(new Dimension(AppWidth, 90));
    cProxy.add(cPnl);
    cProxy.add(cProxyAddr);
    cProxy.add(cProxyPort);
    JPanel cPnlBtn = new JPanel(new FlowLayout(FlowLayout.LEFT, iWidth, 5));
    cPnlBtn.add(new eSwingLabel("", 40, 25));
    eSwingPanel cPanel = new eSwingPanel(new BorderLayout(), false);
    cPanel.add(cImgPnl, "North");
    cPanel.add(cProxy, "Center");
    cPanel.add(cPnlBtn, "South");

    return cPanel;
  }

  /**
   * Builds the login panel. A non-null cBtn selects license wording and puts the button at the
   * bottom; null selects update wording with no button. The server field starts at the first list
   * entry, and the domain, user and password fields start from values stored by the last
   * successful call.
   */
  public eSwingPanel makeSecureScreen(LxmpConnection cMon, int iPnlWidth, int iPnlHeight, eSwingButton cBtn) {
    String[] asText = {
      "Create button to obtain a license.", "license", "License Server", "license server"};
    if (cBtn == null) {
      asText = new String[]{
        "Next button.", "update", "Update Server", "update server"};
    }
    String strHdr = "Supply values for all fields and press the " + asText[0];
    strHdr += "\n\nFields Domain, User Name and Password are necessary to perform a login on the " + asText[1] + " server";
    ImageMsgPanel cImgPnl = new ImageMsgPanel(null, strHdr, iPnlWidth, 80);
    cImgPnl.setLayout(new FlowLayout(FlowLayout.CENTER));
    JPanel cPnl;
    cPnl = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
    cPnl.add(new eSwingLabel(asText[2], iWlbl, 25));
    fldHost = new eSwingTextField(defLicenseServer[0], iWtxt, 23);
    fldHost.setToolTipText("Name of " + asText[3]);
    esbHost = new eSwingComboBox(iWesb, 20);
    // Retrieve license server list for use with combo box
    if (sServerList == null) {
      sServerList = getSecureServerList(cMon);
    }
    for (int i = 0; i < sServerList.length; i++) {
      esbHost.addItem(sServerList[i].trim());
    }
    fldHost.setText((String) esbHost.getItemAt(0));
    cPnl.add(fldHost);
    if (esbHost.getItemCount() > 0) {
      cPnl.add(esbHost);
      esbHost.setSelectedIndex(0);
      // The first server is remembered for the connection error messages in getUpdates and
      // loadUpdates.
      sHostMaster = (String) esbHost.getSelectedItem();
      // Adding the listener after the initial selection keeps that selection from reaching
      // itemStateChanged.
      esbHost.addItemListener(this);
    }

    JPanel cPnlDom = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
    cPnlDom.add(new eSwingLabel("Domain", iWlbl, 25));
    fldDomain = new eSwingTextField("", iWtxt, 23);
    fldDomain.setToolTipText("Domain of " + asText[3]);
    cPnlDom.add(fldDomain);
    esbDomain = new eSwingComboBox(iWesb, 20);
    // Index -1 leaves the domain combo unselected when no domain is stored, which setInitialFocus
    // later reads to put focus on the domain field.
    int iInx = -1;
    // Default value used?
    if (aLoginData[INX_DOMAIN] != null) {
      esbDomain.addItem(aLoginData[INX_DOMAIN]);
      fldDomain.setText(aLoginData[INX_DOMAIN]);
      iInx = 0;
    }
    esbDomain.addItem("ecommerce");
    esbDomain.setSelectedIndex(iInx);
    if (esbDomain.getItemCount() > 0) {
      esbDomain.addItemListener(this);
      cPnlDom.add(esbDomain);
    }

    JPanel cPnlUser = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
    cPnlUser.add(new eSwingLabel("User Name", iWlbl, 25));
    fldUser = new eSwingTextField(LxPortal.extUserName, iWtxt, 23);
    fldUser.setToolTipText("Login for " + asText[3]);
    if (aLoginData[INX_USER] != null) {
      fldUser.setText(aLoginData[INX_USER]);
    }
    cPnlUser.add(fldUser);
    JPanel cPnlPass = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
    eSwingLabel cLbl = new eSwingLabel("Password", iWlbl, 25);
    cPnlPass.add(cLbl);
    fldPasswd = new JPasswordField();
    Dimension cTxtSize = new Dimension(iWtxt, 23);
    fldPasswd.setFont(cLbl.getFont());
    fldPasswd.setSize(cTxtSize);
    fldPasswd.setMinimumSize(cTxtSize);
    fldPasswd.setPreferredSize(cTxtSize);
    fldPasswd.setToolTipText("Password for " + asText[3]);
    fldPasswd.requestFocus();
    if (aLoginData[INX_AUTHORIZATION] != null) {
      fldPasswd.setText(aLoginData[INX_AUTHORIZATION]);
    }
    cPnlPass.add(fldPasswd);
    JPanel cPnlTxt = new JPanel(new GridLayout(0, 1));
    cPnlTxt.setPreferredSize(new Dimension(AppWidth, 90));
    cPnlTxt.add(cPnl);
    cPnlTxt.add(cPnlDom);
    cPnlTxt.add(cPnlUser);
    cPnlTxt.add(cPnlPass);
    eSwingPanel cPanel = new eSwingPanel(new BorderLayout(), false);
    cPanel.add(cImgPnl, "North");
    cPanel.add(cPnlTxt, "Center");
    if (cBtn != null) {
      JPanel cPnlBtn = new JPanel(new FlowLayout(FlowLayout.RIGHT, iWdis, 5));
      cPnlBtn.setPreferredSize(new Dimension(AppWidth, iHbtnPnl));
      cBtn.setToolTipText("Click here to execute the license request");
      cPnlBtn.add(cBtn);
      cPanel.add(cPnlBtn, "South");
    }
    esbHost.dontWantFocus();
    esbDomain.dontWantFocus();
    return cPanel;
  }

  /**
   * Shows strMsg in a dialog titled sMesgTitle over fr and returns the dialog's result.
   */
  public int myMsg(final String strMsg) {
    return MessageDialog.Message(fr, strMsg, sMesgTitle, -1, -1);
  }
  
  public void resetUpdateDetails() {
    sUpdateDetails = null;
  }

  /**
   * Stores the entered values in aLoginData after a successful call, then rewrites the server list
   * file only when the proxy flag changed or, with the flag unchanged, the proxy value differs
   * from the one last written.
   */
  private void saveSecureData(LxmpConnection cLxmp) {
    boolean bWrite = false;
    String strStat = bActiveProxy ? "1" : "0";
    // Save entered values for later use
    aLoginData[INX_SERVER] = sHost;
    aLoginData[INX_DOMAIN] = sDomain;
    aLoginData[INX_USER] = sUser;
    aLoginData[INX_AUTHORIZATION] = sPasswd;
    // Proxy --> save also value used in the list of servers
    if (bActiveProxy != bActiveProxyOld) {
      bWrite = true;
      if (bActiveProxy) {
        strStat = "1";
      }
    }
    else {
      // Without a recorded previous value the placeholder is compared instead, so a stored proxy
      // that differs from it counts as changed.
      String strOld = ":sOld";
      String strNew = ":sNew";      
      if (aLoginData[INX_PROXY_OLD] != null) {
        strOld = aLoginData[INX_PROXY_OLD];
      }
      if (aLoginData[INX_PROXY] == null) {
        bWrite = false;
      }
      else {
        if (strOld.equals(aLoginData[INX_PROXY])) {
          bWrite = false;
        } 
        else {
          bWrite = true;
        }
      }      
    }
    // Record what is written so the next call compares against it. The line has the form
    // "#proxy:1:gate:8080;srv1;srv2", or just the servers joined by ";" when no proxy is stored.
    if (bWrite) {
      aLoginData[INX_PROXY_OLD] = aLoginData[INX_PROXY];
      bActiveProxyOld = bActiveProxy;
      String strProxy = "";
      if (aLoginData[INX_PROXY] != null) {
        strProxy = "#proxy:" + strStat + ":" + aLoginData[INX_PROXY];
      }

      // Write list of servers to file
      if (aLicenseServers != null) {
        // Block to get latest aLicenseServer, 
        // as server(s) used recently will be at the start
        getSecureServerList(cLxmp);
      }
      for (int i = 0; i < aLicenseServers.length; i++) {
        if (strProxy.length() <= 0) {
          strProxy = aLicenseServers[i];
        }
        else {
          strProxy += (";" + aLicenseServers[i]);
        }
      }
      Vector vTmp = new Vector();
      vTmp.addElement(strProxy);
      cLxmp.writeFile(vTmp, "updates/lic_serv.txt");
    }
  }

  /**
   * Focuses the domain field when its combo box has no selection, otherwise the password field;
   * call after makeSecureScreen.
   */
  public void setInitialFocus() {
    if (esbDomain.getSelectedIndex() < 0) {
      // No default Domain selected
      this.fldDomain.requestFocus();
    }
    else {
      this.fldPasswd.requestFocus();
    }
  }

  /**
   * Selects the combo entry equal to strVal, or clears the selection with -1 when none matches, so
   * the box follows text typed into the field; an unchanged selection is left alone.
   */
  private void updateCombo(String strVal, eSwingComboBox cMcb) {
    String strCur = (String) cMcb.getSelectedItem();
    if (strCur != null) {
      if (strCur.equals(strVal)) {
        // Value has not changed, so keep combo box as it is
        return;
      }
    }
    int iInx = -1;
    // Find the matching entry
    for (int i = 0; i < cMcb.getItemCount(); i++) {
      if ( ((String) cMcb.getItemAt(i)).equals(strVal)) {
        iInx = i;
        break;
      }
    }
    cMcb.setSelectedIndex(iInx);
  }

  /**
   * Returns the trimmed field text, writing it back when trimming changed it. An empty value
   * clears the combo selection when a box is given, shows a mandatory-field message, focuses the
   * field and returns null.
   */
  private String validateInput(JTextField cFld, String strTxt, eSwingComboBox cMcb) {
    String strVal = cFld.getText().trim();
    if (strVal.length() <= 0) {
      if (cMcb != null) {
        cMcb.setSelectedIndex( -1);
      }
      myMsg("Mandatory field " + strTxt + " has to be specified.");
      cFld.requestFocus();
      strVal = null;
    }
    else if (!strVal.equals(cFld.getText())) {
      cFld.setText(strVal);
    }
    return strVal;
  }

  /**
   * Returns false only when the check box is on and isValidProxy rejects the input, after a
   * message and focus on the field concerned. Otherwise a non-empty address is stored as
   * "address:port" (or the address alone without a port) even when the box is off, and
   * bActiveProxy follows the box.
   */
  public boolean validateProxy()  {
    String strProxy = "";
    boolean bStatus = false;
    if (escbProxy.isSelected()) {
      int iNo = isValidProxy();
      if (iNo != 0) {
        String strMsg = "Please enter a value for Address";
        JTextField cFld = fldProxyAddr;
        // Codes 2 and 3 both point at the port field; only code 3 changes the wording.
        if (iNo != 1) {
          strMsg = "Please enter a value for Port";
          cFld = fldProxyPort;
          if (iNo == 3) {
            strMsg = "Please enter a valid port number";
          }
        }
        myMsg(strMsg);
        cFld.requestFocus();
        return false;
      }
      bStatus = true;
    }
    strProxy = fldProxyAddr.getText().trim();
    if (strProxy.length() > 0) {
      String strPort = fldProxyPort.getText().trim();
      String strIP = strProxy;
      if (strPort.length() > 0) {
        strProxy = strIP + ":" + strPort;
      }
      aLoginData[INX_PROXY] = strProxy;
    }
    bActiveProxy = bStatus;
    return true;
  }

}
