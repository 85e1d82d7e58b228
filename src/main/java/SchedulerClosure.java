/*
 * After a mouse release on a JTable, checks the Scheduler's selected task row. It shows a message
 * when no row is selected or the row is beyond activeTasks, and otherwise passes the row to
 * setActions.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class SchedulerClosure extends MouseAdapter {
  private final Scheduler adaptee;

  SchedulerClosure(Scheduler adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseReleased(MouseEvent e) {
    if (!(e.getComponent() instanceof JTable))
      return;
    int iRow = adaptee.jtTask.getSelectedRow();

    if (iRow < 0) {
      adaptee.okMessage("No task selected for requested action.");
      return;
    }
    else if (iRow >= adaptee.activeTasks.length) {
      adaptee.okMessage(new StringBuffer().
                      append("Task# ").
                      append(iRow).
                      append("exceeds limit of ").
                      append(adaptee.activeTasks.length).toString());
      return;
    }

    adaptee.setActions(iRow);
  }

}
