import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

//-------------------------------------------------------------------------------------------
/**
* This class maps the shared folders and files of neigborhood
*/
//-------------------------------------------------------------------------------------------
public class Neighborhood {

	Folder lxNHood;
	

//----------------------------------------------------------------------------------------
	/* Produces a "clone tree" of the passed Folder tree. Akin a tree
	 * traversal. The owner name of each cloned folder is set to 'whose',
	 * the permissions of the cloned sub-folders are cleared and each of them
	 * is made a neighborhood one, to ensure it will be displayed as neighborhood.
	 */
	private Folder buildCloneTree(Folder root, String whose) {
		Folder newroot;
		int ftype;
		Folder subfolder, newsubf;		
		Enumeration en;		
		//--
		
		newroot = cloneFolder(root, whose);
				
		//--copy real name of the share folder
		newroot.setLxFolderName(newroot.getShareName());
		
		if (root.getChildCount() <= 0) 
			return newroot;

		en = root.children();
		while (en.hasMoreElements()) {
			subfolder = (Folder) en.nextElement();
						
			//-- ignore shortcuts, systemdirs, & public/private folders of 
			// neighbour's server. users of local server shouldnot be connecting
			// to a remote public DB
			ftype = subfolder.getFolderType();
			// A skipped folder also drops its whole subtree from the clone.
			if(ftype == 5 || 
			   ftype == 6 ||
			   ftype == 11 ||
			   ftype == 12 ||
			   ftype == 13)  continue;
			
			if(subfolder.getChildCount() > 0){
				newsubf=buildCloneTree( subfolder, whose);
			}
			else{
				newsubf=cloneFolder(subfolder, whose);
			}
			// Only sub-folders lose their permissions; the clone root keeps its share users,
			// because getRootNeighborhood reads the profile and Everyone entries from it.
			newsubf.setFolderPermissions(null, null);
			newsubf.setNeighborhood(true);
			newroot.addChild(newsubf);
		}
		return (Folder) newroot;
	}
	
	//-----------------------------------------------------------------------------------
	private Folder cloneFolder(Folder f, String owner){
		Folder clone=(Folder) f.clone();
		clone.setFolderOwner(owner);
		// Clones point at the local server, whichever server the source folder came from.
		clone.setServerReference(LxPortal.localServer);
		clone.setShortCut(false);
		clone.setPrevIndex(0); // to avoid display offset
		// to avoid display offset of the icons:
		clone.setIdNumber(clone.getIdNumber(),0);
		return clone;
	}	

//-----------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------
	public LxFolder getRootNeighborhood(ShareDetails fileshares) {
		
		// Each call builds a fresh root and replaces any earlier tree held in lxNHood.
		lxNHood = new Folder();
		
		//-- because in this server the root of all neighbourhood is a single node
		// and not a forest of trees as in case of web-neighbourhood
		// so we need a root to connect all nodes
		// NOTE: such virtual root cannot be saved to Xml
		lxNHood.setFolderOwner("admin");
		lxNHood.setFolderType(11);
		lxNHood.setLxFolderName("Neighborhood");
		lxNHood.setSmallIcon("/html/neighbour16.gif");
		lxNHood.setIconClose("/html/neighbour16.gif");
		lxNHood.setBigIcon("/html/neighbour32.gif");
		lxNHood.setTargetType(2);
		lxNHood.setShare(false);
		lxNHood.setServerReference(LxPortal.localServer);
		lxNHood.setNeighborhood(true);

		// With no sharing data, only the empty virtual root is returned.
		if (fileshares == null) { // ie no sharing data found
			LxmpUtils.DebgMesg("++ getRootNeighborhood: no global sharing data");
			return lxNHood;
		}
		
		if (LsPars.DEBUG_MODE) {
			fileshares.listSharingData("getRootNeighborhood");
		}
		
		String uname;
		Vector uroll; //vector of folders shared by the user


		// get all users who have shared any of their folders:
		//                      except the user [profile]
		Enumeration en =fileshares.getAllUserNames();
		while (en.hasMoreElements()) {

			uname = (String) en.nextElement();

			// The profile user's own shares are never listed as a neighbour.
			if (uname.equals(LxPortal.PROFILE))
				continue; //ignore user profile
			
			//---------------------------------------------------
			uroll = fileshares.getSharedFolders(uname);
			//---------------------------------------------------
			Folder spoT = new Folder(); // pseudoTree
			spoT.setLxFolderName(uname);//name:user

			spoT.setFolderOwner("admin");
			spoT.setFolderType(11);
			spoT.setSmallIcon("/html/user16.gif");
			spoT.setIconClose("/html/user16.gif");
			spoT.setBigIcon("/html/user32.gif");
			spoT.setTargetType(2);
			spoT.setServerReference(LxPortal.localServer);
			spoT.setNeighborhood(true);

			// now for each of the roots of each trees insert in pseudoTree:
			for (int i = 0; i < uroll.size(); i++) {
		
				// Each element is the node path to a shared folder, and its last node is the
				// shared folder itself.
				TreeNode[] share = (TreeNode[]) uroll.elementAt(i);
				TreePath tp = new TreePath(share);
				Folder froot = (Folder) tp.getLastPathComponent();
				
				Folder clonetree= buildCloneTree(froot, uname);
				
				boolean readonly = false;
				String[] perm; //String-array for user=..., mode=...
				// get perms of 'profile':if available use them else 'everyone'
				perm = clonetree.getShareUserByName(LxPortal.PROFILE); 
				if (perm != null) { //profile is available
					if (perm[1].equalsIgnoreCase("read")) //mode=read
						readonly = true;
				} else { //profile not available: use 'everyone's' perms:
					perm = clonetree.getShareUserByName("Everyone"); 
					// A share with neither a profile entry nor an Everyone entry is dropped
					// entirely. When a profile entry exists, Everyone is never consulted.
					if (perm == null) continue;//ignore this share: error in lxf
					if (perm[1].equalsIgnoreCase("read")) //mode=read
						readonly = true;
				}

				//name of root of tree = name of share-folder:
				String clone_name = clonetree.getShareName(); // from SHAREUSER
				//-- duplicate share names get a "#<count>" suffix
				int copycount=0;
				Folder spoT_child=null;
				for(int c=0; c<spoT.getChildCount(); ++c){
					spoT_child=(Folder)spoT.getChildAt(c);
					// Counts earlier siblings with the same sharename, not the suffixed display
					// name, so three shares named docs become docs, docs#1 and docs#2.
					if(clone_name.equals(spoT_child.sharename)){
						copycount++;
					}
				}
				if(copycount>0){
					clone_name=clone_name+"#"+copycount;
				}

				//set the foldername:
				clonetree.setLxFolderName(clone_name);

				clonetree.setNeighborhood(true);
				
				spoT.addChild(clonetree);
			}

			// add the spoT to tree iff it has non-zero nos.child to spoT:
			if(spoT.getChildCount() > 0){
				lxNHood.addChild(spoT);
			}
		}// while
		
		return lxNHood; //pseudoRoot
	} // getRootNeighborhood
	//-------------------------------------------------------------------------------------------
	

} //-- Neighborhood class
