import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Close handler for a CustomChannelEdit window: a channel that does not exist yet has its
 * newChannel dropped; an existing one with a plan has the plan cleaned over the edit's connection,
 * is marked cancelled, and has its connection closed. Every path unlocks the channel folder and
 * hides the dialog.
 */
class CustomChannelEditClosure extends WindowAdapter {
    private final CustomChannelEdit edit;

    CustomChannelEditClosure(CustomChannelEdit customChannelEdit) {
        edit = customChannelEdit;
    }

    public void windowClosing(WindowEvent we) {
        if (!edit.bChannelExists) {
            edit.newChannel = null;
        } else if (edit.plan != null) {

            // A JHLException is only logged, and the connection is closed afterwards in either
            // case.
            try {
                edit.plan.setLxmpConnection(edit.lxmp);
                edit.plan.cleanPlan();
                edit.cancelOption = true;
            } catch (JHLException je) {
                LxPortal.writeLog(this, je.getMessage(), 8);
            }
            edit.LxmpClose();
        }
        edit.cc.setFolderLocked(false);
        edit.jdialog.setVisible(false);
    }
}
