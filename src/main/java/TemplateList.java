import java.io.IOException;

/**
 * Each call asks the connection for the name of a result file, then reads its lines; every call
 * overwrites the shared static fields.
 */
public class TemplateList {

	/*****************************************************************/
	/* Private variables and Constants */
	/*******************************************************************************/
	private static String[] commonList;

	private static String pFile_Name;

	/*****************************************************************/
	/* getProfileTypes() */
	/**/

	/**
	   * Inquiry to the list of profile types.
	   *
	   * @param myConnection
	   * @return String []
	   * @throws JHLException
	   */
	public static String[] getProfileTypes(LxmpConnection myConnection) throws JHLException {
		commonList = null;

		try {
			pFile_Name = myConnection.LCM_GetExistingTypes();
			// A null file name means the request failed; the connection's error text becomes the
			// exception message.
			if (pFile_Name == null) {
				// FATAL ERROR
				throw new JHLException(myConnection.getErrorText());
			}
			// An IOException while reading is rethrown as JHLException without the original cause.
			commonList = LxmpUtils.fileLineintoString(myConnection, pFile_Name);
		} catch (IOException e) {
			// FATAL ERROR
			throw new JHLException("IOException in getting existing profile types");
		}
		return (commonList);
	}

	/*****************************************************************/
	/* getTemplates() */
	/**/

	/**
	  * Inquiry to the list of templates.
	  *
	  * @param myConnection
	  * @return String []
	  * @throws JHLException
	  */
	public static String[] getTemplates(LxmpConnection myConnection) throws JHLException {
		try {
			// Unlike the other two methods, commonList is not reset to null first.
			pFile_Name = myConnection.LCM_ExistingTemplates();
			if (pFile_Name == null) {
				// FATAL ERROR
				throw new JHLException(myConnection.getErrorText());
			}
			commonList = LxmpUtils.fileLineintoString(myConnection, pFile_Name);
		} catch (IOException e) {
			// FATAL ERROR
			throw new JHLException("IOException in getting existing templates");
		}
		return (commonList);
	}

	/*****************************************************************/
	/* getTemplatesByType() */
	/**/

	/**
	    * Inquiry to the list of templates by Type.
	    *
	    * @param profileType
	    * @param myConnection
	    * @return String []
	    * @throws JHLException
	    */
	public static String[] getTemplatesByType(String profileType, LxmpConnection myConnection) throws JHLException {
		commonList = null;
		try {
			pFile_Name = myConnection.LCM_GetTemplatesByType(profileType);
			if (pFile_Name == null) {
				// FATAL ERROR
				throw new JHLException(myConnection.getErrorText());
			}

			commonList = LxmpUtils.fileLineintoString(myConnection, pFile_Name);

		} catch (IOException e) {
			// FATAL ERROR
			throw new JHLException("IOException in getting existing profile types");
		}
		return (commonList);
	}
}
