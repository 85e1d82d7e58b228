import java.io.IOException;

/**
 *  Manages users through an LXMP connection.
 */
public class UserManager {

  private LxmpConnection lxmp = null;
  private boolean loginRefused;

  /**
   * Creates a manager working on the given connection.
   */
  public UserManager(LxmpConnection conn) {
    this.loginRefused = false;
    this.lxmp = conn;
  }

  /**
   * Checks whether the given user can be created.
   *
   * @param userName
   *            String
   * @return if user can be created
   * @throws JHLException
   */
  public boolean canCreateUser(String userName) throws JHLException {
    boolean ret = false;
    try {
      // The connection answers "1" for permitted and "0" for not permitted. Any other answer is an
      // error, and a null answer also ends in the catch below.
      String out = lxmp.LOC_UserPermit(userName);
      if (out.equalsIgnoreCase("1"))
        ret = true;
      else if (!out.equalsIgnoreCase("0")) {
        // This exception is caught just below and rethrown as a new JHLException carrying only its
        // message.
        throw new JHLException("Error during command LOC_UserPermit [" + out + "]");
      }
    } catch (Exception e) {
      // Any exception, runtime ones included, becomes a JHLException with the same message. The
      // original type and cause are not kept.
      throw new JHLException(e.getMessage());
    }
    return ret;
  }

  /**
   * Changes the password of the given user.
   *
   * @param userName
   *            String
   * @param newPasswd
   *            String
   * @return boolean
   * @throws JHLException
   */
  public boolean changePassword(String userName, String newPasswd) throws JHLException {
    boolean ret = false;
    try {
      ret = lxmp.LOC_UserChange(userName, newPasswd);
    } catch (Exception e) {
      throw new JHLException(e.getMessage());
    }
    return ret;
  }

  /**
   * Changes the password of the given user, checking the old one.
   *
   * @param userName
   *            String
   * @param oldPasswd
   *            String
   * @param newPasswd
   *            String
   * @return boolean
   * @throws JHLException
   */
  public boolean changePassword(String userName, String oldPasswd, String newPasswd)
      throws JHLException {
    boolean ret = false;
    try {
      ret = lxmp.LOC_UserChange(userName, oldPasswd, newPasswd);
    } catch (Exception e) {
      throw new JHLException(e.getMessage());
    }
    return ret;
  }

  /**
   * Creates a new user.
   *
   * @param userName
   *            String
   * @param password
   *            String
   * @return boolean
   * @throws JHLException
   */
  public boolean createUser(String userName, String password) throws JHLException {
    boolean ret = false;
    try {
      // Only IOException is wrapped here; runtime exceptions reach the caller unchanged.
      ret = lxmp.LOC_CreateUser(userName, password);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return ret;
  }

  /**
   * Sets the permission of the given user.
   *
   * @param userName
   *            String
   * @param permission
   *            int
   * @return boolean
   * @throws JHLException
   */
  public boolean createUserPermission(String userName, int permission) throws JHLException {
    boolean ret = false;
    try {
      ret = lxmp.LOC_UserChange(userName, permission);
    } catch (Exception e) {
      throw new JHLException(e.getMessage());
    }
    return ret;
  }

  /**
   * Deletes the profile of the given user.
   *
   * @param userName
   *            String
   * @param password
   *            String
   * @return boolean
   * @throws JHLException
   */
  public boolean deleteProfile(String userName, String password) throws JHLException {
    boolean ret = false;
    try {
      ret = lxmp.LOC_Delete(userName, password);
    } catch (Exception e) {
      throw new JHLException(e.getMessage());
    }
    return ret;
  }

  /**
   * Returns the encrypted password.
   *
   * @return String
   * @throws JHLException
   */
  public String encryptedPassword() throws JHLException {
    String cryptedPwd = null;
    try {
      cryptedPwd = lxmp.LOC_getEncryptedPassword();
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return cryptedPwd;
  }

  /**
   * Returns the last error code, -1 if a login was refused.
   * @return  int
   */
  public int getErrorCode() {
    // Returns 0 when the connection reports no error.
    int intErrorCode = 0;
    // The refusal flag is read once: this call clears it, so the next call returns the
    // connection's error code instead of -1.
    if(loginRefused){
      loginRefused = false;
      intErrorCode = -1;
    }else{
      LxmpError errObj = lxmp.getErrorInfo();
      if(errObj != null){
        // Code must hold a decimal integer, otherwise parseInt throws NumberFormatException.
        intErrorCode = Integer.parseInt(errObj.Code);
        errObj = null;
      }
    }
    return intErrorCode;
  }

  /**
   * Returns a description of the last reported error.
   *
   * @return String
   */
  public String getErrorDetails() {
    LxmpError errObj = lxmp.getErrorInfo();
    // A Comp text of at most one character counts as no error. getErrorString uses the same
    // threshold.
    if(errObj == null || errObj.Comp.length()<=1)
      return("UserManager: no error reported");
    // Only codes 72 and 76 get fixed texts here. Code 74 and all others return the Comp text as
    // reported.
    if(errObj.Code.equals("72")){
      return(UserManager.getErrorMesg(72));
    }else if(errObj.Code.equals("76")){
      return(UserManager.getErrorMesg(76));
    }else {
      return errObj.Comp;
    }
  }

  /**
   * Maps a numeric code to a message. Unknown codes yield "Error code " followed by the number,
   * for example "Error code 99".
   */
  public static String getErrorMesg(int errCode) {
    String retString = null;
    switch (errCode) {
      case 72:
        retString = "Specified user doesn't exist.";
        break;
      case 74:
        retString = "Permission denied to change permission.";
        break;
      case 76:
        retString = "License missing, invalid or expired.";
        break;
      default:
        retString = "Error code "+new Integer(errCode).toString();
        break;
    }
    return retString;
  }

  /**
   * Returns the error string of the last reported error, or null if there
   * is none.
   *
   * @return String
   */
  public String getErrorString() {
    LxmpError errObj = lxmp.getErrorInfo();
    if(errObj == null || errObj.Comp.length()<=1)
      return null;
    else
      return errObj.Comp;
  }

  /**
   * Returns the list of users.
   *
   * @return String[]
   * @throws JHLException
   */
  public String[] getUsersList() throws JHLException {
    try {
      return lxmp.LOC_UserList(0);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
  }

  /**
   * Sets the local user id.
   *
   * @param userName
   *            String
   * @param password
   *            String
   * @return boolean
   * @throws JHLException
   */
  public boolean localUserId(String userName, String password) throws JHLException {
    boolean ret = false;
    try {
      ret = lxmp.LOC_LocalUserId(userName, password);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return ret;
  }

  /**
   * Logs the user in.
   *
   * @param userName
   *            String
   * @param password
   *            String
   * @param host
   *            String
   * @return String
   * @throws JHLException
   */
  public String login(String userName, String password, String host) throws JHLException {
    String user = null;
    try {
      user = lxmp.LOC_Login(userName, password, host);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return user;
  }

  /**
   * Logs the current user out.
   *
   * @return boolean
   * @throws JHLException
   */
  public boolean logout() throws JHLException {
    boolean ret = false;
    // With no connection or no current user id, this counts as already logged out and returns true
    // without a request.
    if (lxmp == null || LxPortal.USERID == null) {
      ret = true;
    }else {
      try {
        ret = lxmp.LOC_LogOut();
        // The user id is cleared whenever LOC_LogOut returns, whether it returned true or false.
        LxPortal.USERID = null;
      } catch (IOException e) {
        // After an IO failure the connection is closed and dropped. Later logout calls then return
        // true at once.
        lxmp.closeLxmpConnection();
        lxmp = null;
        throw new JHLException(e.getMessage());
      }
    }
    return ret;
  }

  /**
   * Logs the user in on a remote domain.
   *
   * @param userName
   *            String
   * @param password
   *            String
   * @param domain
   *            String
   * @return String
   * @throws JHLException
   */
  public String remoteLogin(String userName, String password, String domain) throws JHLException {
    String ret = null;
    String defaulted = null;
    // Reset first so that a refusal from an earlier attempt is not reported for this one.
    loginRefused = false;
    // A null domain becomes "0". Only such defaulted logins get the refusal handling below.
    if (domain == null) {
      domain = "0";
      defaulted = "YES";
    }
    try {
      ret = lxmp.LOC_remoteLogin(userName, password, domain);
    } catch (IOException e) {
      String msg = e.getMessage();
      // The fragments omit the first letter so that both "Socket"/"socket" and
      // "Connection"/"connection" match. On a defaulted domain these failures mean refused: the
      // method returns null and getErrorCode then gives -1.
      if (defaulted != null && (msg.indexOf("ocket read") >= 0 || msg.indexOf("onnection reset") >= 0)) {
        loginRefused = true;
        return null;
      }else{
        throw new JHLException(msg);
      }
    }
    // loginRefused is still false here, so getErrorCode reads the connection's error and does not
    // consume a refusal.
    if (ret == null && defaulted != null) {
      // with a defaulted domain a missing result counts as refused, unless error 76 was reported
      if(getErrorCode()!=76)
        loginRefused = true;
    }
    return ret;
  }
}
