/*
 * Parses an XML file, validated against its DTD, into a tree of XMLNode objects as soon as the
 * parser is constructed. Each start tag pushes a new node onto a stack, its filtered text is
 * appended to whichever node is on top, and each end tag pops that node and attaches it to its
 * parent. The outermost element is never popped, so it stays at index 0 and getRoot returns it.
 * Parse warnings and errors are written through LxmpUtils.ConsMesg and do not stop the parse.
 */
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class OPD_SimpleParser
	extends DefaultHandler
	implements ContentHandler
{
	String sFileName;
	/**
	 * Holds the chain of open elements from the root down to the current one.
	 */
	Vector stack = new Vector(5);
	XMLNode xnode;

	public OPD_SimpleParser(String filename)
		throws Exception
	{
		sFileName = filename;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(true);
		// the DTD is still read for validation, but external general and parameter entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		SAXParser parser = factory.newSAXParser();
		// Parsing finishes inside the constructor, so the tree from getRoot is complete once
		// construction returns.
		parser.parse(filename,this);
	}

	/**
	 * The third argument is a length, so characters from start to start+end are scanned. Only
	 * letters, digits, '.', '/', '_' and space are kept. For example, "a\tb.c\n" becomes "ab.c". A
	 * chunk with nothing left to keep is dropped.
	 */
	public void characters(char[] ch,int start,int end)
		throws SAXException
	{
		char[] bArr = new char[ch.length];
		boolean bData = false;
		int ix = 0;
		for (int i = start; i < (start + end); i++)
		{
			// ch could contain control characters
			if (Character.isLetterOrDigit(ch[i]))
			{
				bArr[ix++] = ch[i];
				bData = true;
			} else
			{
				switch (ch[i])
				{
					case '.' :
					case '/' :
					case '_' :
					case ' ' :
					{
						bArr[ix++] = ch[i];
						bData = true;
						break;
					}
					default :
				}
			}
		}
		if (bData)
		{
			if (bArr.length > 0)
			{
				String data = new String(bArr,0,ix);
				xnode = (XMLNode)getTop();
				if (xnode != null)
				{
					// The parser may pass one element's text in several calls, and text after a
					// child closes goes to the parent, so setData appends rather than replaces.
					xnode.setData(data);
				}
			}
		}
	}

	public void endDocument()
		throws SAXException
	{
	}

	public void endElement(
		String namespaceURI,
		String localName,
		String tagName)
		throws SAXException
	{
		// With only the root left on the stack, nothing is popped, which keeps the root available
		// after the document ends.
		if (stack.size() > 1)
		{
			XMLNode node = (XMLNode)pop();
			((XMLNode)getTop()).addChild(node.getName(),node);
		}
	}

	/**
	 * This only logs, so validation errors do not stop the parse or the constructor.
	 */
	public void error(SAXParseException e)
		throws SAXException
	{
		LxmpUtils.ConsMesg(
			"File "
				+ sFileName
				+ ", line "
				+ e.getLineNumber()
				+ " gives error: "
				+ e.getMessage());
	}

	public void fatalError(SAXParseException e)
		throws SAXException
	{
		LxmpUtils.ConsMesg(
			"File "
				+ sFileName
				+ ", line "
				+ e.getLineNumber()
				+ " gives fatalError: "
				+ e.getMessage());
	}

	/**
	 * Returns null if no element was ever started.
	 */
	public XMLNode getRoot()
	{
		if (stack.size()<=0) return null;
		return (XMLNode)stack.elementAt(0);
	}

	/**
	 * Returns null on an empty stack instead of throwing.
	 */
	private Object getTop()
	{
		try
		{
			int ix = stack.size() -1;
			if (ix<0) return null;
			else return stack.elementAt(ix);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void ignorableWhitespace(char[] ch,int start,int end)
		throws SAXException
	{}

	public void notationDecl(String name,String publicId,String systemId)
	{}

	private Object pop()
	{
		try
		{
			int ix = stack.size() -1;
			if (ix<0) return null;
			else
			{
				Object obj = stack.elementAt(ix);
				stack.removeElementAt(ix);
				return obj;
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void processingInstruction(String target,String data)
		throws SAXException
	{
	}

	private void push(Object obj)
	{
		stack.addElement(obj);
	}

	/**
	 * Any entity that is actually requested, such as the DTD, is opened straight from its system
	 * identifier.
	 */
	public InputSource resolveEntity(String publicId,String systemId)
		throws SAXException
	{
		return new InputSource(systemId);
	}

	public void setDocumentLocator(Locator locator)
	{
	}

	public void startDocument()
		throws SAXException
	{
	}

	/**
	 * tagName is the qualified name. The attributes are copied into a new AttributesImpl because a
	 * SAX parser may reuse the Attributes object after this call returns.
	 */
	public void startElement(
		String namespaceURI,
		String localName,
		String tagName,
		Attributes atts)
		throws SAXException
	{
		xnode = new XMLNode();
		xnode.setName(tagName);
		push(xnode);
		xnode.setAttributes(new AttributesImpl(atts));
	}

	public void unparsedEntityDecl(
		String name,
		String publicId,
		String systemId,
		String notationName)
	{}

	public void warning(SAXParseException e)
		throws SAXException
	{
		LxmpUtils.ConsMesg(
			"File "
				+ sFileName
				+ ", line "
				+ e.getLineNumber()
				+ " gives warning: "
				+ e.getMessage());
	}
	/**
	 * One element of the parsed tree, holding its name, attributes, accumulated text and its
	 * children in document order.
	 */
	class XMLNode
	{
		AttributesImpl attributes;
		Vector children = new Vector(5);

		String data;
		String name;

		public XMLNode()
		{
			super();
		}

		/**
		 * childName is not stored; getChild matches on each child's own name instead.
		 */
		public void addChild(String childName,XMLNode anode)
		{
			children.addElement(anode);
		}

		public String getAttribute(int ix)
		{
			return attributes.getValue(ix);
		}

		public String getAttribute(String qName)
		{
			return attributes.getValue(qName);
		}

		public int getAttributeCount() 
		{
			return attributes.getLength();
		}

		public String getAttributeName(int ix)
		{
			return attributes.getLocalName(ix);
		}

		/**
		 * Returns the first child whose name equals childName, or null if none does.
		 */
		public XMLNode getChild(String childName)
		{
			XMLNode child = null;
			for (int i = 0; i < children.size(); i++)
			{
				XMLNode myChild = (XMLNode)children.elementAt(i);
				if (myChild.getName().equals(childName))
					return myChild;
			}
			return null;
		}

		public XMLNode getChildAt(int ix)
		{
			if (children.size()>0) return (XMLNode)children.elementAt(ix);
			else return null;
		}

		public int getChildCount()
		{
			return children.size();
		}

		public Vector getChildren()
		{
			return children;
		}

		/**
		 * Trimming happens here and not in setData, so spaces between appended chunks are kept
		 * inside the text.
		 */
		public String getData()
		{
			if (data == null) return null;
			return data.trim();
		}

		public String getName()
		{
			return name;
		}

		public void setAttributes(AttributesImpl impl)
		{
			attributes = impl;
		}

		public void setData(String value)
		{
			if (data == null)
				data = value;
			else
				data = data + value;
		}

		public void setName(String value)
		{
			name = value;
		}

		public String toString()
		{
			return getName();
		}
	}
}
