/*
 * Modal, fixed-size dialog that shows a string table with a Close button. The constructor builds a
 * JTable on a MyTableModel, fills it from itemArray and columnNameArray, sizes the columns through
 * TableView.calcColumnSizes, wraps the table in a scroll pane and lays it out. actionPerformed
 * hides the dialog when Close is pressed.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

/**
 * A class to generically display a table in a dialog box.
 */
public class ViewDetails extends JDialog implements ActionListener {

  public ViewDetails(Container parent,
                      String title,
                      String[] columnNameArray,
                      String[][] itemArray,
                      int[] colWidth,
                      int width,
                      int height) {
    // The owner is the frame that holds parent, and true makes the dialog modal, so showing it
    // blocks until it is hidden.
    super( JOptionPane.getFrameForComponent(parent),
           title,
          true);

    setResizable(false);

    final eSwingButton buttonClose = new eSwingButton("Close");
    buttonClose.setToolTipText("Close window");
    buttonClose.addActionListener(this);

    setSize(width,height);

    MyTableModel tblModel = new MyTableModel();
    JTable table = new JTable(tblModel);
    // With autoresize off, the widths from colWidth stay as set, and a wide table scrolls
    // horizontally instead of being squeezed.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setPreferredScrollableViewportSize(new Dimension(width - 50, height -50));
    table.getTableHeader().setReorderingAllowed(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setRowSelectionAllowed(false);
    table.setCellSelectionEnabled(false);
    table.setEditingRow(0);
    
    tblModel.setDataVector(itemArray,columnNameArray);

    TableView.calcColumnSizes( table, colWidth );

    JScrollPane jspDetail = new JScrollPane(table);
    // The scroll pane is 50 pixels narrower and 80 shorter than the dialog, leaving room for the
    // border and the button row; for example, 400x300 gives 350x220.
    jspDetail.setPreferredSize(new Dimension(width-50,height-80));
    jspDetail.setHorizontalScrollBarPolicy(
                       JScrollPane
                           .HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jspDetail.setVerticalScrollBarPolicy(
                       JScrollPane
                            .VERTICAL_SCROLLBAR_AS_NEEDED);

    JPanel DetailTablePanel = new JPanel();
    DetailTablePanel.setBorder(new EtchedBorder());
    DetailTablePanel.add(jspDetail);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(DetailTablePanel, BorderLayout.CENTER);
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(buttonClose);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    validate();
  }

  public void actionPerformed(ActionEvent ae) {
    // setVisible(false) hides the dialog and releases the modal block, but it does not dispose of
    // the dialog.
    if (ae.getActionCommand().equals("Close")) {
      setVisible(false);
      return;
    }
  }

}
