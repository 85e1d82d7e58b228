/*
 * Applet that shows a "Working..." label and then, on a background thread, opens a connection and
 * builds a PlanProgressComponent for the tree's current channel. On success the label is replaced
 * by the component; otherwise the desktop listener is asked to unload this content. start shows
 * progress again for the component's plan, stop halts its timer, and destroy also deletes the
 * component and closes the connection.
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.SwingConstants;

public class CustomChannelApplet extends eSwingApplet implements Runnable {

    private Container cont;
    private eSwingLabel loadingLbl;
    boolean openCon = false;
    AppletContext aplc;
    LxmpConnection lxmp;
    LxActionListener lxal;
    PlanProgressComponent ppc;

    public CustomChannelApplet() {
        loadingLbl = new eSwingLabel("Working...");
    }

    public void destroy() {
        stopPPCTimer();
        if (lxmp != null) {
            lxmp.closeLxmpConnection();
            lxmp = null;
        }
        LxPortal.statusShow("");
    }

    public void init() {
        cont = this.getContentPane();
        cont.setLayout(new BorderLayout());
        loadingLbl.setHorizontalAlignment(SwingConstants.CENTER);
        cont.add(loadingLbl, BorderLayout.CENTER);
        cont.validate();
        // The connection work runs on its own thread so init returns at once and the label can be
        // shown meanwhile.
        Thread custom = new Thread(this, "CustomScan");
        custom.start();
    }

    private void initiatePlanProgress() {
        lxal = getTreeMenuPane();
        Channel ch = lxal.getCurrentChannel();
        setStyle("Customized Scan Progress");

        try {
            loadingLbl.setText("Opening connection...");
            // Any exception while opening is shown in a dialog and logged, and openCon stays
            // false.
            lxmp = new LxmpConnection(super.getOutPost());
            if (lxmp.openLxmpConnection()) {
                openCon = true;
            }
        } catch (Exception ie) {
            MessageDialog.okMessage("Customized Scan Progress", ie.getMessage());
            LxPortal.writeLog(this, ie.getLocalizedMessage(), 64);
        }

        if (openCon) {
            loadingLbl.setText("Building scan progress...");
            aplc = super.getAppletContext();
            Channel chan = null;
            if (ch != null) {
                chan = ch;
            }
            ppc = new PlanProgressComponent(lxmp, false, chan);
            ppc.showPlanProgress(ch, 3, aplc, lxal);
        }
    }

    public void run() {
        initiatePlanProgress();
        // The content swap is done while holding the applet's lock.
        synchronized (this) {
            cont.remove(loadingLbl);
            if (openCon) {
                cont.add(ppc, BorderLayout.CENTER);
                cont.validate();
            } else {
                super.getDesktopListener().unloadContent(super.getIndex());
            }
        }
    }

    public void start() {
        // Only after run has built a component whose plan is set.
        if ((ppc != null) && (ppc.plan != null)) {
            ppc.showPlanProgress(ppc.plan, 3, aplc, lxal);
        }
    }

    public void stop() {
        if (ppc != null) {
            ppc.stopTimerThread();
        }
    }

    private void stopPPCTimer() {
        if (ppc != null) {
            ppc.stopTimerThread();
            ppc.postponedDelete();
            ppc = null;
        }
    }
}
