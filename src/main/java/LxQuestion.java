/*
 * Fetches one question definition through an LxmpConnection and flattens its XML into a fixed
 * 19-slot String array. The constructor records the connection's host and port and then calls
 * getQuestion(). That method caches its result in quesInfo, so later calls return the same array
 * without fetching again. getQuestion(group, question) gets a file name from the connection,
 * parses the document at the matching URL with DOM, and copies root attributes and child texts
 * into the q_ fields. It also joins repeated type, template, column and graph values into
 * semicolon-terminated strings.
 */
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LxQuestion
{
	private Document document;
	private Node root;
	private LxmpConnection lxmp;
	private int mode;
	private String groupName;
	private String questionName;
	String hostName;
	int portNumber;

	String[] quesInfo;

	/**
	 * Mode values for the constructor. NEW_QUESTION makes it throw a JHLException; any other value
	 * loads the question at once.
	 */
	public static int EXISTING_QUESTION = 1;
	public static int NEW_QUESTION = 0;

	//FIELDS FROM QUESTION
	String q_nr = null;
	String q_version = null;
	String q_prog_type = null, q_tree_info = null, q_presentation = null, val = null; //root
	String q_s_desc = null, q_l_desc = null;
	String q_prog_name = null, q_prog_arg = null, q_quest_arg = null, q_out_name = null;
	String q_err_name = null, q_exit_code = null;
	String q_template = null,  q_type = null;
	String q_col_name = null, q_col_desc = null, q_col_format = null;
	String q_graphs = null;
	String col_No;

  private char[] charData = null;
  char[] data = null;
  String docString = null; //xml doc
  String dtdString = null; //xml dtd
  String queString = null; //xml question doc

  Element dataElement;
  Element childElement;
  Element childElement2;
  Element childElement3;

	/**
	 * getQuestion(String, String) creates six of these buffers anew on each call, so a joined
	 * string never holds text from an earlier parse.
	 */
	StringBuffer templatesSB;
	StringBuffer typesSB;
	StringBuffer column_namesSB;
	StringBuffer column_descriptionSB;
	StringBuffer column_formatSB;
	StringBuffer column_LengthSB;
	StringBuffer coulmn_mandatorySB;
	StringBuffer graph_infoSB;

	/**
	 * A constructed object has quesInfo filled, because every failure along the way is thrown out
	 * of the constructor.
	 */
	public LxQuestion(LxmpConnection lxmp, String groupName, String questionName, int mode) throws JHLException
	{
		this.lxmp = lxmp;
		this.groupName = groupName;
		this.questionName = questionName;
		this.mode = mode;
		hostName = lxmp.getIPAddress();
		portNumber = lxmp.getPort();

		try
		{
			if (mode == NEW_QUESTION)
				throw new JHLException("No support for admin functions");

			else
			quesInfo = getQuestion();
		}
		catch (JHLException e)
		{
			throw e;
		}

	}

	/**
	 * The result order is 0 q_nr, 1 short desc, 2 prog name, 3 version, 4 out name, 5 err name, 6
	 * exit code, 7 prog arg, 8 quest arg, 9 tree info, 10 presentation, 11 graphs, 12 templates,
	 * 13 types, 14 column names, 15 column descs, 16 column formats, 17 long desc, 18 prog type.
	 * The text fields are not reset between calls, so an element missing from the document leaves
	 * its slot at null or at an earlier value.
	 */
	public String[] getQuestion(String inGroupName, String inQuestionName) throws JHLException
	{
		int errorNo = 0;
		String errorString = "";

		String[] questionAttributes = new String[19];
		String fileName = "";

		templatesSB = new StringBuffer("");
		typesSB = new StringBuffer("");
		column_namesSB = new StringBuffer("");
		column_descriptionSB = new StringBuffer("");
		column_formatSB = new StringBuffer("");
		graph_infoSB = new StringBuffer("");

		try
		{

			//call the LCM_GetQuestion interface of LxmpConnection
			fileName = lxmp.LCM_GetQuestion(inGroupName, inQuestionName);
			// A null file name means the request failed, and the connection's own error text
			// becomes the exception message.
			if (fileName == null)
			{
				errorNo = 0;
				throw new JHLException(lxmp.getErrorText());
			}

			//external entities are not resolved
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// setFeature throws ParserConfigurationException when the parser lacks a feature, and
			// the catch below wraps that exception.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			// The URL string is built from the host and port captured in the constructor plus the
			// returned file name. A malformed result makes new URL throw MalformedURLException,
			// which is an IOException and is wrapped below.
			String inputURL = LxmpUtils.makeURLstring(hostName, portNumber, fileName);


   	//generate a DOM tree from the given input URL
   	Document document = builder.parse(new URL(inputURL).toString());

   	//CREATES A DOM NODE that is the root node of the document tree
   	root = document.getDocumentElement();

   	//GET FIELDS FROM ROOT
	Element rootElement = document.getDocumentElement();
	// getAttribute returns an empty string, not null, for a missing attribute.
	q_nr = rootElement.getAttribute("q_nr");
	q_version = rootElement.getAttribute("q_version");
	q_prog_type = rootElement.getAttribute("q_prog_type");
	q_tree_info = rootElement.getAttribute("q_tree_info");
	q_presentation = rootElement.getAttribute("q_presentation");

	// Only direct children of the root are scanned here. For an element with content, its first
	// child's value (normally its text) is read. For an empty element, the element's own value,
	// null, is read. Whitespace text nodes are named #text, match nothing and are skipped.
	NodeList rootElemChildren = rootElement.getChildNodes();
	for (int i=0;i<rootElemChildren.getLength();i++)
	{
		Node rootElemChild = rootElemChildren.item(i);
		String nodeName = rootElemChild.getNodeName();
		if (rootElemChild.hasChildNodes())
		{
			rootElemChild = rootElemChild.getFirstChild();
		}

		if (nodeName.equalsIgnoreCase("q_s_desc"))
		{
			val = rootElemChild.getNodeValue();
			q_s_desc = val;
		}
		if (nodeName.equalsIgnoreCase("q_l_desc"))
		{
			val = rootElemChild.getNodeValue();
			q_l_desc = val;
		}
		if (nodeName.equalsIgnoreCase("q_prog_name"))
		{
			val = rootElemChild.getNodeValue();
			q_prog_name = val;
		}
		if (nodeName.equalsIgnoreCase("q_prog_arg"))
		{
			val = rootElemChild.getNodeValue();
			q_prog_arg = val;
		}
		if (nodeName.equalsIgnoreCase("q_quest_arg"))
		{
			val = rootElemChild.getNodeValue();
			q_quest_arg = val;
		}
		if (nodeName.equalsIgnoreCase("q_out_name"))
		{
			val = rootElemChild.getNodeValue();
			// An empty q_out_name element yields null, which is skipped, so the field keeps any
			// earlier value.
			if (val != null)
			q_out_name = val;
		}
		if (nodeName.equalsIgnoreCase("q_err_name"))
		{
			val = rootElemChild.getNodeValue();
			q_err_name = val;
		}
		if (nodeName.equalsIgnoreCase("q_exit_code"))
		{
			val = rootElemChild.getNodeValue();
			q_exit_code = val;
		}
	}


	//GET TYPES
	NodeList qTypes = rootElement.getElementsByTagName("q_types");
	for (int j=0;j<qTypes.getLength();j++)
	{
		Element qTypeNodes = (Element) qTypes.item(j);

		NodeList qTypeAttr = qTypeNodes.getChildNodes();
		for (int k=0;k<qTypeAttr.getLength();k++)
		{
			Node q_Type = qTypeAttr.item(k);
			if (q_Type.hasChildNodes())
			{
				Node q_typeChild = q_Type.getFirstChild();
				String typeval = q_typeChild.getNodeValue();
				typesSB.append(typeval);
				typesSB.append(";");
			}
		}
	}

	q_type = typesSB.toString();

	//GET TEMPLATES
	NodeList qTemplates = rootElement.getElementsByTagName("q_templates");
	for (int j=0;j<qTemplates.getLength();j++)
	{
		Element qTemplateNodes = (Element) qTemplates.item(j);
		NodeList qTemplateAttr = qTemplateNodes.getChildNodes();

		for (int k=0;k<qTemplateAttr.getLength();k++)
		{
			Node q_TemplateNode = qTemplateAttr.item(k);
			if (q_TemplateNode.hasChildNodes())
			{
				Node q_TemplateNodeChild = q_TemplateNode.getFirstChild();
				q_template = templatesSB.toString();
				String templateVal = q_TemplateNodeChild.getNodeValue();
				templatesSB.append(templateVal);
				templatesSB.append(";");
			}
		}
	}

	q_template = templatesSB.toString();

	//GET COLUMNS
	NodeList qColumns = rootElement.getElementsByTagName("q_column");
	for (int j=0;j<qColumns.getLength();j++)
	{
		Element columnNode = (Element) qColumns.item(j);
		NodeList val1 = columnNode.getElementsByTagName("q_col_name");
		for (int k=0;k<val1.getLength();k++)
		{
			Node column_name = val1.item(k);
			if (column_name.hasChildNodes())
			{
				Node q_colNameChild = column_name.getFirstChild();
				String column_nameval = q_colNameChild.getNodeValue();
				column_namesSB.append(column_nameval);
				column_namesSB.append(";");
			}
		}

		NodeList val2 = columnNode.getElementsByTagName("q_col_format");
		for (int k=0;k<val2.getLength();k++)
		{
			Node column_format = val2.item(k);
			if (column_format.hasChildNodes())
			{
				Node q_colFormatChild = column_format.getFirstChild();
				String column_formatval = q_colFormatChild.getNodeValue();
				column_formatSB.append(column_formatval);
				column_formatSB.append(";");
			}
		}

		NodeList val3 = columnNode.getElementsByTagName("q_col_desc");
		for (int k=0;k<val3.getLength();k++)
		{
			Node column_description = val3.item(k);
			if (column_description.hasChildNodes())
			{
				Node q_colDescriptionChild = column_description.getFirstChild();
				String column_descriptionval = q_colDescriptionChild.getNodeValue();
				column_descriptionSB.append(column_descriptionval);
				column_descriptionSB.append(";");
			}
		}
	}

	q_col_name = column_namesSB.toString();
	q_col_format = column_formatSB.toString();
	q_col_desc = column_descriptionSB.toString();

			//GRAPH INFO
		 NodeList graphs = rootElement.getElementsByTagName("q_graphs");
		 for (int j=0;j<graphs.getLength();j++)
		 {
			 Element graphInfo = (Element) graphs.item(j);
			 NodeList q_bar = graphInfo.getElementsByTagName("q_bar");
			 for (int k=0;k<q_bar.getLength();k++)
			 {
					Node qBar = q_bar.item(k);
					if (qBar.hasChildNodes())
					{
						Node q_barChild = qBar.getFirstChild();
						String barval = q_barChild.getNodeValue();
				 		graph_infoSB.append("BAR(" + barval + ")" + ";");
					}
			}

						 NodeList q_line = graphInfo.getElementsByTagName("q_line");
						 for (int l=0;l<q_line.getLength();l++)
						 {
								Node qLine = q_line.item(l);
								if (qLine.hasChildNodes())
								{
									Node q_lineChild = qLine.getFirstChild();
									String lineval = q_lineChild.getNodeValue();
									graph_infoSB.append("LINE(" +lineval+")" + ";");
								}
						}
							 NodeList q_pie = graphInfo.getElementsByTagName("q_pie");
							 for (int l=0;l<q_pie.getLength();l++)
							 {
									Node qPie = q_pie.item(l);
									if (qPie.hasChildNodes())
									{
										Node q_pieChild = qPie.getFirstChild();
										String pieval = q_pieChild.getNodeValue();
										graph_infoSB.append("PIE(" +pieval+")" + ";");
									}
							}

								 NodeList q_plot = graphInfo.getElementsByTagName("q_plot");
								 for (int l=0;l<q_plot.getLength();l++)
								 {
										Node qPlot = q_plot.item(l);
										if (qPlot.hasChildNodes())
										{
											Node q_plotChild = qPlot.getFirstChild();
											String plotval = q_plotChild.getNodeValue();
											graph_infoSB.append("PLOT(" +plotval+")" + ";");
										}
								}
			 } //end for

	 q_graphs = graph_infoSB.toString();

	 questionAttributes[0] = q_nr;
	 questionAttributes[1] = q_s_desc;
	 questionAttributes[2] = q_prog_name;
	 questionAttributes[3] = q_version;
	 questionAttributes[4] = q_out_name;
	 questionAttributes[5] = q_err_name;
	 questionAttributes[6] = q_exit_code;
	 questionAttributes[7] = q_prog_arg;
	 questionAttributes[8] = q_quest_arg;
	 questionAttributes[9] = q_tree_info;
	 questionAttributes[10] = q_presentation;
	 questionAttributes[11] = q_graphs;
	 questionAttributes[12] = q_template;
	 questionAttributes[13] = q_type;
	 questionAttributes[14] = q_col_name;
	 questionAttributes[15] = q_col_desc;
	 questionAttributes[16] = q_col_format;
	 questionAttributes[17] = q_l_desc;
	 questionAttributes[18] = q_prog_type;

		} //end try
		catch (ParserConfigurationException pce)
		{
			errorNo = 0;
			throw new JHLException("{GetQuestion} " + pce.getMessage());
		}
		catch (SAXException se)
		{
			errorNo = 0;
			throw new JHLException("{GetQuestion} " + se.getMessage());
		}
		catch (IOException ie)
		{
			errorNo = 0;
			throw new JHLException("{GetQuestion} " + ie.getMessage());
		}

		return questionAttributes;
	}


	/**
	 * The fetch runs only while quesInfo is null. A failed fetch throws and leaves it null, so the
	 * next call tries again.
	 */
	public String[] getQuestion() throws JHLException
	{
		if (quesInfo == null)
		{
			try
			{
				quesInfo = getQuestion(groupName, questionName);
			}
			catch (JHLException e)
			{
				throw e;
			}
		}
		return quesInfo;
	}


} //end-class
