/*
 * Tracks mouse use on a status table: bMousePressed is true while a button is held on a JTable,
 * and on release the flag is cleared and the selected plan is read.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class PlanProgressStatusClosure extends MouseAdapter {
   private final PlanProgressStatus status;

   PlanProgressStatusClosure(PlanProgressStatus status) {
      this.status = status;
   } /* PlanProgressStatusClosure */

   public void mousePressed(MouseEvent event) {
      // Events from components other than a JTable are ignored.
      if (event.getComponent() instanceof JTable)
         this.status.bMousePressed = true;
   } /* mousePressed */

   public void mouseReleased(MouseEvent event) {
      if (event.getComponent() instanceof JTable) {
         this.status.bMousePressed = false;
         this.status.readSelectedPlan();
      }
   } /* mouseReleased */
} /* PlanProgressStatusClosure */
