import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Owns the root folder of remote servers. It adds server nodes with undo and filters broadcast
 * server lists against the tree.
 */
public class RemoteServers {
	/** Action listener that is to service undo items when a new item is added. */
	private LxActionListener lxAct;
	private OutPost outPost;

	/** Root node for all remote servers */
	private Folder rootNode = new Folder();

	/**
	 * @param theRoot name of the root node.
	 * @param lxact action to add undo to operations.
	 */
	public RemoteServers(String theRoot, LxActionListener lxact) throws Exception {
		rootNode.setFolderOwner("admin");
		rootNode.setFolderType(12);
		rootNode.setLxFolderName(theRoot);
		rootNode.setSmallIcon("/html/network16.gif");
		rootNode.setIconClose("/html/network16.gif");
		rootNode.setBigIcon("/html/network32.gif");
		rootNode.setTargetType(2);
		rootNode.setShare(false);
		lxAct = lxact;
	}

	/**
	 * @param node node to be added.
	 */
	public void addOutPost(OutPost node) {
		this.outPost = node;

		node.newServerReference();
		node.setLxFolderName(node.getRemoteHost());
		node.setFolderOwner("admin");
		node.setDelete(true);
		node.setRename(false);
		node.setFolderType(13);
		node.setConnectedIcons();
		node.setTargetType(2);
		rootNode.addChild(node);
		lxAct.addUndoAction(0, node, "");
		// Default connections are built only for profiles other than "admin", and only when they
		// are allowed.
		if (LxPortal.isDefaultConnectionAllowed && !LxPortal.PROFILE.equals("admin")) {
			node.cl = null;
			LxmpConnection lxmwrk;
			try {
				if (node.isServerUpAndConnected(false, true)) {
					lxmwrk = node.getLxmpLoginRemote();
					if (lxmwrk != null) {
						ProfileList pl = new ProfileList(lxmwrk, 1);
						int plCount = pl.getProfiles(
								"@default@" + node.getRemoteHost(), null);
						lxAct.changeCurrentSelection(node);
						for (int i = 0; i < plCount; i++) {
							Profile p = pl.getProfileObj(i);
							if (p != null) {
								ConnectionFolder cf = lxAct.addNewConnection(p, node,
										"default", false, lxmwrk);
								if (cf != null) {
									lxAct.addUndoAction(0, cf, "");
									lxAct.changeCurrentSelection(cf);
								}
							}
						}
						// After the connections are added, every folder the enumeration yields is
						// marked as owned by "default".
						for ( Enumeration en = node.depthFirstEnumeration();
							en.hasMoreElements(); ) {
							Folder fld = (Folder)en.nextElement();
							fld.setFolderOwner("default");
						}
						// Returning here skips the failure message below.
						return;
					}
				}
				// Reached when the server is not up or no logon connection is returned.
				MessageDialog.okMessage("Add Remote Server",
						"Failed to add default connection.\nError: logon to remote server failed.");
			} catch (JHLException jhe) {
				node.setNotConnectedIcons();
				MessageDialog.okMessage("Add Remote Server",
						"Failed to add default connection.\nError: " + jhe.getMessage());
			}
		}
	}

	/**
	 * @return String[] entries of the form "IP address;server name", or null if none.
	 */

	private String[] getRemoteServers(TestTree pTree,
			LxmpConnection ll, Folder fldCur) {
		try {
			String statLine = LxPortal.statusGet();
			LxPortal.statusShow("Broadcasting remote servers...");
			final String[] rtn_vals =
				LxmpUtils.getRemoteServers("2", ll);
			LxPortal.statusShow(statLine);
			// Check received data against duplicate (servers already existing
			// at given target folder, published multiple times by distinct
			// server's or names already existing at given position in tree). 
			if ((rtn_vals != null) && (rtn_vals.length > 0)) {
				String sIPName, sNamWrk;
				boolean bDupl;
				Vector v = new Vector();
				Enumeration en;
				for (int i = 0; i < rtn_vals.length; i++) {
					bDupl = false;
					// Entries are lower-cased in place in order, so earlier entries are already
					// lower-case and repeats differing only in case are dropped.
					rtn_vals[i] = rtn_vals[i].toLowerCase();
					for (int j = 0; j < i; j++) {
						if (rtn_vals[i].equals(rtn_vals[j])) {
							bDupl = true;
							break;
						}
					}
					if (!bDupl) {
						// An entry without ';' makes nextToken throw. The outer catch then returns
						// null for the whole list.
						StringTokenizer st = new StringTokenizer(rtn_vals[i], ";");
						sIPName = st.nextToken();
						sNamWrk = st.nextToken();
						// Broadcast entries carry no port, so HOSTPORT is assumed.
						if (pTree.checkDuplicateAddress(fldCur, sIPName, LxPortal.HOSTPORT))
							continue;
						if (pTree.checkDuplicateName(fldCur, sNamWrk))
							continue;
						if (pTree.isNamedItemIsInTrash(sNamWrk, sIPName, LxPortal.HOSTPORT))
							continue;
						// If the name of a server is already existing in the
						// "Remote Servers" folder, it will be skipped.
						bDupl = false;
						LxFolder fld;
						for (en = rootNode.children(); en.hasMoreElements(); ) {
							fld = (LxFolder)en.nextElement();
							if (sNamWrk.equalsIgnoreCase(fld.lxFolderName)) {
								bDupl = true;
								break;
							}
						}
						if (!bDupl)
							v.addElement(rtn_vals[i]);
					}
				}
				if (v.size() != 0) {
					String[] sRet = new String[v.size()];
					for (int ii = 0; ii < v.size(); ii++)
						sRet[ii] = (String)(v.elementAt(ii));
					return sRet;
				}
				else
					return null;
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.okMessage(e.getMessage());
		}
		return null;
	}

	/**
	 * @return Folder root node with all servers added.
	 */
	public Folder getRoot() {
		return rootNode;
	}

	public String[] isAnyRemoteServers(TestTree pTree, 
			LxmpConnection ll, Folder fldCur) {
		return getRemoteServers(pTree, ll, fldCur);
	}

	public void setNotConnectedIcons() {
		OutPost outPost;
		for ( Enumeration e = rootNode.children();
			  e.hasMoreElements(); ) {
			// Every child of the root must be an OutPost, or this cast fails.
			outPost = (OutPost)e.nextElement();
			outPost.initConnectedState(true);
			outPost.setNotConnectedIcons();
		}
	}

	/** Sets the root node of the tree to be built.
	 * @param theNode top-level node.
	 */
	public void setRoot(Folder theNode) {
		rootNode = theNode;
	}
}
