import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Builds popup menus from an XML file: each "rightpop" child of the root becomes one JPopupMenu,
 * and each "Action" child becomes a definition that menu items can reference by "Key". Children
 * are handled in document order, so an Action must come before any rightpop whose items use its
 * Key.
 */
public class PopupFiller {
    private Vector vDefs = new Vector();
    private ComponentList cl;
    private ActionListener menuitemlistener;
    private Vector popups;

    /**
     * Fetches the component list before parsing, because menus with an "ext" attribute read from
     * it while the file is parsed.
     */
    public PopupFiller(String fn, ActionListener il, LxActionListener s) {
        this.menuitemlistener = il;
        this.popups = new Vector();
        this.cl = s.getComponentList(null);
        this.fillParameters(fn);
    }

    /**
     * Fills the menu with one item per folder of the kind selected by "what", each carrying its
     * Folder. Several kinds share command 9000. A value not listed in the switch leaves the list
     * null, which disables the menu.
     */
    private void addCompListItems(int what, JMenu menu) {
        Folder[] flists = null;
        int cmd = 0;
        switch (what) {
            case 0: {
                flists = this.cl.getWebApplications();
                cmd = 9002;
                break;
            }
            case 5: {
                flists = this.cl.getServiceFolders();
                cmd = 9005;
                break;
            }
            case 6: {
                flists = this.cl.getConnectionServices();
                cmd = 9000;
                break;
            }
            case 1: {
                flists = this.cl.getDemoChannels();
                cmd = 9000;
                break;
            }
            case 2: {
                flists = this.cl.getFreeChannels();
                cmd = 9000;
                break;
            }
            case 3: {
                flists = this.cl.getSubscribedChannels();
                cmd = 9000;
            }
        }
        // A menu disabled here has no items, so the caller never attaches it.
        if (flists == null || flists.length <= 0) {
            menu.setEnabled(false);
            return;
        }
        for (int ix = 0; ix < flists.length; ++ix) {
            LxMenuItem m = new LxMenuItem(flists[ix].lxFolderName, flists[ix]);
            LxPortal.setMainFont(m);
            m.setActionCommand(Integer.toString(cmd));
            m.addActionListener(this.menuitemlistener);
            menu.add(m);
        }
    }

	/**
	 * fill the popup parameters from the names
	 */
	private void fillParameters(Node n, JPopupMenu p0, JMenu m0) {
		if (!n.hasChildNodes()) {
			return;
		}
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n1 = nl.item(i);
			short nType = n1.getNodeType();
			String s = n1.getNodeName();
			// The name test runs before the element-type test. A "menu" element must carry a
			// "name" attribute.
			if (s.equalsIgnoreCase("menu")) {
				s = n1.getAttributes().getNamedItem("name").getNodeValue();
				/* 
				 * create a corresponding JMenu, added to the
				 * parent only if it gets any items
				 */
				JMenu m1 = new JMenu(s);
				LxPortal.setMainFont(m1);
				// retrieve the Shortcut attribute from Menu items
				Node NodeShortcut = n1.getAttributes().getNamedItem("Shortcut");
				if (NodeShortcut != null) {
					// The mnemonic is the first character of the Shortcut value.
					m1.setMnemonic((int) NodeShortcut.getNodeValue().charAt(0));
				}
				Node nExcludeUser =
					n1.getAttributes().getNamedItem("ExcludeUser");
				if (nExcludeUser != null) {
					if (nExcludeUser.getNodeValue().equals(LxPortal.PROFILE)) {
						// disable the menu for the excluded user
						m1.setEnabled(false);
					}
				}
				// retrieve the ext attribute from menu items
				Node NodeMenuExt = n1.getAttributes().getNamedItem("ext");
				if (NodeMenuExt != null) { // we have items to add
					int lext = Integer.parseInt(NodeMenuExt.getNodeValue());
					this.addCompListItems(lext, m1);
				}
				this.fillParameters(n1, p0, m1);
				// Menus left with no items are dropped. Menus disabled for ExcludeUser are still
				// attached if they have items.
				if (m1.getItemCount() > 0) {
					if (m0 != null) {
						m0.add(m1);
					} else {
						p0.add(m1);
					}
				}
			} else if (nType == 1) { // Element
				if (s.equalsIgnoreCase("menuitem")) {
					// retrieve the type attribute from Menu items
					Node nType_Menuitems = n1.getAttributes().getNamedItem("type");
					// Type "s", in any case, makes a separator and nothing else.
					if (nType_Menuitems != null
					&& nType_Menuitems.getNodeValue().equalsIgnoreCase("s")) {
						if (m0 != null) {
							m0.addSeparator();
						} else {
							p0.addSeparator();
						}
					} else {
						// retrieve the ext attribute from Menu items
						Node NodeExt = n1.getAttributes().getNamedItem("ext");
						if (NodeExt != null) {
							// skip items with ext "4" when the document setting is off
							String anExt = NodeExt.getNodeValue();
							if (anExt != null
							&& anExt.equals("4")) {
								if (!LxPortal.getDocumentSetting()) {
									// item shall not be added
									continue;
								}
							}
						}

						String menuittemKey = null;
						String menuitem = null;
						String menuittemAction = null;
						String menuittemShort = null;
						String menuittemApplet = null;
						// retrieve the Key attribute from Menu items
						Node NodeMenu = n1.getAttributes().getNamedItem("Key");
						// Values from the Key definition come first. Inline name, Shortcut and
						// action attributes then override them. The applet comes only from the
						// definition.
						if (NodeMenu != null) { // we have a key name
							menuittemKey = NodeMenu.getNodeValue();
							// retrieve MenuItem parameters defined by the key
							String[] lmiData = this.getDefinition(menuittemKey);
							if (lmiData != null) {
								menuittemAction = lmiData[1];
								menuittemShort = lmiData[2];
								menuitem = lmiData[3];
								menuittemApplet = lmiData[4];
							}
						}
						// retrieve the MenuItem name attribute from Menu items
						NodeMenu = n1.getAttributes().getNamedItem("name");
						if (NodeMenu != null) { // we have a menu name
							menuitem = NodeMenu.getNodeValue().trim();
						}
						// retrieve the Shortcut attribute from Menu items
						NodeMenu = n1.getAttributes().getNamedItem("Shortcut");
						if (NodeMenu != null) { // we have a shortcut name
							menuittemShort = NodeMenu.getNodeValue().trim();
						}
						// retrieve the action attribute from Menu items
						NodeMenu = n1.getAttributes().getNamedItem("action");
						if (NodeMenu != null) { // we have an action name
							menuittemAction = NodeMenu.getNodeValue().trim();
						}

						// Items without a non-empty name and action are left out.
						if (menuitem != null &&
						menuitem.length() > 0 &&
						menuittemAction != null &&
						menuittemAction.length()>0) {
							LxMenuItem mi = new LxMenuItem(menuitem, null);
							if(menuittemApplet != null){
								ToolObj.addMenuItem(menuittemApplet, mi);
							}
							LxPortal.setMainFont(mi);
							// Only the first item with action "33" is kept in lmiConfig.
							if (menuittemAction.equals("33") &&
							LxPortal.lmiConfig == null) {
								LxPortal.lmiConfig = mi;
							}
							// register the action to perform
							if (menuittemShort != null &&
							menuittemShort.length() > 0) {
								mi.setMnemonic((int) menuittemShort.charAt(0));
							}
							mi.setActionCommand(menuittemAction);
							mi.addActionListener(menuitemlistener);
							if (m0 != null) {
								m0.add(mi);
							} else { // we have no menu
								p0.add(mi);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * getter method which allows access to vector containing
	 * the JPopupMenus found in the config file
	 */
	public Vector getAllJPopupMenus() {
			// Returns the live vector, not a copy.
			return popups;
	}
	
	
	/**
	 * fill the popup parameters from the file
	 */
	private void fillParameters(String fn) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		try {
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(fn);
			Node node = document.getDocumentElement();
			NodeList nl = node.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n0 = nl.item(i);
				String s = n0.getNodeName();				
				if (s.equalsIgnoreCase("rightpop")) {
					// The popup title is the value of the first attribute in the map, whatever its
					// name.
					s = n0.getAttributes().item(0).getNodeValue();
					// create a popup item for each RightPop tag
					JPopupMenu jpmesrc = new JPopupMenu(s);
					this.fillParameters(n0, jpmesrc, null);
					popups.addElement(jpmesrc);
				} else if (s.equalsIgnoreCase("Action")) {
					// create a definition item for each action tag
					this.storeDefinition(n0);					
				}
			}
		} catch (SAXParseException spe) {
			Exception e = spe;
			// Reports the embedded exception when there is one, rather than its wrapper.
			if (spe.getException() != null) {
				e = spe.getException();	
			}
			e.printStackTrace();

			return;
		} catch (SAXException sxe) {
			Exception e = sxe;
			if (sxe.getException() != null) {
				e = sxe.getException();	
			}
			e.printStackTrace();
			return;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			return;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}

	}

        /**
         * retrieve MenuItem definition for given key
         * returns MenuItem key, action, shortcut, name and applet, indices
         * 0, 1, 2, 3 and 4 of the String[].
         */
	private String[] getDefinition(String aKey) {
		// Linear search. With duplicate keys, the first stored definition wins.
		for (int ix=0; ix<this.vDefs.size(); ix++) {
			String[] lmiData = (String[])this.vDefs.elementAt(ix);
			if (lmiData[0].equals(aKey)) {
				return lmiData;
			}
		}
		return null;	// object not found
	}
	/**
         * create the definition array
         * and store it in this.vDefs Vector.
         */
	private void storeDefinition(Node n) {
		String menuittemKey;
		// retrieve the Key attribute from Menu items
		Node NodeMenu = n.getAttributes().getNamedItem("Key");
		// Actions with a missing or blank Key are dropped. Attributes that are absent leave null
		// slots in the array.
		if (NodeMenu == null) { // we have no key name
			// refuse to add this item
			return;
		}
		menuittemKey = NodeMenu.getNodeValue().trim();
		if (menuittemKey.length() <= 0) { // we have no key name
			// refuse to add this item
			return;
		}
		String[] lmiData = new String[5];
		lmiData[0] = menuittemKey;
		// retrieve the MenuItem action attribute from Menu items
		NodeMenu = n.getAttributes().getNamedItem("action");
		if (NodeMenu != null) { // we have an action name
			String menuittemAction = NodeMenu.getNodeValue().trim();
			lmiData[1] = menuittemAction;
		}
		// retrieve the Shortcut attribute from Menu items
		NodeMenu = n.getAttributes().getNamedItem("Shortcut");
		if (NodeMenu != null) { // we have a shortcut name
			String menuittemShort = NodeMenu.getNodeValue().trim();
			lmiData[2] = menuittemShort;
		}
		// retrieve the MenuItem name attribute from Menu items
		NodeMenu = n.getAttributes().getNamedItem("name");
		if (NodeMenu != null) { // we have a menu name
			String menuitem = NodeMenu.getNodeValue().trim();
			lmiData[3] = menuitem;
		}
		// retrieve the Applet attribute from Menu items
		NodeMenu = n.getAttributes().getNamedItem("applet");
		if (NodeMenu != null) { // we have an applet name
			String menuittemApplet = NodeMenu.getNodeValue().trim();
			lmiData[4] = menuittemApplet;
		}
		this.vDefs.addElement(lmiData);
	}
}
