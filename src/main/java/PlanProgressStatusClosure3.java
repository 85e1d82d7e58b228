/*
 * Window listener that only disposes its frame when the window is closing; the status passed in is
 * kept but not touched by the handler.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class PlanProgressStatusClosure3 extends WindowAdapter {
   private final PlanProgressStatus status;
   private final JFrame frame;

   PlanProgressStatusClosure3(PlanProgressStatus status, JFrame frame) {
      this.status = status;
      this.frame = frame;
   } /* PlanProgressStatusClosure3 */

   public void windowClosing(WindowEvent event) {
      this.frame.dispose();
   } /* windowClosing */
} /* PlanProgressStatusClosure3 */
