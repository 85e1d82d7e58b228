import java.io.IOException;

/**
 *
 * Executes job steps through an LxmpConnection.
 */

public class Executer {

   private String profileName;
   private String outputName;
   private LxmpConnection lxmp;
   private LxmpError lxmpErr;
   private boolean isPossiblyKilled = false;

   Executer(String profileName, LxmpConnection lxmp)throws JHLException {

      this.profileName = profileName;
      this.lxmp        = lxmp;

      String error_text = null;
      int error_code    = 0;

      try {
         // A null name is a failure with no text. The text comes later from getErrorDetails.
         if ((outputName = lxmp.LCM_CreateUniqueOutput()) == null) {
            error_code = 1;
         }
      } catch (IOException e) {
         error_text = "IOException in CreateUniqueoutput";
         error_code = 1;
      }
      if (error_code == 0) {
         try {
            if (!lxmp.LCM_OpenOutput(outputName)) {
               error_code = 1;
            } else
            if (!lxmp.LCM_CreateConnection(profileName)) {
               lxmpErr    = lxmp.getErrorInfo();
               if (lxmpErr != null) {
                  // For code 253 from LCM, report the nested Details error instead.
                  if (lxmpErr.Code.equals("253") && lxmpErr.Comp.equals("LCM")) {
                     lxmpErr  = lxmpErr.Details;
                  }
               }
               error_code = 1;
            }
         } catch (IOException e) {
            error_text = e.getMessage();
            error_code = 1;
         }
      }
      if (error_code != 0) {
         // Fall back to the connection's own error text.
         if (error_text == null) error_text = getErrorDetails();
         if (outputName != null) {
            try {
               LxmpUtils.DebgMesg("++ Executer: output container " + outputName + " deleted");
               closeOutput();
               deleteOutput();
            } catch (Exception e) {
               LxmpUtils.DebgMesg("++ Executer: exception while removing output container " + outputName);
            }
            // Cleanup errors are only logged, and the original error is still thrown.
            outputName = null;
         }
         throw new JHLException(error_text);
      }
   }

  /**
   * Execute a job step in the LxmpConnection object.
   *
   * @param iTime  first step argument
   * @param sLang  second step argument
   * @param sType  type
   * @param sJob   job
   * @param sName  name of job
   * @return true if success
   * @throws JHLException  if exception
   */

   public boolean ExecuteStep(int iTime, String sLang, String sType, String sJob, String sName)throws JHLException {
      int error_code    = 0;
      // Clear the previous error so getErrorDetails reads the connection's text.
      lxmpErr           = null;
      try {
         return lxmp.LCM_ExecuteStep(iTime, sLang, sType, sJob, profileName, sName);
      } catch (IOException e) {
         throw new JHLException("Execute step - " + e.getMessage());
      }
   }

  /**
   * Close the output container
   * @return true if success
   * @throws JHLException  if exception
   */

   public boolean closeOutput() throws JHLException{
      boolean ok        = true;
      // With no container, there is nothing to close, so report success.
      if (outputName == null) return ok;
      try {
         ok = lxmp.LCM_CloseOutput(outputName);
      } catch (IOException e) {
         throw new JHLException("Close output - " + e.getMessage());
      }
      return ok;
   }

  /**
   * Delete the output container
   * @return true if success
   * @throws JHLException  if exception
   */

   public boolean deleteOutput() throws JHLException {
      String text       = null;
      boolean ok        = false;
      if (outputName == null) return true;
      try {
         ok = lxmp.LCM_DeleteOutput(outputName);
      } catch (IOException ex) {
         text = ex.getMessage();
      } catch (Exception e) { text = "Exception";
      }
      // Fields are cleared even when the deletion fails. A second call returns true, and methods
      // that use lxmp cannot follow this one.
      outputName = null;
      lxmp       = null;
      lxmpErr    = null;
      if (text != null) {
         throw new JHLException("Delete Output - " + text);
      } else {
         return ok;
      }
   }

  /**
   * Get error details of current session
   * @return error details
   */

   public String getErrorDetails() {
      String text = null;
      if (lxmpErr != null) {
         text = lxmpErr.Text;
      } else
      if (lxmp != null) {
         text = lxmp.getErrorText();
      }
      return text;
   }

  /**
   *  Get the text of the output container
   * @return text
   * @throws JHLException
   */
   public String getOutput() throws JHLException {
      String[] s = null;
      String text = null;

      if (outputName == null) {
         LxmpUtils.DebgMesg( "++ Executer.getOutput: no output defined");
         return text;
      }
      try {
         s          = lxmp.LCM_GetOutputExtended(outputName);
         // The text is in element 1 of the extended result. It stays null when absent.
         if (s != null && s[1] != null) {
            text    = s[1];
         }
      } catch (IOException e) {
         throw new JHLException("Get output - " + e.getMessage());
      }
      return text;
   }

  /**
   *  Get member variable : outputName
   * @return outputName
   */
   public String getOutputName() {
      return outputName;
   }

  /**
   *  This method is used for kill the job.
   * @return true if success
   */

   public boolean killExecution() {
      // This flag lets stopExecution ignore an IOException after a kill.
      isPossiblyKilled = true;
      return lxmp.LCM_KillStep();
   }

  /**
   *  This method is used for delete profile
   * @throws JHLException
   */
   public void stopExecution() throws JHLException {
      try {
         lxmp.LCM_DeleteConnection(profileName);
      } catch (IOException e) {
         // After a kill, IOExceptions are swallowed. Otherwise they become JHLException.
         if ( !isPossiblyKilled )
            throw new JHLException("Stop execution - " + e.getMessage());
      }
   }

}
