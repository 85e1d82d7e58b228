import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

/**
 * Custom, non-editable label component that wraps lengthy text.
 */

  public class WrappingLabel extends JPanel {

    /**
     * Must not be null, because paint calls indexOf on it.
     */
    String label;
    private int yPos = 0;
    private int xPos = 0;
    private int DEFwidth = 400;
    private int DEFheight = 32;
    /**
     * Start at the defaults. setBounds and every paint overwrite them with the real bounds.
     */
    private int iWidth = DEFwidth;
    private int iHeight = DEFheight;
    private Dimension dimension;
    /**
     * Line spacing factor applied to the font height: 1 gives single spacing, 2 leaves one empty
     * line's height between lines.
     */
    private int gapHeight = 1;

    /**
     * Constructor for class which takes in a string displayed in the label.
     * @param  sLabel  String that contains the text to be displayed.
     */
    public WrappingLabel( String sLabel ) {
      label = sLabel;

      setLayout( new FlowLayout() );
      // setDefaults goes through setBounds, so dimension is set before any size query.
      setDefaults();

      repaint();
      validate();
    }

    /**
     * Utility method to check if it's needed to split the label text.
     * @param wrapLabel A String containing the label text to be analyzed.
     * @param fontMetric  Font metrics of the label text.
     * @return int The amount of characters to display after the string is split.
     */
    private int checkWidth(String wrapLabel, FontMetrics fontMetric ){
      // Returns the length of the longest prefix, cut before a space, that fits iWidth pixels.
      // With "aa bb cc" too wide, it tries "aa bb", then "aa".
      int cutOff  = wrapLabel.length();
      int nextGap = wrapLabel.lastIndexOf(' ');

      if( fontMetric.stringWidth(wrapLabel) <= iWidth ){        // Length fits
        cutOff = wrapLabel.length();
      }else{                                                    // Length is too long
        // With no space after index 0, the full length is returned even when it is too wide.
        if( nextGap <= 0 ) {
          cutOff = wrapLabel.length();                          // Since there is no space cut off here
        }else {                                                 // Check for more gaps
          cutOff = checkWidth(wrapLabel.substring(0,nextGap), fontMetric);
        }
      }
      return cutOff;
    }
    /**
     * Get the label text font.
     */
    public Font getFont() {
      return super.getFont();
    }
    
    /**
     * Get the lag between the lines.
     * @return  a int containing a number which will be multiplied to the default line
     *           height. The default is 1.
     */
    public int getGapHeight(){
      return gapHeight;
    }
    /**
     * Utility method to return the minimum layout size.
     */
    public Dimension getMinimumSize() {
      // Minimum and preferred size are both the last bounds set.
      return dimension;
    }

    /**
     * Returns the name of this widget.
     * @return a String object indicating this widgets name.
     */
    public String getName(){
      return super.getName();
    }
    /**
     * Utility method to return the preferred layout size.
     */
    public Dimension getPreferredSize() {
      return dimension;
    }

    /**
     * Returns the text contained in this label.
     */
    public String getTextValue() {
      return label;
    }

    /**
     * Gets the enabled status of this widget.
     */
    public boolean isEnabled(){
      return super.isEnabled();
    }

    /**
     * Renders the label.
     */
    public void paint( Graphics g ) {
      super.paint(g);

      // Refreshed on every paint so that a size set by a layout manager is honoured.
      iWidth  = getBounds().width;
      iHeight = getBounds().height;

      int startPos = 0;
      int fontHeight = getFontMetrics(getFont()).getHeight();
      // drawString takes a baseline, so the first line sits one font height down.
      int lineHeight = fontHeight;
      // The label itself is changed. A "\r\n" pair becomes "\n\n" and so adds one blank line.
      if( label.indexOf('\r')!=-1 )
        label = label.replace('\r', '\n');
      int endPos = label.indexOf("\n");
      if( endPos!=-1 ){
        while (endPos!=-1) {
          lineHeight = writeLabel(g, label.substring(startPos, endPos), lineHeight);
          startPos = endPos + 1;
          int nextPos = label.indexOf("\n",startPos);
          // Each further newline directly after the previous one adds one blank line of
          // fontHeight*gapHeight.
          while (nextPos==startPos) {
            lineHeight += fontHeight*gapHeight;
            startPos++;
            nextPos = label.indexOf("\n", startPos);
            if (nextPos==startPos) {
              startPos++;
              nextPos = label.indexOf("\n", startPos);
            }
          }
          endPos = label.indexOf("\n", startPos);
          // Stops once another line would not fit the height; the rest of the text is not drawn.
          if( lineHeight + fontHeight*gapHeight > iHeight )   // no free space left
            endPos = -1;
        }
        // Draws the text after the last newline, which may be empty, if there is room.
        if (startPos<=label.length()){
          if( lineHeight + fontHeight*gapHeight <= iHeight )
            writeLabel(g, label.substring(startPos, label.length()), lineHeight);
        }
      } else {
        writeLabel(g, label, lineHeight);
      }
    }

    /**
     * Sets the bounds of this widget.
     */
    public void setBounds(int x, int y, int width, int height){
      xPos = x;
      yPos = y;
      iWidth = width;
      iHeight = height;

      // A new Dimension is made on each call. It backs getPreferredSize and getMinimumSize.
      dimension = new Dimension(iWidth, iHeight);
      setPreferredSize( dimension );
      super.setBounds(xPos, yPos, iWidth, iHeight);
    }

    /**
     * Sets the label default values.
     */
    public void setDefaults() {
      if( LxPortal.mainFont != null )   // otherwise the system default font is used
        setFont(LxPortal.mainFont);

      setBounds(0, 0, DEFwidth, DEFheight);
    }

    /**
     * Sets the enabled status of this widget.
     */
    public void setEnabled(boolean enabled){
      if( enabled )
        setForeground(SystemColor.controlText);
      else
        setForeground(SystemColor.textInactiveText);
      super.setEnabled(enabled);
      validate();
    }

    /**
     * Sets the font for this WrappingLabel.
     */
    public void setFont(Font newFont) {
      super.setFont(newFont);
      repaint();
    }

    /**
     * Sets the lag between the lines.
     * @param num   a int containing a number which will be multiplied to the default line
     *               height. The default is 1.
     */
    public void setGapHeight(int num){
      gapHeight = num;
      repaint();
    }

    /**
     * Sets the location of this widgets left corner by setting its x and y values.
     */
    public void setLocation(int x, int y){
      xPos= x;
      yPos= y;
      // The current size is kept.
      setBounds(xPos, yPos, iWidth, iHeight);
    }

    /**
     * Sets the name of this widget.
     */
    public void setName(String name) {
      super.setName(name);
    }

    /**
     * Sets the size of this widget.
     * @param   size A Dimension object representing the size of this widget.
     */
    public void setSize(Dimension size) {
      setBounds(xPos, yPos, size.width, size.height);
    }

    /**
     * Sets the size of this widget.
     */
    public void setSize(int width, int height){
      setBounds(xPos, yPos, width, height);
    }

    /**
     * Sets the text contained in this widget.
     */
    public void setTextValue(String newName){
      label = newName;
      repaint();
    }

    /**
     * This method splits up given label string and writes it on screen if
     * allowed by size constraints. Lines are broken on a space where possible.
     * Returns the height of the next line to write.
     */
    public int writeLabel(Graphics g, String labelString, int startHeight) {
      int startPos     = 0;
      String writeStr;

      FontMetrics fontMetrics = getFontMetrics(getFont());
      int fontWidth;
      int strLen = labelString.length();
      if(strLen>1) {
        // Adds 20 pixels of margin to the estimate for strings longer than one character.
        fontWidth = fontMetrics.stringWidth(labelString)+20;
      } else {         // Single character to be drawn
        fontWidth = fontMetrics.charWidth(' ');
      }
      int fontHeight = fontMetrics.getHeight();
      // Rounds the division up: fontWidth 820 with iWidth 400 gives (820+399)/400 = 3 lines.
      // iWidth must be positive.
      int numLines = (fontWidth+(iWidth-1))/iWidth;//if fontWidth == iWidth => one line
      if( numLines>0 ) {
          // Estimated number of characters that fill a line, plus a few extra
          int dim = (strLen*iWidth)/fontWidth;
          // Example: 100 characters, iWidth 400, fontWidth 820 gives 40000/820 = 48, plus 5 = 53.
          dim = dim + 5;
          int lineHeight = startHeight;
          int advance;
          for( ; startPos < strLen; startPos += advance ){
            // Decrementing before the test makes the last estimated line take the whole remainder.
            // With one estimated line nothing is wrapped.
            if( --numLines>0 ){
              int leftChar = strLen - startPos;
              // The chunk shrinks to whatever text is left.
              if( leftChar < dim )
                dim = leftChar;
              int skipped = 0;
              writeStr = labelString.substring(startPos, startPos + dim);
              advance = dim;
              if( writeStr.startsWith(" ") ){ // Removes the extra blank space at the boundary
                writeStr = writeStr.substring(1);
                skipped = 1;
              }
              // Finds last blank space to determine how much of label to write
              int lastBlank;
              // If the chunk ends before the text does, it is cut at its last blank. advance then
              // also passes that blank.
              if (dim < leftChar) {
                lastBlank = writeStr.lastIndexOf(" ");
                if( lastBlank>0){
                  writeStr = writeStr.substring(0,lastBlank);
                  advance = writeStr.length() + 1;
                }
              }else{
                // The chunk reaches the end of the text. lastBlank is set to its length so the
                // width check below can still trim it.
                advance = dim;
                lastBlank = advance;
              }
              int checkHide = checkWidth(writeStr, fontMetrics); //gives length that fits
              // Trims only when fewer characters fit than the cut point. A chunk with no inner
              // blank has lastBlank at most 0 and is drawn uncut.
              if(lastBlank>checkHide){
                writeStr = writeStr.substring(0,checkHide);
                advance = checkHide+1+skipped;//+1 for " "
              }
            } else {            // Last line gets the rest of the text
              // The last line takes all remaining text, whatever its width.
              writeStr = labelString.substring(startPos);
              advance  = writeStr.length();
              if( writeStr.startsWith(" ") ){ // Removes the extra blank space at the boundary
                writeStr = writeStr.substring(1);
              }
              // A remainder made of a single blank draws nothing, and the height is not advanced.
              if(writeStr.length()<=0){
                return lineHeight;
              }
            }
            g.drawString(writeStr, 0, lineHeight);
            lineHeight += gapHeight*fontHeight;      // advance to next line
            // Stops once the next baseline reaches the bottom. The returned value makes paint stop
            // as well.
            if (lineHeight >= iHeight)
              return lineHeight;
          }
          // Returns the baseline for the next line.
          return lineHeight;
      }
      writeStr = labelString;
      if( writeStr.startsWith(" ") ){ // Removes the extra blank space at the boundary
        writeStr = writeStr.substring(1);
      }
      g.drawString( writeStr, 0, startHeight ); // writes out label
      // This path does not advance the height.
      return startHeight;
    }
  }
