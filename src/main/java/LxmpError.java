import java.util.StringTokenizer;

/**
 * Se trova il campo ExtraInfo ma vi trova una stringa vuota, imposta quel
 * campo a NULL.
 *
 * Pu` contenere come dettaglio un altro LxmpError.
 */

public class LxmpError
{
	public static final int ERRDTLSCOUNT = 5;

	public static final int ERR_CODE = 0;
	public static final int ERR_COMP = 1;
	public static final int ERR_TYPE = 2;
	public static final int ERR_TEXT = 3;
	public static final int ERR_DTLS = 4;

	public String Code;
	public String Comp;
	public String Type;
	public String Text;
	public String ExtraInfo;

	// Altro LxmpError (annidato). Puo` essere NULL (NB: ne contiene
	// UNO SOLO! Quindi NON e' una collezione!)

	public LxmpError Details;

	/**
	 * Comp is fixed here, and Code and Type become "?".
	 */
	public LxmpError(String theText)
	{
		Text = theText;
		Comp = "EPIC";

		checkFields();
	}

	/**
	 * The array needs at least ERRDTLSCOUNT entries, read through the ERR_ index constants.
	 * Details always starts null.
	 */
	public LxmpError(String[] theErrorDetails)
	{
		Code = theErrorDetails[ERR_CODE];
		Comp = theErrorDetails[ERR_COMP];
		Type = theErrorDetails[ERR_TYPE];
		Text = theErrorDetails[ERR_TEXT];
		Details = null;
		ExtraInfo = theErrorDetails[ERR_DTLS];
		checkFields();
	}

	/**
	 * Replaces missing fields with placeholders so that only ExtraInfo can stay null. A
	 * whitespace-only ExtraInfo also becomes null.
	 */
	private void checkFields()
	{
		if (Code == null)
		{
			Code = "?";
		}
		if (Comp == null)
		{
			Comp = "?";
		}
		if (Type == null)
		{
			Type = "?";
		}
		if (Text == null)
		{
			Text = "<empty>";
		}
		if (ExtraInfo!=null)
		{
			if (ExtraInfo.trim().length()<=0)
			{
				ExtraInfo = null;
			}
		}
	}

	public void finalize()
	{
		if (Details != null)
		{
			Details = null;
		}
	}

	// **************************************************************************

	/**
	 * Ricostruisce un LxmpError da una stringa con i campi separati
	 * da ";" (codice, compagnia, tipo, testo, extra info). I campi
	 * mancanti restano a NULL.
	 */

	public static LxmpError stringToObject(String theErrorString)
	{
		String[] theParameters = new String[LxmpError.ERRDTLSCOUNT];

		// Limit -1 keeps trailing empty fields. Empty or absent fields become null and then
		// placeholders in the constructor; fields past the fifth are ignored. "E1;;T" gives Code
		// E1, Comp "?", Type T, Text "<empty>", ExtraInfo null.
		String[] st = theErrorString.split(";", -1);
		for (int scanner = 0; scanner < LxmpError.ERRDTLSCOUNT; scanner++)
		{
			if (scanner < st.length && st[scanner].length() > 0)
			{
				theParameters[scanner] = st[scanner];
			}
			else
			{
				theParameters[scanner] = null;
			}
		}

		return(new LxmpError(theParameters));
	}

	// **************************************************************************

	public String toString()
	{
		// Fields are joined with "; " and followed by the nested Details, so the result does not
		// parse back to the same fields through stringToObject.
		return(((Code) + "; " + (Comp) + "; " + (Type) + "; " + (Text) + "; " + (ExtraInfo) + "; " + "d = " + (Details)));
	}
}
