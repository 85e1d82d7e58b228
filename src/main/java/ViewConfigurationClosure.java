/*
 * Mouse listener that sets the viewConfiguration's bMousePressed flag when a mouse button is
 * pressed on a JTable and clears it on release; events from other components are ignored.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class ViewConfigurationClosure
    extends MouseAdapter {
    final private ViewConfiguration viewConfiguration;
    
    ViewConfigurationClosure(ViewConfiguration viewConfig) {
    	viewConfiguration = viewConfig;
    }

    public void mousePressed(MouseEvent e) {
      if(e.getComponent() instanceof JTable)
        viewConfiguration.bMousePressed = true;
    }

    public void mouseReleased(MouseEvent e) {
      if(e.getComponent() instanceof JTable)
        viewConfiguration.bMousePressed = false;
    }  
  }
