/*
 * Shows a two-dimensional table of strings as read-only text in a scroll pane, with the title in a
 * label above it. The constructor builds the text, then setDefaults places the panel at the origin
 * using the width and height read at construction time. paint draws a one-pixel outline only when
 * Border is set.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class DataDump extends JPanel
{
    private boolean    Border = false;
    private int        Width, Height;
    private Font       eFont;
    private Dimension  eDimension;
    private int        xPos, yPos;
    final int          defwidth = 5, defheight = 5;

    public DataDump (String [][] data, String title,int numFields, int numItems)
    {
        int i, j;
        JLabel tableName;
        setLayout(new BorderLayout());
        JTextArea dataArea = new JTextArea();
        int fieldLimit = numFields-1;
        int itemLimit = numItems-1;

        // Reads data[i][j] for numItems rows and numFields columns, so data must be at least that
        // large. Fields are separated by tabs and rows by newlines, with none at the end:
        // {{"a","b"},{"c","d"}} gives "a\tb\nc\td".
        for (i=0;i<numItems;i++)
        {
            for (j=0;j<numFields;j++)
            {
                dataArea.append(data[i][j]);

                if (j < fieldLimit)
                    dataArea.append("\t");
            }

            if (i < itemLimit)
                dataArea.append("\n");
        }

        dataArea.setEditable(false);
        tableName = new JLabel(title);
        // The title label uses the portal's main font, not eFont.
        LxPortal.setMainFont(tableName);

        JScrollPane scp = new JScrollPane(dataArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(tableName,BorderLayout.NORTH);
        add(scp,BorderLayout.CENTER);
        Width  = getWidth();
        Height = getHeight();
        setDefaults ();
    }

    ///PAINT
    ///------
    public void paint(Graphics g)
    {
        super.paint(g);
        // The outline sits inside the bounds, so it runs from 0 to width-1 and from 0 to height-1.
        if (Border)
            g.drawRect(0,0,getBounds().width-1,getBounds().height-1);
    }

    ///SET-DEFAULTS
    ///------------
    private void setDefaults ()
    {
        // Default font is 11 point size
        eFont = new Font("Dialog", Font.PLAIN, 11);

        xPos = 0;
        yPos = 0;
        setBounds (xPos, yPos, Width, Height);

    }

}
