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
                return new ConnWizard.TextRenderer(wizard,0);
            } else if (column >= 2) {
                return new ConnWizard.ParamRenderer(wizard);
            } else {
                return super.getCellRenderer(row,column);
            }
        }        
}
