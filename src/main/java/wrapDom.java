import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the scan-result document of one output from the server by HTTP GET
 * (host and port of the LXMP connection) and wraps it into a ScanData for
 * the PresentationPanel.
 *
 * The document (UTF-8):
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;scan&gt;
 *   &lt;connection name="web01" value="Host=web01;Port=22" interface="ssh" template="unix" type="Linux"&gt;
 *     &lt;question nr="101" version="1.0" short="Disk usage" long="Disk usage per file system"
 *               presentation="MATRIX DUMP" columns="Filesystem;Used" graphs="BAR(0,1)"
 *               start="2024-05-01 10:00:00" end="2024-05-01 10:00:02" warning="1"&gt;
 *       &lt;row&gt;&lt;col&gt;/&lt;/col&gt;&lt;col&gt;42&lt;/col&gt;&lt;/row&gt;
 *       &lt;row&gt;&lt;col&gt;/home&lt;/col&gt;&lt;col&gt;17&lt;/col&gt;&lt;/row&gt;
 *       &lt;log&gt;df ran in 0.1 s&lt;/log&gt;
 *     &lt;/question&gt;
 *     &lt;event type="w" nr="101" program="df" code="web01" host="web01" date="2024-05-01"
 *            time="10:00:02" osuser="root" user="admin" reference="r1"&gt;Disk / above 40 %&lt;/event&gt;
 *   &lt;/connection&gt;
 * &lt;/scan&gt;
 * </pre>
 * <ul>
 * <li>scan: any number of connection elements.</li>
 * <li>connection: any number of question and event elements. name is the
 *   connection (tree node); value is shown as "Connection Parameters"
 *   (name=value pairs split on ; and "); interface, template, type optional.</li>
 * <li>question: nr, short (tree node text), presentation (space separated:
 *   MATRIX, DUMP or RAW) and columns (names separated by ;) are needed;
 *   version, long (empty: short), graphs (BAR(label,value);PIE(label,value);
 *   PLOT(x,y);LINE(c,..), 0-based column indexes),
 *   actions (per column, ; separated, e.g. StripRegistryKey), start, end
 *   optional; warning="1" marks the question node with the warning icon.
 *   One row element per result line, one col element per column in the
 *   order of columns: missing cols are empty, extra ones are dropped.
 *   log (optional) is the text of the "Log Information" tab.</li>
 * <li>event: type c (Critical), w (Warning), i (Information), others Unknown;
 *   nr is the question number the event belongs to (na: none); the element
 *   text is the event description. All attributes optional.</li>
 * </ul>
 * Absent attributes count as empty.
 */
public class wrapDom
{
	private ScanData scanData;

	/**
	 * @param sProtocol	protocol, always "http"
	 * @param sBase		URL base of the server (the connection gives the same host and port)
	 * @param sPath		path of the result document, starting with /
	 * @param lxmp		connection to the server that holds the document
	 */
	public wrapDom(String sProtocol, String sBase, String sPath, LxmpConnection lxmp)
	{
		// The URL is built from the connection's address and port plus sPath.
		String inputURL = LxmpUtils.makeURLstring(lxmp.getIPAddress(), lxmp.getPort(), sPath);
		try
		{
			//external entities are not resolved
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// parse(String) takes inputURL as a URI and fetches the document itself.
			Document document = builder.parse(inputURL);

			Vector connections = new Vector();
			// getElementsByTagName searches all descendants in document order, not only the root's
			// direct children.
			NodeList conNodes = document.getDocumentElement().getElementsByTagName("connection");
			for (int i=0;i<conNodes.getLength();i++)
				connections.addElement(makeConnection((Element)conNodes.item(i)));
			scanData = new ScanData(connections);
		}
		catch (Exception e)
		{
			// Any failure, from fetching and parsing to a wrong element cast, is logged with the
			// full URL and rethrown unchecked naming only sPath, so no instance is left without
			// scanData.
			LxPortal.writeLog(this,"wrapDom "+inputURL+": "+e,LxmpConnection.TRACE_ERR);
			throw new RuntimeException("Output "+sPath+" could not be read: "+e.getMessage());
		}
	}

	public ScanData getScanData()
	{
		return scanData;
	}

	private ConnectionData makeConnection(Element con)
	{
		Vector questions = new Vector();
		Vector events = new Vector();

		// This is a descendant search, so events nested inside a question are collected below as
		// well.
		NodeList nodes = con.getElementsByTagName("question");
		for (int i=0;i<nodes.getLength();i++)
			questions.addElement(makeQuestion((Element)nodes.item(i)));

		nodes = con.getElementsByTagName("event");
		for (int i=0;i<nodes.getLength();i++)
		{
			Element ev = (Element)nodes.item(i);
			// DOM getAttribute gives "" for an absent attribute, so none of these arguments is
			// null.
			events.addElement(new Events(ev.getAttribute("program"),ev.getAttribute("code"),
				ev.getAttribute("type"),ev.getAttribute("host"),ev.getAttribute("date"),
				ev.getAttribute("time"),ev.getAttribute("osuser"),ev.getAttribute("user"),
				ev.getAttribute("nr"),ev.getTextContent(),ev.getAttribute("reference")));
		}

		return new ConnectionData(con.getAttribute("name"),con.getAttribute("interface"),
			con.getAttribute("value"),con.getAttribute("template"),con.getAttribute("type"),
			questions,events,true);
	}

	private Question makeQuestion(Element q)
	{
		String columns = q.getAttribute("columns");
		int nCols = columns.split(";").length;
		// split drops trailing empty strings: "Filesystem;Used" gives 2, "" gives 1 and ";;" gives
		// 0. The guard keeps at least one column.
		if (nCols < 1) nCols = 1;

		NodeList rows = q.getElementsByTagName("row");
		String[][] data = new String[rows.getLength()][nCols];
		for (int i=0;i<data.length;i++)
		{
			NodeList cols = ((Element)rows.item(i)).getElementsByTagName("col");
			// Columns are taken by position. With columns "A;B", a row of three col elements keeps
			// the first two, and a row of one col gets "" as its second.
			for (int j=0;j<nCols;j++)
				data[i][j] = j < cols.getLength() ? cols.item(j).getTextContent() : "";
		}

		Answer answer = new Answer(null,columns,null,null,null,null,
			q.getAttribute("start"),q.getAttribute("end"));
		// With no row elements this stores a 0 by nCols matrix.
		answer.storeMatrix(data,data.length,nCols);
		// Only the exact text "1" sets the icon; "true" or " 1" do not.
		if (q.getAttribute("warning").equals("1"))
			answer.setEventIcon();

		String log = null;
		// Only the first log element below the question is used.
		NodeList logs = q.getElementsByTagName("log");
		if (logs.getLength() > 0)
			log = logs.item(0).getTextContent();

		//empty: the detail description is the short one, and no graphs
		String detail = q.getAttribute("long");
		if (detail.length() == 0) detail = null;
		String graphs = q.getAttribute("graphs");
		if (graphs.length() == 0) graphs = null;

		Question question = new Question("",q.getAttribute("version"),q.getAttribute("short"),detail,
			columns,null,null,answer,q.getAttribute("nr"),Question.NORMAL,
			q.getAttribute("presentation"),graphs,log);
		// An absent actions attribute reaches setAction as "", not null.
		question.setAction(q.getAttribute("actions"));
		return question;
	}
}
