import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Serializable;

/** A plan abstraction. */
public class Plan implements Serializable {

  public static final int NEW_CUSTOMIZED = 0;
  public static final int EXISTING_CUSTOMIZED = 1;
  public static final int PREDEFINED = 2;
  public static final int DELETING = 3;

  public static final String SINGLE_MACHINE = "";
  public static final String MULTIPLE_MACHINE = "multi";

  public static final String TYPE_DISPLAY = "Display";
  public static final String TYPE_DOWNLOAD = "Download";

  public static final String CUSTOM_SCAN = "- CustomScan";

  /**
   * The plan name.
   */
  private String planName;

  /**
   * Transient fields are not restored after deserialization, so the connection must be set again
   * with setLxmpConnection and the plan reopened.
   */
  private transient String uniquePlanName;

  private int planType;

  private String owner = LxPortal.PROFILE;

  private transient LxmpConnection lxmp;

  private transient String outputName;

  private transient char[] planData;

  /**
   * Constructor creating a Plan abstraction from the plan name.
   * @param type the plan type
   * @param planName the plan name
   * @param lxmp the connection to the server
   * @param machinesType single or multiple machine plan
   * @exception JHLException in errors
   */
  public Plan(int type,
              String planName,
              LxmpConnection lxmp,
              String machinesType) throws JHLException {
    this.lxmp = lxmp;
    planType = type;

    // name the plan according to type
    if (planType == PREDEFINED) {
      this.planName = planName; // no postfix for pre-defined
    } else {
      // Non-predefined names get owner and host suffixes. For example, "scan" becomes
      // "scan@<owner>@<host>", or "scan@multi@<owner>@<host>" for multiple machines.
      // parsePlanName() strips these again.
      if (machinesType.equals(SINGLE_MACHINE)) {
        this.planName = planName + "@" + owner + "@" + LxPortal.sHostName;
      } else {
        this.planName = planName + "@" + MULTIPLE_MACHINE + "@" + owner + "@" +
                        LxPortal.sHostName;
      }
    }
    planData = null;
    // A DELETING plan is turned into an existing customized plan without opening it on the server.
    // uniquePlanName and planData therefore stay null.
    if (planType == DELETING) {
      // just initialize as customized scan
      planType = EXISTING_CUSTOMIZED;
      // do not call LDF_OpenPlan
    } else {
      try {
        // The numeric type constant is sent to the server as its text, e.g. "1" for
        // EXISTING_CUSTOMIZED.
        uniquePlanName = lxmp.LDF_OpenPlan(this.planName, new Integer(type).toString());
      } catch (IOException e) {
        throw new JHLException("IOException in OpenPlan " + planName);
      }
      if (uniquePlanName == null) {
        throw new JHLException(this.lxmp.getErrorText());
      }
      // if plan already existing, read plan into buffer
      try {
        switch (planType) {
          case NEW_CUSTOMIZED:
            break;
          case EXISTING_CUSTOMIZED:
            planData = LxmpUtils.getCharArray(
                           LxmpUtils.fileReadintoString(lxmp,
                                                        lxmp.LDF_GetPlan()));
            break;
          case PREDEFINED:
            break;
        } // switch
      } catch (IOException ie) {
        throw new JHLException(ie.getMessage());
      }
    }
  }

  /**
   * Leaves the connection and plan name unset. The owner still defaults to the current profile.
   */
  public Plan() {}

  /**
   * Extracts the sequence number from a unique plan name.
   * @param uplan the unique plan name.
   * @return a String with the sequence number.
   */
  public static String ExtractSequenceNumber(String uplan) {
    String retval = "000";
    if (uplan != null) {
      // Takes the text after the last "-", e.g. "scan@p@h-012" gives "012". A null name or a name
      // without a dash gives "000".
      int last = uplan.lastIndexOf("-");
      if (last >= 0) {
        retval = uplan.substring(last + 1);
      }
    }
    return retval;
  }

  /**
   * Kill a running plan.
   * @param planName name of the plan to kill.
   * @return true if plan killed, false otherwise with the error info
   *         retrievable from getErrorCode and getErrorDetail.
   */
  public static boolean abortPlan(String planName, LxmpConnection lxmp)
  throws JHLException {

    boolean rc = false;

    try {
      rc = lxmp.LDF_KillPlan(planName);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }

    return rc;
  }

  /**
   * Checks the functionality of the plan (e.g. if all services in a plan
   * are supported in the actual version).
   * @return an array of integers with the status of each check
   * @exception JHLException in LXMP errors
   */
  public int[] checkPlan()
  throws JHLException {
    int[] retval = null;
    try {
      retval = lxmp.LDF_CheckPlan();
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return retval;
  }

  /**
   * Clean any temporary fields used by the plan.
   * @exception JHLException in LXMP errors
   */
  public boolean cleanPlan()
  throws JHLException {
    boolean retval = false;
    try {
      retval = lxmp.LDF_CleanPlan();
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return retval;
  }

  /**
   * Close the Plan and free the allocated resources associated to it.
   * @exception JHLException in LXMP errors
   */
  public boolean closePlan()
  throws JHLException {
    boolean retcode = true;
    try {
      if (lxmp.LDF_ClosePlan() == false) {
        retcode = false;
      }
    } catch (IOException e1) {
      throw new JHLException(e1.getMessage());
    }
    return retcode;
  }

  /**
   * Create unique output.
   * @return an unique output name
   */
  private String createOutput()
  throws JHLException {
    String rc = null;
    try {
      rc = lxmp.LCM_CreateUniqueOutput();
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return rc;
  }

  /**
   * Deletes plan and all of its output files.  If there is a
   * status parameter, then that status is used to decide which
   * actions that shall take place.
   * @param outpost the server post used to validate the connection
   * @param status the plan status text, or null for a deleting scan
   * @param parentId the GUI parent object for dialogs
   * @return null if no errors and error message(s) otherwise.
   */
  public String deleteFullPlan(OutPost outpost, String status, String parentId) {

    boolean isPredefined = (planType == PREDEFINED);
    // A predefined plan may always be deleted. A customized plan may be deleted only when its
    // owner matches the current profile, compared case-insensitively. Other plans belong to remote
    // owners and their files are left alone.
    boolean mayDeletePlan = isPredefined || LxPortal.PROFILE.equalsIgnoreCase(owner);

    // Is the scan currently deleting?
    if (status == null) {
      // no STATUS field but a deleting scan
      // -> delete scan and related files
      boolean planRc = false;
      try {
        if (mayDeletePlan) {
          planRc = deletePlan(lxmp, getPlanName());
        } else {
          // don't try to delete remote files
          planRc = true;
        }
      } catch (Exception ex) {
        // treated as a failed deletion
      }
      String errText = null;
      // The failure text is produced only if the connection still validates or the user chooses to
      // continue. Otherwise null is returned even though the deletion failed.
      if (!planRc) {
        // error deleting scan
        if (validateOutPost(outpost, parentId)) {
          errText = "Failed to delete scan " + getPlanName() + "\n";
        }
      }
      return errText;
    }

    // what actions will be taken on this scan?
    int actions = PlanStatus.whichActions(status);

    // things that might go wrong...
    String retString = new String("");
    boolean killRc = false;
    boolean deleteOutputRc = false;
    boolean deletePlanRc = false;

    // kill plan if PlanStatus requires it
    if (actions == 2) {
      try {
        if (abortPlan(getUniquePlanName(), lxmp)) {
          killRc = true;
        }
      } catch (Exception ex) {
        // don't give up yet; server may be deleting this already
      }
      // wait up to one second for plan to complete
      if (killRc) {
        // Polls at most three times with two 500 ms sleeps between them, so the wait is about one
        // second. The first pass runs with t at 2, and the pass with t at 0 breaks before
        // sleeping. An interrupted sleep sets t to 0, which ends the loop at the next decrement.
        for (int t = 3; --t >= 0;) {
          PlanStatus ps = null;
          try {
            ps = getPlanStatus(uniquePlanName, lxmp);
          } catch (Exception ex) {
            // treated as no status
          }
          // Stops waiting when the status cannot be read, when the plan reports ready, or on the
          // last pass. A failed status read is not an error here.
          if (ps == null || ps.isPlanReady() || t <= 0) {
            break;
          }
          try {
            Thread.sleep(500);
          } catch (Exception ex) {
            t = 0;
          }
        }
      } else {
        // report the kill failure unless the user chooses to stop
        if (validateOutPost(outpost, parentId)) {
          retString += "Failed to kill scan\n";
        } else {
          return prepareReturn(retString);
        }
      }
    }

    // delete output files if PlanStatus requires it
    if (actions > 0) {
      // attempt to delete related output files from the server
        try {
          deleteOutputRc = deleteOutput();
        } catch (Exception ex) {
          // treated as a failed deletion
        }
      if (!deleteOutputRc) {
        if (validateOutPost(outpost, parentId)) {
          retString += "Failed to delete output\n";
        } else {
          return prepareReturn(retString);
        }
      }

      // attempt to delete the PLAN from the server
      deletePlanRc = false;
      if (mayDeletePlan) {
        LxmpUtils.DebgMesg("++ deleteFullPlan: u = " + getUniquePlanName());
        try {
          // Deletion here goes through a reset of type 2 on the unique name, unlike deletePlan(),
          // which resets with type 0 and then calls LDF_DeletePlan.
          deletePlanRc = resetPlan(getUniquePlanName(), lxmp, 2);
        } catch (Exception ex) {
          // treated as a failed deletion
        }
        if (!deletePlanRc) {
          if (validateOutPost(outpost, parentId)) {
            retString += "Failed to delete scan\n";
          } else {
            return prepareReturn(retString);
          }
        }
      }
    }

    return prepareReturn(retString);
  }

  /**
   * An empty error text becomes null, so callers can treat null as "no errors".
   */
  private static String prepareReturn(String str) {
    if (str.length() <= 0) {
      str = null;
    }
    return str;
  }

  /**
   * Deletes output corresponding to the name passed as argument.
   * @param outputName the output file name (to be deleted)
   * @exception JHLException in case of errors
   * @return true if everything fine, false otherwise (info taken with getErrorCode ...)
   */
  public static boolean deleteOutput(LxmpConnection lxmp, String outputName)
  throws JHLException {
    boolean retval = false;
    // A null or empty output name counts as nothing to delete and reports success.
    if (outputName != null && outputName.length() >= 1) {
      try {
        retval = lxmp.LCM_DeleteOutput(outputName);
      } catch (IOException ie) {
        throw new JHLException("Delete Output - " + ie.getMessage());
      }
    } else {
      retval = true;
    }
    return retval;
  }

  /**
   * Deletes output of curren plan.
   * @exception JHLException in case of errors
   * @return true if everything fine, false otherwise (info taken with getErrorCode ...)
   */
  public boolean deleteOutput()
  throws JHLException {
    boolean retval = false;
    // A null output name or the literal text "null" counts as nothing to delete and reports
    // success.
    if (outputName != null && !outputName.equals("null")) {
      try {
        retval = lxmp.LCM_DeleteOutput(outputName);
      } catch (IOException ie) {
        throw new JHLException("Delete Output - " + ie.getMessage());
      }
    } else {
      retval = true;
    }
    return retval;
  }

  /**
   * Deletes a scan plan (the general name version)
   * @param lxmpConnection the LxmpConnection
   * @param planName name of the plan to be deleted
   * @return true if successful, false otherwise
   * @exception JHLException on Lxmp failures
   */
  public static boolean deletePlan(LxmpConnection lxmpConnection, String planName)
  throws JHLException {
    boolean ret = false;
    try {
      if (lxmpConnection.LDF_OpenPlan(planName, "1") != null) {
        ret = lxmpConnection.LDF_DeletePlan();
      }
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return ret;
  }

  /**
   * Deletes a scan plan (the specific plan version).
   * @return true if successful, false otherwise
   * @exception JHLException on Lxmp failures
   */
  public boolean deletePlan()
  throws JHLException {
    boolean ret =  false;
    try {
      // reset the plan before deleting it
      lxmp.LDF_ResetPlan(uniquePlanName, 0);
      // reopen the plan to delete it
      if (planType == PREDEFINED) {
        // Predefined plans are reopened with type "2", customized ones with "1". The server
        // returns the new unique name, which replaces the old one.
        uniquePlanName = lxmp.LDF_OpenPlan(planName, "2");
      } else {
        uniquePlanName = null;
        if (LxPortal.PROFILE.equalsIgnoreCase(owner)) {
          uniquePlanName = lxmp.LDF_OpenPlan(planName, "1");
        }
      }
      if (uniquePlanName != null) {
        ret = lxmp.LDF_DeletePlan();
      }
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return ret;
  }

  /**
   * Create a new plan or open a pre-defined or existing plan.
   * @exception JHLException in case of errors creating the plan.
   */
  public void doOpenPlan() throws JHLException {
    String errorCode = null;
    int ptype = getPlanType();
    String name = getPlanName();
    try {
      String planName_u = "1";
      if (ptype == PREDEFINED) {
        planName_u = "2";
      }
      String tempPlanu = lxmp.LDF_OpenPlan(name, planName_u);
      if (tempPlanu == null) {
        errorCode = "Unable to open plan";
      } else {
        uniquePlanName = tempPlanu;
      }
    } catch (IOException e) {
      errorCode = e.getMessage();
    }
    if (errorCode != null) {
      // On any failure the plan name is kept as the unique name before throwing, so later calls
      // that use uniquePlanName still have a value.
      uniquePlanName = planName;
      throw new JHLException(errorCode);
    }
  }

  /**
   * Starts execution of an existing plan.
   * @param planName name of the plan to execute.
   * @param option execution options (virtual machine, plain view host ...).
   * @param user user who starts execution (us).
   * @param startTime time to start the scan (null == now).
   * @exception JHLException in case of errors
   * @return true if everything fine, false otherwise (info taken with getErrorCode ...)
   */
  public boolean executePlan(String planName, String option, String user, String startTime)
  throws JHLException {

    boolean rc = false;

    if (startTime == null) {
      startTime = "now";
    }

    // need to append '@host' since plan is created without this.
    planName += ("@" + LxPortal.sHostName);

    // create an output
    try {
      // A new output is created for every run and kept in outputName even if execution then fails.
      outputName = createOutput();
      if (outputName == null) {
        throw new JHLException(lxmp.getErrorText());
      }
    } catch (JHLException e) {
      throw e;
    }

    // try to execute plan
    try {
      if (lxmp.LDF_ExecutePlan(planName + ";" + option + ";" + user,
                               outputName, "$", startTime) == false) {
        return rc;
      }
    } catch (IOException e2) {
      throw new JHLException("Plan.executePlan " + e2.getMessage());
    }

    rc = true;
    return rc;
  }

  public void extendPlanData(char[] extension) {
    CharArrayWriter cw1;
    cw1 = new CharArrayWriter();
    char[] newPlanData;
    // A missing buffer is treated as empty. For example, "ab" extended by "cd" gives "abcd" with
    // length 4.
    if (planData == null) {
      planData = new char[0];
    }
    String newDataString = new String(planData) + new String(extension);
    int newlen = extension.length + planData.length;
    cw1.write(newDataString, 0, newlen);
    newPlanData = cw1.toCharArray();
    planData = newPlanData;
  }

  /**
   * Gets all active scan plans.
   * @return an array of Strings with the names of active (in use) plans
   * @exception JHLException in Lxmp errors
   */
  public static String[] getActivePlans(LxmpConnection lxmpConn, String progId)
  throws JHLException {
    String[] plans = null;
    // invoke LDF_GetAllActivePlans on the server and convert state into a
    // displayable string
    try {
      plans = lxmpConn.LDF_GetAllActivePlans(progId); // get all plans
      if (plans != null) {
        int state;
        // The server array alternates name and state, so odd indices hold numeric states. For
        // example, {"p1","3"} has "3" replaced by its display text. States without display text
        // keep their number, and a non-numeric state aborts the whole call.
        for (int t = 1; t < plans.length; t += 2) {
          try {
            state = Integer.parseInt(plans[t]);
          } catch (NumberFormatException nfe) {
            throw new JHLException(nfe.getMessage());
          }
          String nStr = PlanStatus.stateToString(state);
          if (nStr != null) {
            plans[t] = nStr;
          }
        }
      }
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return plans;
  }

  /**
   * Gets all active plans.
   * @return an array of String with the active plans names
   * @exception JHLException in Lxmp errors
   */
  public static String[] getActivePlans(LxmpConnection lxmp) throws JHLException {
    return getActivePlans(lxmp, null);
  }


  public LxmpConnection getConnection() {
    return lxmp;
  }

  /**
   * Returns the error details of the last operation.
   * @return the error details
   */
  public String getErrorDetails() {
    return lxmp.getErrorText();
  }

  /**
   * Returns plans existing on the server as array of Strings.
   * @param lxmp connection information struct
   * @return the list of existing plans encoded as a String array
   * @exception JHLException in Lxmp errors
   */
  public static String[] getExistingPlans(LxmpConnection lxmp)
  throws JHLException {
    String[] plans = null;
    try {
      plans = lxmp.LDF_ExistingPlans();
    } catch (IOException e1) {
      throw new JHLException(e1.getMessage());
    }
    return plans;
  }

  /**
   * Get the log plan of the plan.
   * @exception JHLException on Lxmp failures
   * @return an array of Strings
   */
  public String[] getLogFile() throws JHLException {
    String[] logContent = null;
    try {
      String logFile = null;
      logFile = lxmp.LDF_GetLogPlan(uniquePlanName);
      if (logFile != null) {
        logContent = LxmpUtils.fileReadintoString(lxmp, logFile);
      }
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return logContent;
  }

  /**
   * Get the current connection to the server.
   * @return the LxmpConnection object associated to this connection
   */
  public LxmpConnection getLxmpConnection() {
    return lxmp;
  }

  /**
   * Retrieve the plan output.
   * @param outputName output name
   * @param lxmp the LxmpConnection object
   * @return plan output
   * @exception JHLException in case of errors.
   */
  public static String getOutput(String outputName, LxmpConnection lxmp)
  throws JHLException {
    String content = null;
    try {
      content = lxmp.LCM_GetOutput(outputName);
    } catch (IOException e) {
      throw new JHLException("Get output - " + e.getMessage());
    }
    return content;
  }

  /**
   * Retrieve the plan output.
   * @return plan output
   * @exception JHLException in case of errors.
   */
  public String getOutput() throws JHLException {
    return getOutput(outputName, lxmp);
  }

  /**
   * Retrieve the extended LXMP data.
   */
  public static String getOutputExtended(LxmpConnection lxmp, String fileName)
  throws JHLException {
    String   ret = null;
    String[] result = null;
    try {
      result = lxmp.LOC_GetOutputExtended(fileName);
    } catch (IOException ioe) {
      throw new JHLException("Get output - " + ioe.getMessage());
    }
    // Only the second element of the server reply is returned, and only when it is present.
    if (result != null && result[1] != null) {
      ret = result[1];
    }
    return ret;
  }

  /**
   * Returns the output name.
   * @return the output name
   */
  public String getOutputName() {
    return outputName;
  }

  /**
   * Retrieve the plan output.
   * @return plan output
   * @exception JHLException in case of errors.
   */
  public static String getOutputRemoteMulti(
    String outputName,
    LxmpConnection masterLxmp,
    LxmpConnection remoteServer)
  throws JHLException {

    String content = null;
    String errTxt = null;

    try {
      // get list of ports
      String[] ports = remoteServer.LOC_GetPortNumbers();
      // The third entry of the port list is used as the extended LCM port. A non-numeric entry
      // raises NumberFormatException, which is not caught here.
      int lcmExtendedPortNumber = Integer.parseInt(ports[2]);

      // attempt to fetch output
      String[] result = masterLxmp.LOC_GetOutputExtended(
                          outputName,
                          remoteServer.getIPAddress(),
                          lcmExtendedPortNumber,
                          true);
      // did we succeed?
      if (result != null && result[0] != null) {
        // yes
        content = result[0];
      } else {
        // log error and check for connection refused
        errTxt = "Failed to fetch output on server " + remoteServer.getHostName() +
                 ".\nDetails: connection to LCM refused.";
        LxmpError err = masterLxmp.getErrorInfo();
        // Only error code "19" from component "SRV" triggers a single retry, after asking the
        // remote server to open its LCM port to the master host. Any other failure, or a failed
        // retry, ends in a JHLException.
        if (err != null && err.Code.equals("19") && err.Comp.equals("SRV")) {
          // try to enable connection from masterService
          if (remoteServer.enableLcmPort(masterLxmp.getHostName()) == true) {
            // good - try again to fetch output
            result = masterLxmp.LOC_GetOutputExtended(
                       outputName,
                       remoteServer.getIPAddress(),
                       lcmExtendedPortNumber,
                       true);
            // did we succeed this time?
            if (result != null && result[0] != null) {
              // yes
              content = result[0];
              errTxt = null;
            }
          }
        }
      }
    } catch (IOException ioe) {
      errTxt = "Get Output Remote - " + ioe.getMessage();
    }

    if (errTxt != null) {
      throw new JHLException(errTxt);
    }

    return content;
  }

  /**
   * Returns plan data.
   * @param planName plan name
   * @param lxmpConnection the LxmpConnection on which to connect
   * @return plan data as a char array; null if plan not existing
   * @exception JHLException on Lxmp errors
   */
  public static char[] getPlanData(String planName,
                                   LxmpConnection lxmpConnection)
  throws JHLException {
    char[] respData;
    try {
      String planFile = lxmpConnection.LDF_GetPlan(planName);
      if (planFile == null) {
        LxmpUtils.ConsMesg("plan " + planName + " not existing");
        return null;
      }
      String[] planCont = LxmpUtils.fileReadintoString(lxmpConnection, planFile);
      if (planCont == null) {
        return null;
      }
      respData = LxmpUtils.getCharArray(planCont);
    } catch (IOException e1) {
      throw new JHLException(e1.getMessage());
    }
    return respData;
  }

  /**
   * Returns plan data.
   * @return plan data as a char array
   */
  public char[] getPlanData() {
    return planData;
  }

  /**
   * Returns plan name.
   * @return plan name
   */
  public String getPlanName() {
    return planName;
  }

  /**
   * Get the status of a plan.
   * @param planName the plan name
   * @return the plan status
   * @exception JHLException on Lxmp errors
   */
  public static PlanStatus getPlanStatus(String planName, LxmpConnection lxmp)
  throws JHLException {
    PlanStatus retPlanStatus = null;
    try {
      String[] planStat = lxmp.LDF_PlanProgress(planName);
      if (planStat != null) {
        retPlanStatus = new PlanStatus(planStat);
      }
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return retPlanStatus;
  }

  /**
   * Get the status of current plan.
   * @return the plan status
   * @exception JHLException on Lxmp errors
   */
  public PlanStatus getPlanStatus() throws JHLException {
    PlanStatus retPlanStatus = null;
    try {
      String[] planStat = lxmp.LDF_PlanProgress(uniquePlanName);
      if (planStat != null) {
        retPlanStatus = new PlanStatus(planStat);
      }
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return retPlanStatus;
  }

  /**
   * Returns plan type.
   * @return plan type
   */
  public int getPlanType() {
    return planType;
  }

  /**
   * Returns plan type.
   * @return plan type as a String
   */
  public String getPlanTypeAsString() {
    String ptName = "???";
    // Unknown types, including DELETING, produce "Plan.???".
    switch (planType) {
      case NEW_CUSTOMIZED:
        ptName = "NEW_CUSTOMIZED";
        break;
      case EXISTING_CUSTOMIZED:
        ptName = "EXISTING_CUSTOMIZED";
        break;
      case PREDEFINED:
        ptName = "PREDEFINED";
        break;
    }
    ptName = "Plan." + ptName;
    return ptName;
  }

  /**
   * Returns the unique name of the plan (getPlanName composed with
   * sequence number.)
   * @return unique plan name
   */
  public String getUniquePlanName() {
    return uniquePlanName;
  }

  /**
   * Returns true if a plan exists.
   * @param lxmpConnection the LxmpConnection on which to operate.
   * @param planName the plan name.
   * @param machinesType the plan type ('Cust' vs. 'Pred').
   * @return true if plan exists, false otherwise
   * @exception JHLException on Lxmp errors
   */
  public static boolean isPlanExisting(LxmpConnection lxmpConnection,
                                       String planName,
                                       String machinesType)
  throws JHLException {
    boolean isExisting = false;
    if (machinesType == null) {
      return isExisting;
    }
    // The type prefix is matched case-insensitively: "cust..." maps to "1" and "pred..." to "2".
    // Null or any other type returns false without contacting the server.
    String inputType = machinesType.toLowerCase();
    String planType;
    if (inputType.startsWith("cust")) {
      planType = "1";
    } else if (inputType.startsWith("pred")) {
      planType = "2";
    } else {
      return isExisting;
    }
    try {
      isExisting = lxmpConnection.LDF_ExistingPlans(planType, planName);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return isExisting;
  }

  /**
   * Checks the execution limits of a plan.
   *
   * @param  planName name of the plan that is to be checked
   * @param  checkConnect says if an already active service may be confirmed
   * @return an array of two strings ("return code" and "error message"),
   *          or null if there is no limit. The return code "0" means
   *          that the user may confirm to proceed.
   */
  public String[] limitExecution(String planName, boolean checkConnect) {
    // The result is null when there is no limit. Otherwise it is {"0", text} when the user may
    // confirm, or {"1", text} when the operation must stop.
    String[] retval = new String[2];
    retval[0] = "1";               // Stop operation

    try {
      int rc = lxmp.LDF_LimitPlan(planName);    // Check for limits
      if (rc == 0) {
        return null;               // Exit if nothing to check
      }

      switch (rc) {
      case 1:
        retval[1] = "Another service is already active.";
        // An already active service can be confirmed only when checkConnect is set, while a
        // pending one can always be confirmed.
        if (checkConnect) {
          // if checkConnect, allow dialog to continue
          retval[1] += "\nAre you sure to add another task?";
          retval[0] = "0";             // Proceed
        }
        break;
      case 2:
        retval[1] = "Another service is already pending.\n" +
                    "Are you sure to add another task?";
        retval[0] = "0";             // Proceed
        break;
      default:
        retval[1] = "Unexpected error while checking service constraints.";
      }
    } catch (IOException ie) {
      retval[1] = "Plan.limitExecution: " + ie.getMessage();
    }
    return retval;
  }

  /**
   * Open a plan.
   * @exception JHLException if not existing or not able to open it.
   */
  public void openPlan() throws JHLException {
    try {
      // open plan
      // (sets uniquePlanName)
      String tempuniquePlanName = null;
      tempuniquePlanName = lxmp.LDF_OpenPlan(planName, new Integer(planType).toString());
      if (tempuniquePlanName == null) {
        throw new JHLException(lxmp.getErrorText());
      } else {
        uniquePlanName = tempuniquePlanName;
      }
    } catch (IOException e) {
      throw new JHLException("IOException in OpenPlan " + planName);
    }
    if (planName == null) {
      throw new JHLException(lxmp.getErrorText());
    }
    // if plan already existing, read plan into buffer
    try {
      // New and predefined plans start with no data buffer. Only an existing customized plan has
      // its content read from the server.
      switch (planType) {
      case NEW_CUSTOMIZED:
      case PREDEFINED:
        planData = null;
        break;
      case EXISTING_CUSTOMIZED:
        planData = LxmpUtils.getCharArray(LxmpUtils.fileReadintoString(lxmp, lxmp.LDF_GetPlan()));
        break;
      } // switch
    } catch (IOException ie) {
      throw new JHLException(ie.getMessage());
    }
  }

  /**
   * Converts a PlanName into a displayable name.
   */
  public static String parsePlanName(String pName) {
    String nName = pName;
    if (pName != null) {
      int aAt = pName.indexOf("@"); // position of @ in plan name
      if (aAt != -1) {
        nName = pName.substring(0, aAt);  // remove everything from the @ on
      }
    }
    return nName;
  }

  /**
   * Renames a customized plan. It unsets uniquePlanName.
   * @param  newPlanName the new plan name (without host name)
   * @param  lxmpConnection the lxmpConnection of the server of the plan
   * @return return code from lxmpConnection.LDF_RenamePlan
   * @exception JHLException in Lxmp errors
   */
  public boolean renameExistingPlan(String newPlanName, LxmpConnection lxmpConnection)
  throws JHLException {
    String oldPlanName;
    boolean ret = false;
    String errTxt = null;

    oldPlanName = getPlanName();
    // Keeps the "@..." suffix of the old name, so renaming "a@multi@p@h" to "b" yields
    // "b@multi@p@h". A name starting with "@" gets no suffix.
    int at = oldPlanName.indexOf("@");
    if (at > 0) {
      newPlanName += oldPlanName.substring(at);
    }

    try {
      ret = lxmpConnection.LDF_RenamePlan(oldPlanName, newPlanName);
      if (ret == false) {
        errTxt = "\nReason: " + lxmpConnection.getErrorText();
      } else {
        // After a rename the old unique name no longer applies, so the plan must be reopened
        // before use.
        uniquePlanName = null;
        planName = newPlanName;
      }
    } catch (IOException e1) {
      errTxt = e1.getMessage();
    }

    if (errTxt != null) {
      String dialogName = "customized";
      if (planType == PREDEFINED) {
        dialogName = "predefined";
      }
      throw new JHLException("Failed to rename " + dialogName + " scan." + errTxt);
    }

    return ret;
  }


  /**
   * Resets plan.
   * @param planName to be reset
   */
  public static boolean resetPlan(String planName, LxmpConnection lxmp)
  throws JHLException {
    return resetPlan(planName, lxmp, 0);
  }

  public static boolean resetPlan(String planName,
                                  LxmpConnection lxmp,
                                  int resetType)
  throws JHLException {
    try {
      return lxmp.LDF_ResetPlan(planName, resetType);
    } catch (IOException e1) {
      throw new JHLException(e1.getMessage());
    }
  }

  /**
   * Retrieve and save the output of plan.
   * @param lxmpSourceConnection - input - connection to source plan host (always local)
   * @param inputOutputName - input - name of output to save
   * @param absoluteFilePath - input - file to save to (on local machine)
   * @exception JHLException in case of errors.
   */
  public static boolean saveLocalOutput(LxmpConnection lxmpSourceConnection,
                                        String inputOutputName,
                                        String absoluteFilePath)
  throws JHLException {

    // initialize
    boolean success = false;
    try {
      // save output to local machine
      String rc = lxmpSourceConnection.LCM_SaveLocalOutput(
                    inputOutputName,
                    absoluteFilePath,
                    null);
      // The save counts as successful only if the reply has more than one non-blank character.
      if (rc != null && rc.trim().length() > 1) {
        success = true;
      }
    } catch (IOException e) {
      throw new JHLException("Save (local) output - " + e.getMessage());
    }

    return success;
  }

  /**
   * Updates the current plan data.
   * @return true if operation succeeded, false otherwise.
   * @exception JHLException in Lxmp errors
   */
  public boolean savePlan() throws JHLException {
    boolean retval = false;
    try {
      // Predefined plans are read-only. The JHLException is not caught by the IOException handler
      // and reaches the caller unchanged.
      if (planType == PREDEFINED) {
        throw new JHLException(new String("Save not allowed for pre-defined plans"));
      }
      retval = lxmp.LDF_PutPlan(planData);
    } catch (IOException ie) {
      throw new JHLException("IOE" + ie.getMessage());
    }
    return retval;
  }

  /**
   * -- Retrieve and save the output of plan.
   *
   * @param futuristicsConnection connection to the remote server
   * @param remoteFileName output name on the server
   * @param localFileName file on the local system
   * @return true if the operation has succeeded, false otherwise;
   *         the error code and error text are set consequently.
   * @exception JHLException on Lxmp communication errors
   */
  public static boolean saveRemoteOutput(LxmpConnection futuristicsConnection,
                                         String remoteFileName,
                                         String localFileName)
  throws JHLException {

    // initialize
    boolean success = false;
    LxmpConnection localPostConn = null;
    String exString = null;

    try {
      // instantiate a local connection
      localPostConn = new LxmpConnection();
      localPostConn.openLxmpConnection();

      // get port used when fetching remote files
      String[] ports = futuristicsConnection.LOC_GetPortNumbers();
      int commPort = Integer.parseInt(ports[2]);

      // now fetch the file.
      String transInfo = commPort + ":" + futuristicsConnection.getIPAddress();
      String rc = localPostConn.LCM_SaveLocalOutput(
                    remoteFileName,
                    localFileName,
                    transInfo);
      if (rc != null && rc.trim().length() > 1) {
        success = true;
      }
    } catch (IOException e) {
      exString = "Save (remote) output - " + e.getMessage();
    }

    // everything done, close local LXMP session
    if (localPostConn != null) {
      localPostConn.closeLxmpConnection();
      localPostConn = null;
    }

    if (exString != null) {
      throw new JHLException(exString);
    }

    return success;
  }

  /**
   * Set the LxmpConnection engine for this plan.
   * @param l a valid reference to a LxmpConnection
   */
  public void setLxmpConnection(LxmpConnection l) {
    lxmp = l;
  }

  /**
   * Sets output name.
   * @param outputName output name
   */
  public void setOutputName(String outputName) {
    // A null or blank name is ignored and the previous output name is kept. Otherwise the trimmed
    // name is stored.
    if (outputName != null) {
      outputName = outputName.trim();
      if (outputName.length() > 0) {
        this.outputName = outputName;
      }
    }
  }

  /**
   * Sets plan data.
   * @param content an array of chars
   */
  public void setPlanData(char[] content) {
    planData = content;
  }

  /**
   * Set the plan type (one of the valid constants).
   * @param type plan type
   */
  public void setPlanType(int type) {
    planType = type;
  }

  /**
   * Sets the unique plan name and infers the plan name from the unique
   * plan name.  This method also does *not* call LDF_OpenPlan.
   * @param uname the unique plan name
   */
  public void setUniquePlanName(String uname) {
    // Strips the last "-" suffix to recover the plan name, e.g. "scan@p@h-007" gives "scan@p@h".
    // If there is no dash, or the dash is the first character, planName is left unchanged.
    int last = uname.lastIndexOf("-");
    if (last > 0) {
      planName = uname.substring(0, last);
    }
    uniquePlanName = uname;
  }

  /**
   * Returns a string representation for the object.
   * @return the plan name and unique plan name
   */
  public String toString() {
    return "plan=" + planName + " unique plan=" + uniquePlanName;
  }

  public boolean validateOutPost(OutPost outpost, String parentId) {
    // sanity check
    if (outpost == null || lxmp == null) {
      return true;
    }

    // validate current connection
    if (outpost.isServerUpAndConnected(false, true)) {
      return true;
    }

    String action = null;
    // determine why the connection failed
    int connectStatus = lxmp.getConnectStatus();
    if (connectStatus == 1) {
      action = " timed out";
    } else if (connectStatus == 2) {
      action = " is not responding";
    } else if (connectStatus == 3) {
      action = " has become invalid";
    }

    String msg = "Connection to " + outpost.getRemoteHost() + action +
                 ".\n";
    msg  += "while deleting scan " + getPlanName() + ".\n";

    msg += "Do you want to continue processing?";
    int choice = MessageDialog.okMessage(parentId, msg);

    // Only the first dialog choice (0) means continue. Every other choice stops the deletion.
    if (choice == 0) {
      // user chose to continue
      return true;
    }

    return false;

  }


}
