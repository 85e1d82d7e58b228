/*
 * Holds one question's descriptive text, column layout, answer and run details, splitting
 * semicolon-separated strings into arrays. The shorter constructor normalizes the detail text and
 * parses the graph info. The longer constructor delegates to it before it stores the template and
 * program fields. Column names and actions are split on demand by getColumns, while graph info is
 * split once at construction into name/argument pairs.
 */
import java.util.StringTokenizer;

public class Question {
	private String[][] graphinfo = null;
	
	/**
	 * Separator shared by the column lists and the graph info string.
	 */
	private static final String delimeter = ";";
	
	private String sequenceNumber;
	private String version;
	private String short_description;
	private String detail_description;
	private String column_names;
	private String column_description;
	private String column_format;
	private Answer result;
	private String question_number;
	private String presentation;
	private String logInfo;
	private String template;
	private String type;
	private String programName;
	private String programArgument;
	private String questionArgument;
	private String outName;
	private String errorName;
	private String exitCode;
	private String programType;

	private int treeinfo;

	public static final int HIDDEN = 2;
	public static final int NORMAL = 1;
	public static final int DEFAULT = 0;

	/**
	 * Strips one trailing separator and writes the result back into column_names, so later calls
	 * and getColumnNames see the shortened value; for example, "CPU;Mem;" becomes "CPU;Mem". It
	 * requires column_names to be non-null.
	 */
	public String GetColumnName() {
		if (column_names.endsWith(delimeter)) {
			column_names = column_names.substring(0, column_names.length() - 1);
		}
		return column_names;
	}

	public String GetDetailDescription() {
		return detail_description;
	}

	public String[][] GetGraphInfo() {
		return graphinfo;
	}

	public String GetPresentationType() {
		return presentation;
	}

	public String GetQuestionNumber() {
		return question_number;
	}

	public String GetShortDescription() {
		return short_description;
	}

	public String GetVersion() {
		return version;
	}

	/**
	 * Turns "bar(x);pie(y)" into {{"bar","x"},{"pie","y"}}: the text before the first '(' is the
	 * name, and everything after it except the last character is the argument. Each token must
	 * contain '('.
	 */
	private void SetGraphInfo(String gr_inf) {
		if (gr_inf == null)
			return;
		
		StringTokenizer tok = new StringTokenizer(gr_inf, delimeter);
		int len = tok.countTokens();
		String[] s_array = new String[len];
		// Rows are sized from countTokens before the loop, so index i stays within bounds as each
		// token is consumed.
		graphinfo = new String[len][2];
		int i = 0;
		while (tok.hasMoreTokens()) {
			s_array[i] = tok.nextToken();
			int j = s_array[i].indexOf("(");
			graphinfo[i][0] = s_array[i].substring(0, j);
			graphinfo[i][1] = s_array[i].substring(j + 1, s_array[i].length() - 1);
			i++;
		}
	}

	public Question() {
	}

	public Question(String sequenceNumber, String version, String short_description, String detail_description,
			String column_names, String column_description, String column_format, Answer result, String question_number,
			int treeinfo, String presentation, String graphinfo, String template, String type,
			String programName, String programArgument, String questionArgument, String outName, String errorName,
			String exitCode, String programType, String logInfo) {
		// Delegating first makes the detail-text cleanup and graph parsing run before the extra
		// program fields are assigned.
		this(sequenceNumber, version, short_description, detail_description, column_names, column_description,
				column_format, result, question_number, treeinfo, presentation, graphinfo, logInfo);
		this.template = template;
		this.type = type;
		this.programName = programName;
		this.programArgument = programArgument;
		this.questionArgument = questionArgument;
		this.outName = outName;
		this.errorName = errorName;
		this.exitCode = exitCode;
		this.programType = programType;

	}

	public Question(String sequenceNumber, String version, String short_description, String detail_description,
			String column_names, String column_description, String column_format, Answer result, String question_number,
			int treeinfo, String presentation, String graphinfo, String logInfo) {
		super();
		this.sequenceNumber = sequenceNumber;
		this.version = version;
		this.short_description = short_description;
		this.detail_description = detail_description;
		// Without a detail description, the short description is used in its place.
		if (this.detail_description == null)
			this.detail_description = short_description;
		if (this.detail_description != null) {
			char quote = '"';
			// Every double quote becomes a space, and the result is trimmed; for example, "\"Disk
			// use\"" becomes "Disk use".
			this.detail_description = this.detail_description.replace(quote, ' ').trim();
		}
		this.column_names = column_names;
		this.column_description = column_description;
		this.column_format = column_format;
		this.result = result;
		this.question_number = question_number;
		this.treeinfo = treeinfo;
		this.presentation = presentation;
		this.logInfo = logInfo;
		this.graphinfo = null;
		// A null graph string leaves graphinfo null, so GetGraphInfo can return null.
		this.SetGraphInfo(graphinfo);
	}

	public Answer getAnswer() {
		return result;
	}

	/**
	 * col_action is only set through setAction; until then this returns null.
	 */
	public String[] getColumnActions() {
		return getColumns(col_action);
	}

	public String[] getColumnNames() {
		return getColumns(column_names);
	}

	/**
	 * StringTokenizer skips empty fields, so "a;;b" yields {"a","b"} and an empty string yields a
	 * zero-length array; null input gives null.
	 */
	private String[] getColumns(String colString) {
		if (colString == null)
			return null;

		StringTokenizer tok = new StringTokenizer(colString, delimeter);
		String[] ret = new String[tok.countTokens()];
		int count = 0;
		while (tok.hasMoreTokens()) {
			ret[count] = tok.nextToken();
			count++;
		}
		return ret;
	}

	public String getLogInfo() {
		return logInfo;
	}

	private String col_action;

	public void setAction(String act) {
		col_action = act;
	}

	public String toString() {
		// The leading "" forces string concatenation; fields are joined with no separator, and
		// null fields appear as "null".
		return "" + version + short_description + detail_description + column_names + column_description
				+ column_format + result + question_number + presentation;
	}

}
