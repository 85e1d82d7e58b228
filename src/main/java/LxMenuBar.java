/*
 * Builds a Swing menu bar from an XML description read with OPD_SimpleParser. generateMenubar
 * parses the file and makes one top-level MyMenu for each root child that has a first attribute.
 * It then hands each menu to the recursive LxBuildMenuBar, which turns nested Menu nodes into
 * submenus and MenuItem nodes into plain items, checkbox items or separators. Items get the desk
 * action listener that is in place at build time, so setDeskActionListener must come before
 * generateMenubar. Launch data for each plain item is kept as tagged strings in the static
 * hashtable, keyed by item text.
 */
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuListener;

public class LxMenuBar extends JMenuBar
{
	/**
	 * Attached to every plain and checkbox item while building; replacing it later does not reach
	 * items already added.
	 */
	private ActionListener  deskActionListener=null;

	/**
	 * Static map from an item's display name to a Vector of tagged strings, shared by all
	 * instances; two items with the same name leave only the later entry.
	 */
	public static Hashtable hashtable = new Hashtable();

	/**
	 * Added to each top-level menu; stays null with the no-argument constructor.
	 */
	private MenuListener ml;
	private static final String sHttp = "http://";
	private OPD_SimpleParser sp;
	private String strAction=null;

	public LxMenuBar()
	{

	}

	public LxMenuBar(MenuListener ml)
	{
		super();
		this.ml = ml;
		// Clearing the static table drops entries left by any previously built bar, so the table
		// describes only the bar built next.
		LxMenuBar.hashtable.clear();
	}

	/**
	 * Walks the children of xnParent and appends to menu. Each Menu child becomes a submenu filled
	 * by a recursive call. An exception is caught at the level where it happens, so it stops only
	 * that level's remaining items; items added so far stay.
	 */
	private void LxBuildMenuBar(OPD_SimpleParser.XMLNode xnParent, JMenu menu)
	{
		try
		{
			int i,t;
			JMenu m2 = null;
			OPD_SimpleParser.XMLNode xn, tn;
			String sb = null, tName, uname, s, s1, tType, tURL, tApplet, tMode, tData, sSingle;
			JMenuItem jmi;
			Vector vect;
			for (t = 0, i = xnParent.getChildCount(); t < i; t++)
			{
				xn = xnParent.getChildAt(t);
				if (xn != null)
				{
					tType = xn.getName();
					if (tType.equalsIgnoreCase("Menu"))
					{
						// A Menu node needs its first attribute as label; the optional second
						// attribute gives the mnemonic from its first character only.
						if (xn.getAttribute(0) != null)
						{
							sb = xn.getAttribute(0);
							m2 = new JMenu(sb);

							LxPortal.setMainFont(m2);

							if (xn.getAttribute(1) != null)
							{
								s = xn.getAttribute(1);
								m2.setMnemonic(
									new Integer(s.charAt(0)).intValue());
							}
							menu.add(m2);
							LxBuildMenuBar(xn, m2);
						}
					}
 					else if (tType.equalsIgnoreCase("MenuItem"))
					{
						// Every field is reset for each MenuItem so values never leak from the
						// previous sibling; an item without ItemType keeps "" and matches none of
						// the branches below, so nothing is added.
						tType = tName = s = uname =
							sb = tURL = tApplet = tMode = s1 = "";
						sSingle = null;
						tn = null;
						boolean sm=false;
						boolean bSingle = false;
						int t2, i2;
						vect = new Vector();
						if (xn.getAttribute(0) != null)
						{
							s = xn.getAttribute(0);
							sm = true;
						}

						// Collects the item's settings; vect gets prefixed entries (j# applet, w#
						// width, h# height, u# URL, p# page, d# dialog). Applet and dialog sizes
						// share the w#/h# tags.
						for (t2 = 0, i2 = xn.getChildCount(); t2 < i2; t2++)
						{
							tn = xn.getChildAt(t2);
							uname = tn.getName();
							if (uname.equalsIgnoreCase("ItemType"))
							{
								tType = tn.getData();
							}
							else if (uname.equalsIgnoreCase("ItemName"))
							{
								if (tn != null)
									tName = tn.getData();
							}
							else if (uname.equalsIgnoreCase("DefaultValue"))
							{
								// DefaultValue is read but not stored anywhere.
								if (tn != null)
									tn.getData();
							}
							else if (uname.equalsIgnoreCase("Action"))
							{
								if (tn != null)
									sb = tn.getData();
							}
							else if (uname.equalsIgnoreCase("AppletName"))
							{
								if (tn != null)
								{
									tApplet = tn.getData();
									vect.addElement("j#"+ tApplet);
								}
							}
							else if (uname.equalsIgnoreCase("AppletWidth"))
							{
								if (tn != null)
								{
									tData = tn.getData();
			 						vect.addElement("w#"+ tData);
								}
							}
							else if (uname.equalsIgnoreCase("AppletHeight"))
							{
								if (tn != null)
								{
									tData = tn.getData();
			 						vect.addElement("h#"+ tData);
								}
							}
							else if (uname.equalsIgnoreCase("URL"))
							{
								boolean isInternal = false;
								// Only a first attribute named Internal whose value is exactly
								// "true" marks the URL as internal.
								String atr = tn.getAttributeName(0);
								if(atr != null && atr.equals("Internal"))
								{
									String attVal = tn.getAttribute(0);
									if(attVal != null && attVal.equals("true"))
										isInternal = true;
								}
								if (tn.getData() != null)
								{
									tURL = tn.getData();
									if(tURL.startsWith(sHttp))
										tURL=tURL.substring(7);
									if(isInternal)
										tURL = LxPortal.makeURLstring(tURL);
									else if(tURL.indexOf("://") < 0)
										tURL = sHttp+tURL;

									vect.addElement("u#"+ tURL);
								}
							}
							else if (uname.equalsIgnoreCase("Page"))
							{
	 							tData = tn.getData();
	 							if(tData!=null)
	 								vect.addElement("p#"+ tData);
							}
							else if (uname.equalsIgnoreCase("DialogName"))
							{
								if (tn.getData() != null)
								{
									tMode = tn.getData();
									vect.addElement("d#"+ tMode);
								}
							}
							else if (uname.equalsIgnoreCase("DialogWidth"))
							{
								if (tn.getData() != null)
								{
									tData = tn.getData();
			 						vect.addElement("w#"+ tData);
								}
							}
							else if (uname.equalsIgnoreCase("DialogHeight"))
							{
									if (tn.getData() != null)
									{
										tData = tn.getData();
					 					vect.addElement("h#"+ tData);
									}
								}
							else if (uname.equalsIgnoreCase("Image"))
							{
								if (tn.getData() != null)
								{
									s1 = tn.getData();
								}
							}
							else if (uname.equalsIgnoreCase("SingleExec"))
							{
								if (tn.getData() != null)
								{
									sSingle = tn.getData();
									bSingle = true;
								}
							}

						}
						if (tType.equalsIgnoreCase("Normal"))
						{
							// Plain items need an Action longer than one character; others are
							// dropped silently.
							if (sb.length() > 1)
							{
								// An Open Link action with a blank URL would lead nowhere, so the
								// item is skipped.
								if (sb.equalsIgnoreCase("Open Link") &&
									(tURL == null || tURL.trim().length() <= 0))
								{
									continue;
								}

								String className = null;
								if(sb.equalsIgnoreCase("Load Applet"))
								{
									className = tApplet;
								}
								else if(sb.equalsIgnoreCase("Show Dialog"))
								{
									className = tMode;
								}

								// skip items whose applet or dialog class is not available
								if(className != null)
								{
									// For Load Applet and Show Dialog, the item is added only when
									// the named class loads; a name of length 0 or 1 or a failing
									// Class.forName skips it.
									if(className.length()<=1)
										continue;

									Class xClass = null;
									try{
										xClass = Class.forName(className);
									}catch(Exception e){
										continue;
									}

									if(xClass == null)
										continue;
								}

								jmi = new MyMenuItem(this, tName);

								if (sm == true)
								{
									String ms = s;
									// An empty mnemonic attribute makes charAt throw, which ends
									// the rest of this menu level through the outer catch.
									char mnemonic = ms.charAt(0);
									jmi.setMnemonic(
										new Integer(mnemonic).intValue());
								}
								menu.add(jmi);

								// With SingleExec "true" the item is registered with ToolObj under
								// its class name, or under the item name when no class applies
								// (for example Open Link).
								if (bSingle == true&&sSingle.equalsIgnoreCase("true"))
								{
									String pName = className;
									if(pName==null || pName.length() <=0)
									{
										pName = tName;
									}
									ToolObj.addMenuItem(pName, jmi);
								}

								jmi.addActionListener(deskActionListener);

								// The component name carries the Action string and the text
								// carries ItemName, so a listener can tell actions apart by
								// getName.
								jmi.setName(sb);
								jmi.setText(tName);

								// The icon path is resolved through makeURLstring; its URL is
								// recorded as i# only for applet and dialog items.
								if (s1.length() > 0)
								{
									tURL = LxPortal.makeURLstring(s1);
									LxPortal.statusShow("Retrieving icon " +
										s1 + "...");
									jmi.setIcon(new ImageIcon(new URL(tURL)));
									if(className!=null)
										vect.addElement("i#"+tURL);
								}
								LxMenuBar.hashtable.put(tName, vect);
							}
						}
						else if (tType.equalsIgnoreCase("Checkbox"))
						{
							JCheckBoxMenuItem mi;
							// Checkbox items start selected and are not entered in the hashtable
							// or ToolObj.
							mi = new JCheckBoxMenuItem(tName, true);
							LxPortal.setMainFont(mi);
							if (sm == true)
							{
								String ms = s;
								char mnemonic = ms.charAt(0);
								mi.setMnemonic(
									new Integer(mnemonic).intValue());
							}
							menu.add(mi);
							mi.addActionListener(deskActionListener);
							mi.setName(sb);
							mi.setText(tName);

							if (s1.length() > 0)
							{
								tURL = LxPortal.makeURLstring(s1);
								LxPortal.statusShow("Retrieving icon " +
									s1 + "...");
								mi.setIcon(new ImageIcon(new URL(tURL)));
							}
						}
						else if (tType.equalsIgnoreCase("Separator"))
						{
							JSeparator  js=new JSeparator();
							menu.add(js);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Status shows the part after the last slash: "menus/main.xml" shows "main.xml". A slash only
	 * at index 0 leaves the full string.
	 */
	public void generateMenubar(String file)
	{
		try
		{
			int t, i;

			int indx = file.lastIndexOf('/');
			String fn=file;
			if(indx>0)
				fn = file.substring(indx+1);

			LxPortal.statusShow("Reading "+fn+"...");

			sp = new OPD_SimpleParser(file);
			OPD_SimpleParser.XMLNode xn = sp.getRoot();
			// Without a root the user is told and the whole bar is hidden.
			if (xn == null)
			{
				MessageDialog.okMessage("Failure while preparing menu bar");
				this.setVisible(false);
				return;

			}
			for (t = 0, i = xn.getChildCount(); t < i; t++)
			{
				OPD_SimpleParser.XMLNode child = xn.getChildAt(t);
				// The first attribute of each top-level node is the menu label; nodes without it
				// are skipped.
				String version = child.getAttribute(0);
				if (version != null)
				{
					MyMenu menu = new MyMenu(this, version);
					// The mnemonic test checks that a second attribute name exists, then takes the
					// first character of its value.
					if(child.getAttributeName(1)!=null)
					{
						String s = child.getAttribute(1);
						menu.setMnemonic( new Integer(s.charAt(0)).intValue());
					}
					menu.addMenuListener(ml);
					this.add(menu);
					LxBuildMenuBar(child, menu);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failure hides the bar, although menus added before it remain in it.
			this.setVisible(false);
		}
	}

 	public String getAction()
 	{
		return strAction;
 	}


	public java.awt.event.ActionListener getDeskActionListener()
	{
		return deskActionListener;
	}
	public void setActionName(String s)
 	{
  		strAction=s;
	}

	public void setDeskActionListener(java.awt.event.ActionListener command)
	{
		deskActionListener=command;
	}

	/**
	 * Top-level menu that ignores press and release events whose modifiers equal exactly the
	 * right-button mask; a right click with a modifier key held, or any other event, goes to
	 * normal JMenu handling.
	 */
	static class MyMenu extends JMenu
	{
		private final LxMenuBar menuBar;
		public MyMenu(LxMenuBar Caller, String text)
		{
			super(text);
			menuBar = Caller;

			LxPortal.setMainFont(this);
		}
		protected void processMouseEvent(MouseEvent e)
		{
			// right-button presses and releases are ignored
			if ((e.getID() == MouseEvent.MOUSE_PRESSED ||
				 e.getID() == MouseEvent.MOUSE_RELEASED) &&
				e.getModifiers() == InputEvent.BUTTON3_MASK)
			{
			}
			else
			{
				super.processMouseEvent(e);
			}
		}
	}

	/**
	 * Menu item with the same right-button filtering as MyMenu, so only exact right-button presses
	 * and releases are ignored.
	 */
	static class MyMenuItem extends JMenuItem
	{
		private final LxMenuBar menuBar;
		public MyMenuItem(LxMenuBar Caller, String text)
		{
			super(text);
			menuBar = Caller;
			LxPortal.setMainFont(this);
		}
		protected void processMouseEvent(MouseEvent e)
		{
			// right-button presses and releases are ignored
			if ((e.getID() == MouseEvent.MOUSE_PRESSED ||
				 e.getID() == MouseEvent.MOUSE_RELEASED) &&
				e.getModifiers() == InputEvent.BUTTON3_MASK)
			{
			}
			else
			{
				super.processMouseEvent(e);
			}
		}
	}
}
