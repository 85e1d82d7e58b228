/*
 * A table that picks a renderer per column from the wizard it was given: column 0 uses the
 * wizard's TextRenderer, columns 2 and beyond its ParamRenderer, and column 1 the standard JTable
 * renderer.
 */
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
class ConnWizardClosure extends JTable {
        private final ConnWizard wizard;

        ConnWizardClosure(ConnWizard wizard, TableModel dm) {
            super(dm);
            this.wizard = wizard;
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column ==0) {
                return wizard.new TextRenderer(0);
            } else if (column >= 2) {
                return wizard.new ParamRenderer();
            } else {
                return super.getCellRenderer(row,column);
            }
        }        
}
