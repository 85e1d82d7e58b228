/*
 * Handles closing of a frame that holds a plan progress component by first clearing the
 * component's status line and then disposing the frame.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class PlanProgressComponentClosure extends WindowAdapter {
   private final PlanProgressComponent component;
   private final JFrame frame;

   PlanProgressComponentClosure(PlanProgressComponent component, JFrame frame) {
      this.component = component;
      this.frame = frame;
   } /* PlanProgressComponentClosure */

   public void windowClosing(WindowEvent event) {
      this.component.clearStatusLine();
      this.frame.dispose();
   } /* windowClosing */
} /* PlanProgressComponentClosure */
