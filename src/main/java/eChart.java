/*
 * Draws bar, line, pie and x-y plot charts onto a Swing panel and lets the user scroll, zoom and
 * rotate them with four arrow buttons painted in the bottom-right corner. A set...Data method
 * stores the values, shifts bar and line values down by their minimum, records a top value 10%
 * above the maximum and raises newDataFlg. paint then sizes the chart area from the panel bounds
 * and dispatches on chartMode. For the axis charts, drawCommon turns size and zoom into x spacing,
 * a visible item count and wedge (gridline) values, and adjustValues scales data into pixel
 * heights from those wedges, so wedges must be rebuilt before heights are read. Clicks and held
 * presses on the arrows change dataStartX, the scale factors or pieStartAngle; hovering a legend
 * box starts a timer whose ticks flip glowToggle so the matching bar or slice blinks.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public class eChart extends JPanel implements ActionListener, MouseListener, MouseMotionListener, TimerListener, Runnable
{

	/**
	 * Optional tile image; when set, paint repeats it across the whole panel before drawing the
	 * chart.
	 */
	private Image wallPaper = null;
	/**
	 * Width and Height are the initial size passed to setBounds in setDefaults; constructors
	 * without size arguments use the 5-pixel defaults or leave them at 0.
	 */
	private int xPos, yPos, Width, Height;
	/**
	 * When true, paint outlines the panel in the window border colour.
	 */
	private boolean Border;
	private Insets insets = new Insets(0,0,0,0);
	/**
	 * One of BAR_CHART, PIE_CHART, LINE_CHART or PLOT_CHART; selects the drawing path in paint and
	 * what each arrow button does.
	 */
	private int chartMode;
	/**
	 * Started when the pointer enters the legend column and stopped when it leaves; each tick
	 * flips glowToggle through timerTicked.
	 */
	private eTimer toggleTimer;
	private String chartTitle = null, XAxisText = null, YAxisText = null;


	// Histogram related variables
	private String barNames[];
	private Color barColor[];
	/**
	 * barData holds the values shifted down by minYVal, which drive the bar heights;
	 * manipulatedData keeps the values as given, for legend text and tooltips.
	 */
	private double barData[], manipulatedData[];
	/**
	 * Number of bars, or the length of the longest line series; it bounds scrolling to the right.
	 */
	private int totalDataCount;


	// Pie related variables
	private double pieData[];
	private String pieNames[];
	private Color pieColors[];
	private double piePercentages[];
	/**
	 * pieDepth is the number of darker layers drawn under the pie face, one pixel apart, which
	 * give it a side; pieRadius is the ellipse width.
	 */
	private int pieDepth = 3, pieRadius, totalPieCount;
	private int pieSlices = 0;
	/**
	 * Sum of all slice values, used for both the slice angles and the percentages.
	 */
	private double totalPieValue;
	/**
	 * Offscreen image the pie is drawn into before it is copied onto the panel.
	 */
	Image pieCopy;

	private int legendStart;    // what the legend initial position.

	int mouseX;     // Mouse clicked at XY coordinates.
	/**
	 * Each wedge value is divided by its scale factor, so raising a factor lowers the value per
	 * gridline and stretches the data; the down and left arrows never take one below 1.
	 */
	private int yScaleFactor = 1, xScaleFactor = 1;  // zoom factors
	/**
	 * Index of the first bar or line point shown, or for pie charts the first slice listed in the
	 * legend; the arrow buttons move it.
	 */
	private int dataStartX = 0;                 
	/**
	 * Hit areas of the arrow buttons, replaced on each drawController call; they stay null until
	 * the controller has been drawn once, which mouseClicked and run test through leftCtrl.
	 */
	private Rectangle leftCtrl, rightCtrl, topCtrl, botCtrl;    // controller on the chart.

	/**
	 * Smallest y and smallest x value, truncated to long; the axis labels add them back onto the
	 * wedge values.
	 */
	private long minYVal, minXVal;
	/**
	 * Largest value plus 10%; at zoom 1 the full chart height stands for this value.
	 */
	private double topYVal;
	private long topYHeight;       // Top values and their heights for y scale
	private double topXVal;
	private long topXHeight;                // Top values and their heights for x scale
	/**
	 * Pixel lengths produced by adjustValues for bars and for plot x and y; they are kept between
	 * paints because adjustValues returns null when the wedges did not change.
	 */
	private long yHeights[];
	private long xPoints[];
	private long yPoints[];
	private int totalXCount;


	/**
	 * Chart area, recomputed from the panel bounds at the start of every paint.
	 */
	private int chartHeight, chartWidth, chartX, chartY;

	/**
	 * While true, the hovered item is left out of the drawing, so flipping it on each timer tick
	 * makes that item blink.
	 */
	private boolean glowToggle = true;
	/**
	 * Legend row under the pointer, or -1 when there is none; the item it refers to is dataStartX
	 * plus this row.
	 */
	private int glowCount = -1;


	/**
	 * Guards toggleTimer so it is started only once while hovering and stopped only once on
	 * leaving.
	 */
	private boolean timerActive = false;

	private Image offScreenPaint;
	private FontMetrics fmetrics;
	private Font eFont;
	private Dimension eDimension;
	private DecimalFormat dformat;
	/**
	 * Formats axis labels and pie percentages; adjustWedges changes its fraction digits from the
	 * top y wedge, and the setting stays for later use.
	 */
	private NumberFormat nf = NumberFormat.getInstance();

	/**
	 * Number of gridlines per axis; for bar and line charts xWedgeCount is reused as the number of
	 * visible items.
	 */
	private int xWedgeCount = 0, yWedgeCount = 0;
	/**
	 * Axis value at each gridline, in descending order from the top value down to 0.
	 */
	private double xAxisWedges[];
	private double yAxisWedges[];

	/**
	 * Size and zoom seen at the last wedge rebuild; adjustWedges skips the rebuild when they and
	 * newDataFlg are unchanged.
	 */
	private int oldHeight = 0;
	private int oldYScale = 0;
	private int oldWidth = 0;
	private int oldXScale = 0;

	/**
	 * Set by adjustWedges to tell adjustValues that the wedges were rebuilt and the pixel heights
	 * must be recomputed.
	 */
	private boolean yChangedFlg = false, xChangedFlg = false;

	/**
	 * When set before setBarChartData, every bar takes monoBarColor instead of a random colour.
	 */
	private boolean monoBarFlg = false;
	private Color monoBarColor = Color.blue;

	// Line chart related variables
	private double seriesData[][], manipulatedSeriesData[][];
	private Color seriesColors[];
	/**
	 * Series may differ in length; seriesLengths stops each one at its own end while
	 * totalDataCount covers the longest.
	 */
	private int seriesLengths[], totalSeriesCount;
	private String seriesNames[];
	/**
	 * Pixel heights per series, one row per series; a row is kept when adjustValues returns null
	 * for it.
	 */
	private long ySeriesHeights[][];


	// Variables for xScale

	private int xSpace;  // xSpace is per data point datastartx to xcount.
	/**
	 * xStart is the offset from chartX of the current bar or point and advances by 2*xSpace per
	 * item; oldXStart is the previous point's offset, where a line segment starts.
	 */
	private int xStart, oldXStart = chartX;

	int mouseY;

	// Threading for fast zooms when mouse is pressed.

	Thread t;
	/**
	 * volatile so the stepping thread sees the false written by mouseReleased on the event thread.
	 */
	volatile boolean threadFlag;


	/**
	 * Raised by each set...Data call so the wedges are rebuilt even when size and zoom are
	 * unchanged.
	 */
	private boolean newDataFlg = true;


	private final int defwidth = 5;
	private final int defheight = 5;

	// Cursors for changing the mouse cursor.

	private final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	private final Cursor NORMAL_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

	////// Various values for various aspects of the charts.

	private final int MAX_SCALE_FACTOR = 100;
	private final int MIN_X_WIDTH = 10;  // bar chart or line chart bar width
	private final int MAX_X_WIDTH = 100;

	private final int LEFT_OFFSET = 70;  // Offsets for the base of the chart from the panel edges
	private final int TOP_OFFSET = 20;         
	/**
	 * Leaves room for the legend column, which drawLegend places 10 pixels past the chart's right
	 * edge.
	 */
	private final int RIGHT_OFFSET = 200;
	private final int BOTTOM_OFFSET = 30;

	private final int BAR_GAP = 5;

	/**
	 * Line chart point boxes are 6 pixels square, shifted back by POINT_OFFSET so each is centred
	 * on its point.
	 */
	private final int POINT_WIDTH = 6;
	private final int POINT_OFFSET = 3;

	/**
	 * The pie ellipse is pieRadius wide and pieRadius divided by this tall: 225 wide gives 100
	 * tall.
	 */
	private final double ASPECT_FUDGE = 2.25; // for 3D Pie depth.

	private final int LEGEND_SIZE = 10;    // Size for legend color box 10*10
	private final int LEGEND_GAP = 5;
	private final int LEGEND_TEXT_GAP = 10;

	/**
	 * drawCommon draws the controller only when the panel exceeds both of these.
	 */
	private final int MIN_CTRL_WIDTH = 55;
	private final int MIN_CTRL_HEIGHT = 55;

	/**
	 * False hides the arrow buttons; constructors that take a second boolean set it.
	 */
	boolean controllerRequired = true;

	/**
	 * Pixel distance between gridlines, and the unit adjustValues scales values against.
	 */
	private static int WEDGE_GAP = 50;

	// Various Chart types variables.

	public static final int BAR_CHART = 0;
	public static final int PIE_CHART = 1;
	public static final int LINE_CHART = 2;
	public static final int PLOT_CHART = 3;

	// index variables to be used in various methods to avoid confusions.

	private final int X_WEDGE = 0;
	private final int Y_WEDGE = 1;

	/**
	 * Degrees counterclockwise from three o'clock, as fillArc takes them; the left and right
	 * arrows move it by 15 within -360 to 360.
	 */
	private int pieStartAngle = -45;       // Initial angle of the pie chart's first slice.

	/**
	 * Legend rows that fit beside the pie, computed in drawPieChart; it bounds pie legend
	 * scrolling and hovering.
	 */
	private int pieLegendCount = 0;
	private Color plotColor = Color.blue;

	// Plot chart points.
	private double[] xPlots;
	/**
	 * Plot points, sorted by x together with their y values in setPlotChartData.
	 */
	private double[] yPlots;


	// Various constructors ahead.

	public eChart(boolean ibor, boolean is)
	{
		// Width and Height are still 0 here, so the initial bounds are empty until a layout gives
		// the panel a size.
		setDefaults();
		Border = ibor;
		this.controllerRequired = is;

		 // will create a controllerless chart if set to false.
	}

	public eChart(int iWidth, int iHeight, boolean ibor, boolean is)
	{
		// Width and Height must be set before setDefaults, which passes them to setBounds.
		Width = iWidth;
		Height = iHeight;

		setDefaults();

		Border = ibor;
		this.controllerRequired = is;
	}

	public eChart(int iWidth, int iHeight, boolean ibor)
	{
		// controllerRequired keeps its initial true, so this chart always has arrow buttons.
		Width = iWidth;
		Height = iHeight;

		setDefaults();

		Border = ibor;
	}

	public eChart(boolean ibor)
	{
		// Uses the 5-pixel default size; a layout is expected to resize the panel.
		Width = defwidth;
		Height = defheight;

		setDefaults();

		Border = ibor;
	}

	public eChart()
	{
		Width = defwidth;
		Height = defheight;

		setDefaults();

		Border = false;
	}


	/**
	 * Flips glowToggle and repaints, the same as timerTicked, so an ActionEvent source can drive
	 * the blink too.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (glowToggle == true)
		{
			glowToggle = false;
		}
		else
		{
			glowToggle = true;
		}

		repaint();
	}


	/**
	 * Converts values to pixel lengths along one axis from the current wedges, or returns null
	 * when adjustWedges did not rebuild them, in which case callers keep the lengths from the last
	 * paint. wedges[length-2] is the value of the first gridline above zero, WEDGE_GAP pixels up,
	 * so each value maps to WEDGE_GAP*value/that. Example: height 250, top 110, zoom 1 gives
	 * wedges 110, 88, 66, 44, 22, 0; a value of 55 becomes 50*55/22 = 125 pixels, half the height.
	 */
	private long[] adjustValues(double data[], int type)
	{
		long adj[] = null;
		int c = 0;
		boolean changedFlg;
		double wedges[];
		int width;

		if (type == X_WEDGE)
		{
			changedFlg = xChangedFlg;
			wedges = xAxisWedges;
			width = chartWidth;
		}
		else
		{
			changedFlg = yChangedFlg;
			wedges = yAxisWedges;
			width = chartHeight;
		}

		// If the new data set has been setup or if there has been a scale change, 
		// wedges have to be readjusted according to the size of the datapoints.

		if ((changedFlg == true) && ((wedges.length - 2) >= 0))
		{
			// Reached only when the wedges were rebuilt and there are at least two, so
			// wedges[length-2] exists and is the first gridline above zero.
			adj = new long[data.length];

			for (int i = 0; i < data.length; i++)
			{
				adj[i] = (long) ((float) WEDGE_GAP * data[i] / wedges[wedges.length - 2]);

				if (adj[i] <= 0)
				{
					adj[i] = 1;  // avoid 0 height bars.
				}

				// Only bars are clamped to the chart height; line and plot values above the top
				// are kept as computed, which happens once the zoom is raised.
				if ((adj[i] > width) && (chartMode == BAR_CHART))
				{
					adj[i] = width;  // do not show 3d effect bars outward beyond the points
				}
			}

			return adj;
		}

		return adj;
	}

	/**
	 * Rebuilds the value at each gridline for one axis when the size, the zoom or the data
	 * changed, then records the new state and a changed flag for adjustValues. There is one wedge
	 * per WEDGE_GAP pixels plus the zero wedge, and wedge i holds
	 * topVal*WEDGE_GAP/width*(count-i-1)/scale, so values fall from the top toward 0. Example:
	 * width 250, top 110, scale 2 gives 6 wedges of 55, 44, 33, 22, 11 and 0.
	 */
	private void adjustWedges(int width, int axis)
	{
		boolean changedFlg = false;
		int wedgeCount = 0;
		double tmpwedges[];
		int oldSize, oldScale, scale;
		double topVal;

		if (axis == X_WEDGE)
		{
			tmpwedges = null;
			oldSize = oldWidth;
			oldScale = oldXScale;
			scale = xScaleFactor;
			topVal = topXVal;
		}
		else
		{
			tmpwedges = null;
			oldSize = oldHeight;
			oldScale = oldYScale;
			scale = yScaleFactor;
			topVal = topYVal;
		}

		// if the width is still the same, skip the recalculation.

		if ((width == oldSize) && (scale == oldScale) && (newDataFlg == false))
		{
			changedFlg = false;
		}
		else
		{

			// newdata flag is reset for every new data set, once the last axis pass has used it.

			if (axis == X_WEDGE || chartMode != PLOT_CHART)
			{
				// drawCommon runs the y pass first and, for plot charts only, the x pass second,
				// so a plot keeps the flag until both axes are rebuilt.
				newDataFlg = false;
			}

			// One wedge every WEDGE_GAP pixels, plus the zero wedge.

			wedgeCount = (width / WEDGE_GAP) + 1;

			// A negative count arises only from a negative width, when the panel is smaller than
			// the offsets; then no wedges are built and the axis is marked unchanged.
			if (wedgeCount >= 0)
			{
				tmpwedges = new double[wedgeCount];

				double tcount = (double) wedgeCount;
				double tvalue = (double) ((((double) topVal * (double) WEDGE_GAP) / (double) width));

				for (int i = 0; i < tcount; i++)
				{
					tmpwedges[i] = (tvalue * (tcount - (double) i - 1) / scale);
				}

				// A top gridline above 20 gives whole-number labels, otherwise up to two decimals;
				// nf is shared, so this also applies to the x labels and to any later pie
				// percentages.
				if (axis == Y_WEDGE)
				{
					if (tmpwedges[0] / 10D > 2)
					{
						nf.setMaximumFractionDigits(0);
					}
					else
					{
						nf.setMaximumFractionDigits(2);
					}
				}

				changedFlg = true;
			}
		}

		// The size and scale are recorded even when nothing changed, and the wedge array is
		// replaced only when one was built, so adjustValues keeps the last valid wedges.
		if (axis == X_WEDGE)
		{
			oldXScale = xScaleFactor; // axis change flags.
			oldWidth = width;
			xChangedFlg = changedFlg;

			if (tmpwedges != null)
			{
				xAxisWedges = tmpwedges;
			}

			if (changedFlg)
			{
				xWedgeCount = wedgeCount;
			}
		}
		else
		{
			oldYScale = yScaleFactor;
			// Records chartHeight, which equals width in the y pass because drawCommon always
			// calls it with chartHeight.
			oldHeight = chartHeight;
			yChangedFlg = changedFlg;

			if (tmpwedges != null)
			{
				yAxisWedges = tmpwedges;
			}

			if (changedFlg)
			{
				yWedgeCount = wedgeCount;
			}
		}
	}


  /**
   * Down arrow: axis charts zoom y out one step, never below 1; pie charts scroll the legend one
   * slice down. The pie bound keeps the last window full: with 20 slices and 15 rows dataStartX
   * stops at 5, and when every slice fits the step is undone at once.
   */
  private void bottomCtrlPressed()
  {
    switch (chartMode)
    {
      case BAR_CHART:
      case LINE_CHART:
      case PLOT_CHART:
        yScaleFactor--;
        if (yScaleFactor < 1)
        {
          yScaleFactor = 1;
        }

        break;
      case PIE_CHART:
        dataStartX++;
        if (dataStartX > (totalPieCount - pieLegendCount))
        {
          dataStartX--;
        }
        break;
    }
  }

  /**
   * Draws the visible bars after drawCommon has set xSpace, xWedgeCount and the y wedges; heights
   * are refreshed only when the wedges changed. Each bar is xSpace wide and followed by an equal
   * gap, starting xSpace right of the y axis, and its legend row counts from the first visible
   * bar.
   */
  private void drawBar(Graphics g)
  {
    long tmp[];

    drawCommon(g);

    tmp = adjustValues(barData, Y_WEDGE);

    if (tmp != null)
    {
      yHeights = tmp;
    }


    // Same size test as drawCommon, which has already skipped the axes when the area is this
    // small.
    if ( (chartWidth <= xSpace) || (chartHeight <= 10))
    {
      return;
    }

    for (int i = dataStartX; i <
         dataStartX + xWedgeCount; i++)
    {
      g.setColor(barColor[i]);
      // The hovered bar is skipped while glowToggle is true so it blinks, but its legend entry is
      // still drawn; each bar is a raised rectangle rising from the bottom edge.
      if ( (i != (dataStartX + glowCount)) || (glowToggle == false))
      {
        g.fill3DRect(chartX + xStart,
            chartY + (chartHeight - (int) (yHeights[i])),
            xSpace, (int) (yHeights[i]), true);
      }

      drawLegend(i - dataStartX,
                 "(" + manipulatedData[i] + ") " + barNames[i], barColor[i],
                 SystemColor.windowText, g);

      xStart += xSpace * 2;
    }
  }

  /**
   * Draws the frame shared by bar, line and plot charts: the x layout, the rebuilt y wedges (and x
   * wedges for plots), the controller, zoom readouts, title, axis texts, axes and y gridlines with
   * labels. It sets fmetrics, which drawTitle reads, and the xSpace and xWedgeCount that drawBar
   * and drawLineChart loop over.
   */
  private void drawCommon(Graphics g)
  {
    totalXCount = totalDataCount;

    // XScaling section.

    if (chartMode != PLOT_CHART)
    {
      // xSpace must be known before getVisibleXCount, which fits as many 2*xSpace slots as the
      // width and the legend column allow.
      xSpace = getXSpace(chartWidth);

      xWedgeCount = getVisibleXCount(chartWidth,
                                     chartHeight - TOP_OFFSET, xSpace,
                                     LEGEND_SIZE + LEGEND_GAP);

      xStart = xSpace;
    }
    else
    {
      // For plots there is no item spacing; xSpace just under chartWidth makes the later size
      // checks depend on the height alone.
      xSpace = chartWidth - 1;
    }

    int leftScaleWidth = 0;

    // XScaling ends.


    // YScaling begins.

    adjustWedges(chartHeight, Y_WEDGE);

    if (chartMode == PLOT_CHART)
    {
      adjustWedges(chartWidth, X_WEDGE);
    }

    ////////////////////////////////
    // Y Scaling ends.


    //////////////////////////////////////////////
    // Drawing the chart controller begins.

    if ( (getBounds().width > MIN_CTRL_WIDTH) &&
        (getBounds().height > MIN_CTRL_HEIGHT) && (controllerRequired == true))
    {
      // drawController also replaces the hit rectangles, so when it is skipped the buttons keep
      // their last positions, or stay null if never drawn.
      drawController(g, getBounds().width
                     , getBounds().height);
    }

    ///////////////////////////////
    // Drawing the chart controller ends.

    //////////////////////////
    // Drawing the axes begins

    g.setColor(SystemColor.windowText);

    // An area 10 pixels high or less, or no wider than one slot, gets no axes or data; the
    // controller has already been drawn above.
    if ( (chartWidth <= xSpace) || (chartHeight <= 10))
    {
      return;
    }

    fmetrics = g.getFontMetrics();

		if (chartMode == PLOT_CHART)
    {
      // Zoom readouts are right-aligned 10 pixels from the panel edge, one per text line.
      String xstr = "Zoom Factor (xAxis) = " + xScaleFactor;

      g.drawString(xstr,
                   getBounds().width
                   - fmetrics.charsWidth(xstr.toCharArray(), 0, xstr.length()) - 10,
                   fmetrics.getHeight() + 5);

      String ystr = "Zoom Factor (yAxis) = " + yScaleFactor;

      g.drawString(ystr,
                   getBounds().width
                   - fmetrics.charsWidth(ystr.toCharArray(), 0, ystr.length()) - 10,
                   2 * fmetrics.getHeight() + 5);


      /////////////////////////////////////
      ////// X WEDGES BEGIN
      // Drawing the x wedges with numbers. Here only for plot charts.

      for (int i = 0; i < xWedgeCount; i++)
      {
        // The reversed copy puts the wedges in ascending order; reading it at xWedgeCount-i-1
        // gives xAxisWedges[i] when both hold xWedgeCount entries, so label i, drawn i gridlines
        // left of the right edge, shows the top value at the far right.
        double copyWedges[] = new double[xAxisWedges.length];

        int c = copyWedges.length - 1;

        for (int f = 0; f < copyWedges.length; f++)
        {
          copyWedges[f] = xAxisWedges[c];
          c--;
        }

        String str = nf.format(minXVal + copyWedges[xWedgeCount - i - 1]);

        // Removes grouping commas so the length check below counts only digits and a decimal
        // point.
        StringTokenizer st = new StringTokenizer(str, ",");
        StringBuffer stb = new StringBuffer();

        while (st.hasMoreElements())
        {
          stb.append(st.nextToken());
        }

        String tmp = stb.toString();

        int textLength = tmp.length();

        // Labels longer than three characters shrink to three digits in E form: 12345 becomes
        // 1.23E4, 1234.5 is cut to 1234 and becomes 1.23E3, and 12.75 keeps only its integer part,
        // 12.
        if (textLength > 3)
        {
          if (tmp.indexOf(".") == -1)
          {
            char one = tmp.charAt(0);
            char two = tmp.charAt(1);
            char three = tmp.charAt(2);

            tmp = "" + one + "." + two + three + "E" + (textLength - 1) + "";
          }
          else
          {
            tmp = tmp.substring(0, tmp.indexOf("."));

            if (tmp.length() > 2)
            {
              char one = tmp.charAt(0);
              char two = tmp.charAt(1);
              char three = tmp.charAt(2);

              tmp = "" + one + "." + two + three + "E" + (tmp.length() - 1) + "";
            }
          }
        }

        // X labels sit one legend row below the x axis, WEDGE_GAP pixels apart from the right edge
        // leftward.
        g.drawString("" + tmp,
                     chartX + (chartWidth -
                               i * WEDGE_GAP),
                     chartHeight + TOP_OFFSET + (LEGEND_SIZE + LEGEND_GAP));
      }

      /////////////////////
      //X WEDGES END
    }
    else
    {
      // Bar and line charts zoom only on y, so only that readout is shown.
      String str = "Zoom Factor (yAxis) = " + yScaleFactor;

      g.drawString(str,
                   getBounds().width
                   - fmetrics.charsWidth(str.toCharArray(), 0, str.length()) - 10,
                   fmetrics.getHeight() + 5);
    }


    // Draw title, x axis and y axis text if set.

    drawTitle(g);


    // X axis text is centred under the chart below the label row and is left out when wider than
    // the chart.
    if ( (XAxisText != null))
    {
      char ctitle[] = XAxisText.toCharArray();

      int textLength = fmetrics.charsWidth(ctitle, 0, ctitle.length);

      if (chartWidth > textLength)
      {
        g.drawString(XAxisText,
                     LEFT_OFFSET +
                     chartWidth / 2 -
                     textLength / 2,
                     chartHeight + TOP_OFFSET + (LEGEND_SIZE + LEGEND_GAP) + 10);
      }
    }


    // Actual axes begin

    g.setColor(SystemColor.controlShadow);

    // Vertical axis along the left edge of the area, horizontal axis along its bottom.
    g.drawLine(chartX, chartY, chartX, chartY + chartHeight);
    g.drawLine(chartX, chartY + chartHeight, chartWidth + LEFT_OFFSET, chartY + chartHeight);


    /////////////////////////////////////
    // Y AXIS WEDGES BEGIN

    for (int i = 0; i < yWedgeCount; i++)
    {
      // Gridline i sits i*WEDGE_GAP pixels above the bottom; yAxisWedges is descending, so index
      // yWedgeCount-i-1 gives 0 at the bottom and the top wedge at the highest line, each with
      // minYVal added back.
      g.drawLine(LEFT_OFFSET - 3, chartY + (chartHeight - i * WEDGE_GAP), LEFT_OFFSET + 3,
                 chartY + (chartHeight - i * WEDGE_GAP));

      String str = nf.format(minYVal + yAxisWedges[yWedgeCount - i - 1]);

      StringTokenizer st = new StringTokenizer(str, ",");

      StringBuffer stb = new StringBuffer();

      while (st.hasMoreElements())
      {
        stb.append(st.nextToken());
      }
      str = stb.toString();

      int textLength = str.length();
      // Same shortening as the x labels, with the result in parentheses: 12345 becomes (1.23E4)
      // and 12.75 becomes (12); labels of three characters or fewer are drawn as they are.
      if (textLength > 3)
      {
        if (str.indexOf(".") == -1)
        {
          char one = str.charAt(0);
          char two = str.charAt(1);
          char three = str.charAt(2);

          str = "(" + one + "." + two + three + "E" + (textLength - 1) + ")";
        }
        else
        {
          str = str.substring(0, str.indexOf("."));
          if (str.length() > 2)
          {
            char one = str.charAt(0);
            char two = str.charAt(1);
            char three = str.charAt(2);

            str = "(" + one + "." + two + three + "E" + (str.length() - 1) + ")";
          }
          else
          {
            str = "(" + str + ")";
          }
        }
      }

      // The label is right-aligned 3 pixels left of the axis; leftScaleWidth keeps the widest so
      // the y axis text can be placed clear of every label.
      int tmp = fmetrics.charsWidth(str.toCharArray(), 0, str.length()) + 3;

      if (tmp > leftScaleWidth)
      {
        leftScaleWidth = tmp;
      }


      g.drawString(str, chartX - (int) (tmp),
                   chartY + (chartHeight - i * WEDGE_GAP));
      g.drawLine(chartX, chartY + (chartHeight - i * WEDGE_GAP),
                 chartX + chartWidth,
                 chartY + (chartHeight - i * WEDGE_GAP));
    }

    ///////////////////////////////////
    // Y AXIS WEDGES END.

    g.setColor(SystemColor.windowText);

    if ( (YAxisText != null))
    {
      int charHeight = fmetrics.getHeight();
      int tmp = charHeight;

      // To center the text on the Y axis get text width and find how many characters can be accomodated

      int yCharCountHeight = charHeight * YAxisText.length();

      // The y text is written one character per line, centred on the chart's vertical midpoint,
      // and only when every character fits in the chart height.
      if (chartHeight > yCharCountHeight)
      {
        for (int i = 0; i < YAxisText.length(); i++)
        {
          g.drawString(YAxisText.substring(i, i + 1), chartX - leftScaleWidth - (LEGEND_TEXT_GAP + LEGEND_GAP),
                       chartHeight / 2 - yCharCountHeight / 2 + tmp);
          tmp += charHeight;
        }
      }
    }

  }

  /**
   * Paints the four arrow buttons as triangles in a 3x3 grid of 15-pixel cells whose corner sits 5
   * pixels from the panel's bottom-right, with darker and lighter edges for a raised look, then
   * records their hit rectangles. Example: a 600x400 panel puts the grid at (550, 350). For bar
   * and line charts the left and right arrows appear only while there is data to scroll to that
   * way; pie and plot charts always show all four.
   */
  private void drawController(Graphics g, int width, int height)
  {
    //Draw controllerSpace.

    int border = 5;
    int controllerSize = 15;

    int startX = width - 3 * controllerSize - border;
    int startY = height - 3 * controllerSize - border;

    // Draw the controller bottonspace.

    // Left button with the left arrow.

    g.setColor(SystemColor.control);

    int[] leftX =
        {
        startX + 1, startX + controllerSize - 1, startX + controllerSize - 1};
    int[] leftY =
        {
        startY + controllerSize + (controllerSize - 1) / 2, startY + controllerSize + 1,
        startY + controllerSize * 2 - 1};

    // Pie and plot charts use left and right for rotation and x zoom, which do not depend on
    // dataStartX.
    if (chartMode == PIE_CHART || chartMode == PLOT_CHART)
    {
      g.fillPolygon(leftX, leftY, 3);
    }
    else if (dataStartX > 0)
    {
      g.fillPolygon(leftX, leftY, 3);
    }

    // Right button with the right arrow.

    int[] rightX = {
      startX + 2 * controllerSize + 1, startX + 2 * controllerSize + 1, startX + 3 * controllerSize - 1};

    int[] rightY = {
      startY + controllerSize + 1, startY + controllerSize * 2 - 1, startY + controllerSize + (controllerSize - 1) / 2};


    if (chartMode == PIE_CHART || chartMode == PLOT_CHART)
    {
      g.fillPolygon(rightX, rightY, 3);
    }
    else if (dataStartX + xWedgeCount < totalDataCount)
    {
      g.fillPolygon(rightX, rightY, 3);
    }

    // Top Button with up arrow.

    int[] topX = {
      startX + controllerSize + 1, startX + 2 * controllerSize - 1, startX + controllerSize + (controllerSize - 1) / 2};

    int[] topY = {
      startY + controllerSize - 1, startY + controllerSize - 1, startY + 1};

    g.fillPolygon(topX, topY, 3);


    // Bottom Button with down arrow.

    int[] botX = {
      startX + controllerSize + 1, startX + 2 * controllerSize - 1, startX + controllerSize + (controllerSize - 1) / 2};

    int[] botY = {
      startY + controllerSize * 2 + 1, startY + controllerSize * 2 + 1, startY + controllerSize * 3 - 1};

    g.fillPolygon(botX, botY, 3);


    // UI components.

    g.setColor(SystemColor.controlShadow);

    // Some shadow effects

    if (chartMode == PIE_CHART || chartMode == PLOT_CHART)
    {
      g.drawLine(leftX[0], leftY[0], leftX[2], leftY[2]); // For left arrow
      g.drawLine(leftX[2], leftY[2], leftX[1], leftY[1]);
    }
    else
    {
      if (dataStartX > 0)
      {
        g.drawLine(leftX[0], leftY[0], leftX[2], leftY[2]); // For left arrow
        g.drawLine(leftX[2], leftY[2], leftX[1], leftY[1]);
      }
    }

    g.drawLine(topX[0], topY[0], topX[1], topY[1]); // for top arrow
    g.drawLine(topX[1], topY[1], topX[2], topY[2]);

    if (chartMode == PIE_CHART || chartMode == PLOT_CHART)
    {
      g.drawLine(rightX[1], rightY[1], rightX[2], rightY[2]); // for right arrow
    }
    else
    {
      if (dataStartX + xWedgeCount < totalDataCount)
      {
        g.drawLine(rightX[1], rightY[1], rightX[2], rightY[2]); // for right arrow
      }
    }

    g.drawLine(botX[2], botY[2], botX[1], botY[1]); // for bottom arrow



    g.setColor(SystemColor.control.brighter());

    if (chartMode == PIE_CHART || chartMode == PLOT_CHART)
    {
      g.drawLine(leftX[0], leftY[0], leftX[1], leftY[1]); // For left arrow
    }
    else
    {
      if (dataStartX > 0)
      {
        g.drawLine(leftX[0], leftY[0], leftX[1], leftY[1]); // For left arrow
      }
    }

    if (chartMode == PIE_CHART || chartMode == PLOT_CHART)
    {
      g.drawLine(rightX[0], rightY[0], rightX[2], rightY[2]); // For right arrow
      g.drawLine(rightX[1], rightY[1], rightX[0], rightY[0]);

    }
    else
    {
      if (dataStartX + xWedgeCount < totalDataCount)
      {
        g.drawLine(rightX[0], rightY[0], rightX[2], rightY[2]); // For right arrow
        g.drawLine(rightX[1], rightY[1], rightX[0], rightY[0]);
      }
    }

    g.drawLine(topX[0], topY[0], topX[2], topY[2]); // for top arrow
    g.drawLine(botX[2], botY[2], botX[0], botY[0]); // for bottom arrow
    g.drawLine(botX[1], botY[1], botX[0], botY[0]);

    // Set the bounding rectangles for the arrows for mouse clicks on them.

    leftCtrl = new Rectangle(startX, startY + controllerSize, controllerSize, controllerSize);
    // Each hit area is one cell: left and right in the middle row, up and down in the middle
    // column; the centre cell is not a button.
    rightCtrl = new Rectangle(startX + 2 * controllerSize, startY + controllerSize, controllerSize, controllerSize);
    topCtrl = new Rectangle(startX + controllerSize, startY, controllerSize, controllerSize);
    botCtrl = new Rectangle(startX + controllerSize, startY + 2 * controllerSize, controllerSize, controllerSize);

  }

  /**
   * Draws legend row pos in the column right of the chart: a raised colour box at x =
   * chartWidth+80, y = 20+15*pos, with the text 10 pixels to its right on the box's bottom line.
   * Example: row 2 sits at y 50. mouseMoved inverts this layout to find the hovered row.
   */
  private void drawLegend(int pos, String text, Color colorTop, Color colorBot, Graphics g)
  {
    // Drawing the legend.

    legendStart = TOP_OFFSET + pos * (LEGEND_SIZE + LEGEND_GAP);

    g.setColor(colorTop);
    g.fill3DRect(chartWidth + LEFT_OFFSET + LEGEND_TEXT_GAP, legendStart, LEGEND_SIZE, LEGEND_SIZE, true);

    g.setColor(colorBot);

    if (text != null)
    {
      g.drawString(text, chartWidth + LEFT_OFFSET + LEGEND_TEXT_GAP + LEGEND_SIZE + LEGEND_TEXT_GAP, legendStart + LEGEND_SIZE);
    }

    // Drawing for the legend ends.
  }

  /**
   * Draws every series over the drawCommon frame, each as boxes at its points joined by lines from
   * dataStartX across up to xWedgeCount points, plus one legend row per series. Points are
   * 2*xSpace apart starting xSpace right of chartX, which is moved here to 15 pixels past the y
   * axis and stays there until the next paint resets it.
   */
  private void drawLineChart(Graphics g)
  {
    drawCommon(g);

    if ( (chartWidth <= xSpace) || (chartHeight <= 10))
    {
      return;
    }

    for (int j = 0; j < totalSeriesCount; j++)
    {
      // yHeights scaling
      long[] tmp = adjustValues(seriesData[j], Y_WEDGE);

      if (tmp != null)
      {
        ySeriesHeights[j] = tmp;
      }

      // Each series restarts at the left; oldXStart of 0 places the segment from the point before
      // dataStartX at chartX itself.
      oldXStart = 0;
      xStart = xSpace;

    int ending = dataStartX + xWedgeCount;

    // Do not run past the end of a series shorter than the visible count.

    if (ending > seriesLengths[j])
      ending = seriesLengths[j];

    g.setColor(seriesColors[j]);

    chartX = LEFT_OFFSET + LEGEND_GAP + 10;

    // The loop draws a point's box only when the point has a predecessor, so the box for index 0
    // comes from here; it is skipped when this series ends before the window.
    if (dataStartX < ySeriesHeights[j].length)
      g.drawRect(chartX + xSpace - POINT_OFFSET,
                 chartY + (
          chartHeight -
          (int)
          ySeriesHeights[j]
          [dataStartX]) -
                 POINT_OFFSET, POINT_WIDTH,
                 POINT_WIDTH);

    for (int i = dataStartX; i < ending; i++)
      {
        // Index 0 has no predecessor, so the loop draws no segment, label or box for it.
        if (i - 1 >= 0)
        {
          // Label on x Axis.

          g.drawLine(chartX + oldXStart,
                     chartY + (
              chartHeight -
              (int) ySeriesHeights[j][
              i - 1]), chartX + xStart,
                     chartY +
                     (chartHeight -
                      (int) ySeriesHeights[j][i]));

          int startY = chartHeight + chartY + 15;

          // The label written at the previous point is i, that point's 1-based position; with
          // dataStartX 0 the points read 1, 2, 3 from the left, and the label after the loop gives
          // the last point the value ending.
          g.drawString("" + new Integer(i), chartX + oldXStart, startY);

          // Vertical gridline at each labelled point, up to the top of the chart.
          g.drawLine(chartX + oldXStart, chartHeight + chartY, chartX + oldXStart, TOP_OFFSET);


          // for x axis label end

          // Dots drawn of line graphs.

          g.drawRect(chartX + xStart - POINT_OFFSET, chartY + (chartHeight - (int) ySeriesHeights[j][i]) - POINT_OFFSET, POINT_WIDTH, POINT_WIDTH);
        }

        oldXStart = xStart;

        xStart += xSpace * 2;
      }

      // Label on x Axis.
      g.drawString("" + new Integer(ending), chartX + oldXStart, chartHeight + chartY + 15);
      g.drawLine(chartX + oldXStart, chartHeight + chartY, chartX + oldXStart, TOP_OFFSET);

      drawLegend(j, seriesNames[j], seriesColors[j], SystemColor.windowText, g);

    }
  }

  /**
   * Draws the pie into the offscreen pieCopy as an ellipse as wide as the smaller chart side, then
   * copies it to chartX, chartY; the legend and controller go straight onto g. It does not go
   * through drawCommon, so it sets fmetrics itself before drawTitle needs it and draws the
   * controller whenever controllerRequired is set, without the minimum size test.
   */
  private void drawPieChart(Graphics g)
  {
    fmetrics = g.getFontMetrics();

    drawTitle(g);

    if (controllerRequired == true)
    {
      drawController(g, getBounds().width, getBounds().height);
    }

    // Legend rows that fit beside the chart; a chart height of 350 gives (350-20)/15 = 22 rows.
    pieLegendCount = (chartHeight - TOP_OFFSET) / (LEGEND_SIZE + LEGEND_GAP);

    int useAngle = pieStartAngle;

    pieCopy = null;

    if (chartWidth <= 0 || chartHeight <= 0)
    {
      return;
    }

    // The image is only as large as the chart area, so the ellipse and its depth layers are
    // clipped to it.
    pieCopy = createImage(chartWidth, chartHeight);
    if (pieCopy == null)
    {
      return;
    }
    Graphics copy = pieCopy.getGraphics();
    copy.setClip(0, 0, chartWidth, chartHeight);
    copy.setColor(getBackground());
    copy.fillRect(0, 0, chartWidth, chartHeight);

    if (chartHeight > chartWidth)
    {
      pieRadius = chartWidth;
    }
    else
    {
      pieRadius = chartHeight;
    }

    int startX, startY;
    startY = TOP_OFFSET;
    startX = 0;

    copy.setColor(Color.black);

    // Depth layers go from pieDepth down to 1, each the whole pie in darker colours shifted k
    // pixels down, so nearer layers cover farther ones and the face drawn afterwards covers them
    // all, leaving a band that reads as the side.
    for (int k = pieDepth; k >= 1; k--)
    {
      int tmpAngle = pieStartAngle;
      for (int i = 0; i < pieSlices; i++)
      {
        // A slice's angle is its share of 360 degrees, rounded: values 1, 1 and 2 give 90, 90 and
        // 180. Angles accumulate from the start angle, so each slice begins where the previous one
        // ended.
        long useAngle1 = Math.round(360 * (pieData[i] / totalPieValue));

        // The slice under the mouse blinks by being left out every other tick.

        if (glowToggle != true || glowCount == -1 || i != dataStartX + glowCount)
        {
          copy.setColor(pieColors[i].darker());

          copy.fillArc(startX, startY + k, pieRadius, (int) (pieRadius / ASPECT_FUDGE),
                        tmpAngle, (int) useAngle1);
        }

        tmpAngle += (int) (useAngle1);

      }
    }

    for (int i = 0; i < pieSlices; i++)
    {
      long useAngle1 = Math.round(360 * (pieData[i] / totalPieValue));

      if (glowToggle != true || glowCount == -1 || i != dataStartX + glowCount)
      {
        copy.setColor(pieColors[i]);
        copy.fillArc(startX, startY, pieRadius, (int) (pieRadius / ASPECT_FUDGE),
                      useAngle, (int) useAngle1);
      }

      useAngle += (int) (useAngle1);

      //No need to display more covered elements than the height range allows.

      if (!
          (i >= dataStartX && i < dataStartX + pieLegendCount))
      {
        continue;
      }

      // Legend rows count from dataStartX, matching the slice index dataStartX + glowCount that
      // the blink and the tooltip use.
      drawLegend(i - dataStartX, "(" + nf.format(piePercentages[i]) + "%) " + pieNames[i],
                 pieColors[i],
                 SystemColor.windowText, g);
    }
    // Copied once every slice is done; the title is drawn again afterwards so it ends up on top of
    // the image.
    g.drawImage(pieCopy, chartX, chartY, null);
    copy.dispose();

    drawTitle(g);

  }

  /**
   * Draws the plot over the drawCommon frame: x and y values become pixel offsets through the x
   * and y wedges, and consecutive points, sorted by x in setPlotChartData, are joined by lines
   * with a 6-pixel box centred on each. The last box is drawn after the loop because each pass
   * boxes only the earlier point of its pair.
   */
  public void drawPlotChart(Graphics g)
  {
    long tmp[];

    drawCommon(g);

    g.setColor(plotColor);

    tmp = adjustValues(xPlots, X_WEDGE);

    if (tmp != null)
    {
      xPoints = tmp;
    }

    tmp = adjustValues(yPlots, Y_WEDGE);

    if (tmp != null)
    {
      yPoints = tmp;
    }

    for (int i = 1; i < xPoints.length; i++)
    {
      g.drawLine(chartX + (int) xPoints[i - 1], chartY + (chartHeight - (int) yPoints[i - 1]),
                 chartX + (int) xPoints[i], chartY + (chartHeight - (int) yPoints[i]));

      g.drawRect(chartX + (int) xPoints[i - 1] - 3, chartY + (chartHeight - (int) yPoints[i - 1]) - 3, 6, 6);
    }

    g.drawRect(chartX + (int) xPoints[xPoints.length - 1] - 3, chartY + (chartHeight - (int) yPoints[xPoints.length - 1]) - 3, 6, 6);
	}

  /**
   * Centres the title over the chart with its baseline at TOP_OFFSET, and leaves it out when wider
   * than the chart; fmetrics must already be set by the caller's drawing pass.
   */
  private void drawTitle(Graphics g)
  {
    if ( (chartTitle != null))
    {
      char ctitle[] = chartTitle.toCharArray();

      int textLength = fmetrics.charsWidth(ctitle, 0, ctitle.length);

      if (chartWidth > textLength)
      {
        g.drawString(chartTitle,
                     LEFT_OFFSET + chartWidth / 2 - textLength / 2,
                     TOP_OFFSET);
      }
    }
  }


  public Insets getInsets()
  {
    return insets;
  }

  /**
   * Largest element, or 0 for a null or empty array; used to find the longest line series.
   */
  private int getMaxVal(int arr[])
  {
    int max = 0;

    if (arr == null || arr.length == 0)
    {
      return max;
    }

    max = arr[0];

    for (int i = 1; i < arr.length; i++)
    {
      if (arr[i] > max)
      {
        max = arr[i];
      }
    }

    return max;
  }


  /**
   * Largest value, or 0 for a null or empty array, so an empty data set gives a top value of 0.
   */
  private double getMaxVal(double barData[])
  {
    double max = 0D;

    if (barData == null || barData.length == 0)
    {
      return max;
    }

    max = barData[0];

    for (int i = 1; i < barData.length; i++)
    {
      if (barData[i] > max)
      {
        max = barData[i];
      }
    }

    return max;
  }

  /**
   * Smallest value, or 0 for a null or empty array.
   */
  private double getMinVal(double barData[])
  {
    double min = 0D;

    if (barData == null || barData.length == 0)
    {
      return min;
    }

    min = barData[0];

    for (int i = 1; i < barData.length; i++)
    {
      if (barData[i] < min)
      {
        min = barData[i];
      }
    }

    return min;
  }

  public int getPieDepth()
  {
    return pieDepth;
  }

  /**
   * Returns size colours whose components are each drawn from 0 to max-1, so 150 keeps line
   * colours darker than the 255 used for bars and slices; in mono bar mode every entry is
   * monoBarColor. The loop compares Color objects by reference: tmpColor1 still refers to the
   * previous entry's colour when a pass starts, so the test against tmpColor2 forces a new random
   * colour for each entry.
   */
  private Color[] getRandomColorArray(int size, int max)
  {
    Color tmpColor[] = new Color[size];

    Color tmpColor1 = Color.black;

    Color tmpColor2 = tmpColor1;

    int tmpMax = max;

    Color ignoreColor = getBackground();

    for (int i = 0; i < tmpColor.length;
         i++)
    {
      if (monoBarFlg == true && chartMode == BAR_CHART)
      {
        tmpColor1 = monoBarColor;
      }
      else
      {

        while (tmpColor1 == Color.black || tmpColor1 == Color.white
               || tmpColor1 == tmpColor2 || tmpColor1 == ignoreColor)
        {
          tmpColor1 = new Color( (int) (tmpMax * Math.random()),
                                (int) (tmpMax * Math.random()),
                                (int) (tmpMax * Math.random()) );
        }
      }

      tmpColor[i] = tmpColor1;

      tmpColor2 = tmpColor1;
    }

    return tmpColor;
  }

  /**
   * Counts how many 2*space slots fit in width while the legend rows of legsize still fit in
   * height, then caps the count at the data count. Example: width 300, space 20, height 200,
   * legsize 15 stops at 8 because 320 is not below 300, leaving 7.
   */
  private int getVisibleXCount(int width, int height, int space, int legsize)
  {
    int totalvalues = totalDataCount;
    int oldVisibleCount = xWedgeCount;
    int size = 1;
    while (size * (space * 2) < width)
    {
      if (size *
          legsize >=
          height)
      {
        break;
      }

      size++;
    }

    size--;

    if (size > totalvalues)
    {
      size = totalvalues;
    }

    // When the count changes, dataStartX moves by the difference so the right end of the window
    // stays put; after new bar data xWedgeCount is 0, so the shift goes negative and is clamped to
    // 0.
    if (oldVisibleCount != size)
    {
      dataStartX -= (size - oldVisibleCount);
    }

    if (dataStartX < 0)
    {
      dataStartX = 0;
    }

    return size;
  }


  /**
   * Finds the widest item width from MIN_X_WIDTH up to MAX_X_WIDTH at which all items with equal
   * gaps still fit, less one. Example: width 300 with 6 items stops at 25 (25*2*6 = 300) and
   * returns 24; 50 items fail at once and return 9, and getVisibleXCount then limits how many are
   * shown.
   */
  private int getXSpace(int width)
  {
    int step = MIN_X_WIDTH;
    while (step * (2) * totalDataCount < width)
    {
      if (step >= MAX_X_WIDTH)
      {
        break;
      }

      step++;
    }

    step--;

    return step;

  }

  /**
   * Runs whenever the layout is invalidated, such as on a resize.
   */
  public void invalidate()
  {
    super.invalidate();

    //force the offscreen to be recreated with the appropriate size.

    offScreenPaint = null;
  }

  /**
   * Left arrow: bar and line charts scroll back one item, stopping at 0; pie charts turn the start
   * angle 15 degrees counterclockwise, up to 360; plot charts zoom x out one step, never below 1.
   */
  private void leftCtrlPressed()
  {
    switch (chartMode)
    {
      case BAR_CHART:
      case LINE_CHART:
        if (dataStartX > 0)
        {
          dataStartX--;
          if (dataStartX < 0)
          {
            dataStartX = 0;
          }
        }
        break;
      case PIE_CHART:
        pieStartAngle += 15;
        if (pieStartAngle > 360)
        {
          pieStartAngle = 360;
        }
        break;
      case PLOT_CHART:
        xScaleFactor--;

        if (xScaleFactor < 1)
        {
          xScaleFactor = 1;
        }

        break;
    }
  }

  /**
   * Runs one step of whichever arrow contains the click, then repaints. The edge tests are strict,
   * so a click on a button's border pixel only repaints. The four rectangles are set together, so
   * testing leftCtrl for null covers all of them.
   */
  public void mouseClicked(MouseEvent e)
  {
    mouseX = e.getX();
    mouseY = e.getY();

    if (leftCtrl == null)
    {
      return;
    }

    if (mouseX >
        leftCtrl.x && mouseX < leftCtrl.x + leftCtrl.width && mouseY > leftCtrl.y &&
        mouseY < leftCtrl.y + leftCtrl.height)
    {
      leftCtrlPressed();
    }
    else if (mouseX > rightCtrl.x && mouseX < rightCtrl.x + rightCtrl.width && mouseY > rightCtrl.y && mouseY < rightCtrl.y + rightCtrl.height)
    {
      rightCtrlPressed();
    }
    else if (mouseX > topCtrl.x && mouseX < topCtrl.x + topCtrl.width && mouseY > topCtrl.y && mouseY < topCtrl.y + topCtrl.height)
    {
      topCtrlPressed();
    }
    else if (mouseX > botCtrl.x && mouseX < botCtrl.x + botCtrl.width && mouseY > botCtrl.y && mouseY < botCtrl.y + botCtrl.height)
    {
      bottomCtrlPressed();
    }

    repaint();
  }


  public void mouseDragged(MouseEvent e)
  {}

  public void mouseEntered(MouseEvent e)
  {}

  public void mouseExited(MouseEvent e)
  {}

  /**
   * Tracks the pointer over the legend boxes: inside that column glowCount becomes the row under
   * the pointer, the blink timer starts once and a tooltip shows the entry; outside, glowCount is
   * reset, the timer stops and a repaint brings back any item hidden mid-blink.
   */
  public void mouseMoved(MouseEvent e)
  {
    int eventX = e.getX();
    int eventY = e.getY();

    int xMin, xMax, yMin, yMax;

    xMin = chartWidth + LEFT_OFFSET + LEGEND_TEXT_GAP;

    xMax = xMin + LEGEND_SIZE;

    yMin = TOP_OFFSET;

    if (chartMode != PIE_CHART)
    {
      // The column is as tall as the legend rows drawn for the current mode.
      yMax = yMin + (LEGEND_SIZE + LEGEND_GAP) * xWedgeCount;
    }
    else
    {
      yMax = yMin + (LEGEND_SIZE + LEGEND_GAP) * pieLegendCount;
    }

    // Rows begin at TOP_OFFSET 20 and are 15 apart, so the row index is the pointer height over 15
    // less one: y 40 gives 40/15 - 1 = 1, the second row.
    if (eventX > xMin && eventX < xMax && eventY > yMin && eventY < yMax)
    {
      // Determine the index of the legend the mouse is on.

      glowCount = (eventY / (LEGEND_SIZE + LEGEND_GAP) - 1);

      if (timerActive == false)
      {
        timerActive = true;
        toggleTimer.start();
      }

      this.setCursor(HAND_CURSOR);

      // Bars and pie slices are looked up at dataStartX + glowCount; line series are not scrolled,
      // so glowCount is used directly.
      if (chartMode == BAR_CHART && glowCount < xWedgeCount)
      {
        setToolTipText("(" + manipulatedData[dataStartX + glowCount] + ") " +
                       barNames[dataStartX + glowCount]);
      }
      else if (chartMode == LINE_CHART && glowCount < seriesNames.length)
      {
        setToolTipText(seriesNames[glowCount]);
      }
      else if (chartMode == PIE_CHART && glowCount < pieLegendCount)
      {
        if (dataStartX + glowCount < pieNames.length)
        {
          setToolTipText("(" + nf.format( (piePercentages[dataStartX + glowCount])) + "%) " +
                        pieNames[dataStartX + glowCount]);
        }
      }
    }
    else
    {
      glowCount = -1;
      if (timerActive == true)
      {
        toggleTimer.stop();
        timerActive = false;
        repaint();
      }
      this.setCursor(NORMAL_CURSOR);
      setToolTipText(null);
    }
  }

  /**
   * Records the press point and starts a new stepping thread; mouseReleased clears threadFlag to
   * end it. The thread keeps using this press point, since drags do not update mouseX and mouseY.
   */
  public void mousePressed(MouseEvent e)
  {
    mouseX = e.getX();
    mouseY = e.getY();

    threadFlag = true;
    t = new Thread(this, "Chart");
    t.start();
  }

  public void mouseReleased(MouseEvent e)
  {
    // Stops the repeating zoom thread started in mousePressed.
    threadFlag = false;
  }

  /**
   * Draws the wallpaper and border, sizes the chart area from the current bounds and dispatches on
   * chartMode; every draw method depends on chartX, chartY, chartWidth and chartHeight being reset
   * here first. Example: a 600x400 panel gives a 330x350 area at (70, 20), with 200 pixels on the
   * right for the legend.
   */
  public void paint(Graphics g)
  {
    super.paint(g);

    int panelWidth = getBounds().width;
    int panelHeight = getBounds().height;

    if (wallPaper != null)
    {
      int imgWidth = wallPaper.getWidth(this);
      int imgHeight = wallPaper.getHeight(this);
      // One more tile than fits is laid in each direction so the remainder is covered: 250/100 = 2
      // gives 3 columns, each offset one pixel right and down.
      int xRep = panelWidth / imgWidth;
      int yRep = panelHeight / imgHeight;

      // A negative count arises only from a non-positive image size and is treated as 0, so a
      // single tile is still drawn.
      if (xRep < 1)
      {
        xRep = 0;
      }

      if (yRep < 1)
      {
        yRep = 0;
      }

      for (int i = 0; i < yRep + 1; i++)
      {
        for (int j = 0; j < xRep + 1; j++)
        {
          g.drawImage(wallPaper, j * imgWidth + 1, i * imgHeight + 1, this);
        }
      }
    }

    if (Border == true)
    {
      g.setColor(SystemColor.windowBorder);
      g.drawRect(0, 0, getBounds().width - 1, getBounds().height - 1);
    }

    chartWidth = getBounds().width - LEFT_OFFSET - RIGHT_OFFSET;
    chartHeight = getBounds().height - TOP_OFFSET - BOTTOM_OFFSET;

    chartX = LEFT_OFFSET;
    chartY = TOP_OFFSET;


    if (chartMode == BAR_CHART)
    {
      drawBar(g);
    }
    else if (chartMode == LINE_CHART)
    {
      drawLineChart(g);
    }
    else if (chartMode == PIE_CHART)
    {
      drawPieChart(g);
    }
    else if (chartMode == PLOT_CHART)
    {
      drawPlotChart(g);
    }
  }

  /**
   * Prints on a separate non-daemon thread, so the caller returns at once and the JVM does not
   * exit before the page is sent.
   */
  public void printChart(Frame frame)
  {
    final PrintThread t = new PrintThread(this, frame);
    t.setDaemon(false);
    t.start();
    return;
  }

  /**
   * Carries the chart and frame so run can call printChartCode away from the calling thread.
   */
  static class PrintThread extends Thread
  {
    final Frame frame;
    final private eChart chart;

    public PrintThread(eChart ichart, Frame iframe)
    {
      super("printChart");
      chart = ichart;
      frame = iframe;
    }

    public void run()
    {
      chart.printChartCode(frame);
    }
  }

  /**
   * Gets a print job from NetworkUtilities and prints nothing when it is null; the panel is
   * rendered through print with a 10-pixel margin, and job.end sends the page.
   */
  public void printChartCode(Frame frame)
  {
    PrintJob job = NetworkUtilities.getPrintJob(chartTitle, frame);

    if (job == null)
    {
      return;
    }

    Graphics pg = job.getGraphics();
    pg.translate(10, 10);
    print(pg);
    pg.dispose();
    job.end();
  }


  /**
   * Right arrow: bar and line charts scroll forward one item while more lie beyond the window; pie
   * charts turn 15 degrees clockwise, down to -360; plot charts zoom x in one step with no upper
   * bound.
   */
  private void rightCtrlPressed()
  {
    switch (chartMode)
    {
      case BAR_CHART:
      case LINE_CHART:
        if (dataStartX + xWedgeCount < totalDataCount)
        {
          dataStartX++;
          if (dataStartX > totalDataCount - xWedgeCount)
          {
            dataStartX--;
          }
        }
        break;
      case PIE_CHART:
        pieStartAngle -= 15;
        if (pieStartAngle < -360)
        {
          pieStartAngle = -360;
        }
        break;
      case PLOT_CHART:
        xScaleFactor++;
        break;
    }
  }

  /**
   * Body of the stepping thread. After a 300 ms delay and while the button stays held, it repeats
   * the step under the press point every 100 ms and requests a repaint; a press shorter than the
   * delay adds nothing, and holding about 600 ms adds roughly three steps. Interrupted sleeps are
   * ignored.
   */
  public void run()
  {
    // the click itself makes the first step (mouseClicked); held down, the steps repeat
    try
    {
      Thread.sleep(300);
    }
    catch (Exception e)
    {
    }

    // Ends once mouseReleased clears threadFlag, and at once when no controller has been drawn.
    while (threadFlag && leftCtrl != null)
    {
      if (mouseX >
          leftCtrl.x && mouseX < leftCtrl.x + leftCtrl.width && mouseY > leftCtrl.y &&
          mouseY < leftCtrl.y + leftCtrl.height)
      {
        leftCtrlPressed();
      }
      else if (mouseX > rightCtrl.x && mouseX < rightCtrl.x + rightCtrl.width && mouseY > rightCtrl.y && mouseY < rightCtrl.y + rightCtrl.height)
      {
        rightCtrlPressed();
      }
      else if (mouseX > topCtrl.x && mouseX < topCtrl.x + topCtrl.width && mouseY > topCtrl.y && mouseY < topCtrl.y + topCtrl.height)
      {
        topCtrlPressed();
      }
      else if (mouseX > botCtrl.x && mouseX < botCtrl.x + botCtrl.width && mouseY > botCtrl.y && mouseY < botCtrl.y + botCtrl.height)
      {
        bottomCtrlPressed();
      }


      // To set the repaint speeds accordingly. Wait before going on repaint
      // again

      try
      {
        Thread.sleep(100);
      }
      catch (Exception e)
      {
      }

      repaint();

    }
  }

  /**
   * Either text may be null to leave that label out; only drawCommon reads them, so pie charts
   * never show them.
   */
  public void setAxisText(String xAxis, String yAxis)
  {
    XAxisText = xAxis;
    YAxisText = yAxis;
  }

  /**
   * Switches to bar mode, resets scrolling and colours, and stores the values shifted down by
   * their minimum so the lowest bar sits on the axis, writing into the caller's array. Example: 5,
   * 8 and 12 become 0, 3 and 7 with minYVal 5, the top value is 7.7, and the y labels add 5 back;
   * the 0 bar is drawn 1 pixel tall.
   */
  public void setBarChartData(String barName[], double barData[], String chartTitle)
  {
    chartMode = BAR_CHART;
    this.chartTitle = chartTitle;
    this.barData = barData;
    barNames = barName;
    totalDataCount = this.barNames.length;
    dataStartX = 0;
    xWedgeCount = 0;

    yHeights = new long[totalDataCount];

    barColor = getRandomColorArray(totalDataCount, 255);

    // The cast truncates toward zero, so a minimum of 2.7 gives 2 and the bars keep the fraction.
    minYVal = (long) getMinVal(this.barData);

    // Manipulating data

    manipulatedData = new double[this.barData.length];

    for (int i = 0; i < this.barData.length; i++)
    {
      manipulatedData[i] = this.barData[i];
      this.barData[i] = manipulatedData[i] - minYVal;
    }

    // Top value calculation
    setTopYValue(this.barData);

    // new data flag set. wedge division is required.

    newDataFlg = true;
  }

  /**
   * Changes only the mode; drawing then reads the arrays set by that mode's data setter.
   */
  public void setChartMode(int mode)
  {
    chartMode = mode;
  }

  /**
   * Shared constructor setup: places the panel at the origin with Width and Height, starts in bar
   * mode, listens to its own mouse events and creates the blink timer. The empty tooltip text
   * registers the panel with Swing's tooltip manager, so mouseMoved can later show real tooltips.
   */
  private void setDefaults()
  {
    this.setBackground(SystemColor.window);
    xPos = 0;
    yPos = 0;
    setBounds(xPos, yPos, Width, Height);

    this.setDoubleBuffered(true);

    chartMode = BAR_CHART;
    setToolTipText("");
    addMouseMotionListener(this);
    addMouseListener(this);
    toggleTimer = new eTimer("toggleTimer", 300);
    toggleTimer.addTimerListener(this);
  }

  public void setInsets(Insets id)
  {
    this.insets = id;
  }

  /**
   * Switches to line mode with one series per name and shifts every value down by the smallest
   * value across all series, in the caller's arrays. totalDataCount is the longest series, so
   * scrolling reaches its end while shorter series stop at their own. manipulatedSeriesData refers
   * to the same arrays as seriesData, and the top value comes from the per-series maxima recorded
   * before the shift.
   */
  public void setLineChartData(String names[], double data[][], String chartTitle)
  {
    double tmpMin[] = new double[names.length];
    double tmpMax[] = new double[names.length];

    seriesLengths = new int[names.length];

    chartMode = LINE_CHART;
    this.chartTitle = chartTitle;
    this.seriesData = data;
    this.seriesNames = names;
    totalSeriesCount = names.length;

    seriesColors = getRandomColorArray(totalSeriesCount, 150);

    manipulatedSeriesData = seriesData;

    for (int i = 0; i < totalSeriesCount; i++)
    {
      tmpMin[i] = getMinVal(this.seriesData[i]);
      tmpMax[i] = getMaxVal(this.seriesData[i]);

      seriesLengths[i] = this.seriesData[i].length;
    }

    totalDataCount = getMaxVal(seriesLengths);

    ySeriesHeights = new long[totalSeriesCount][totalDataCount];

    minYVal = (long) getMinVal(tmpMin);

    // Shift every series down by the overall minimum.

    for (int i = 0; i < totalSeriesCount; i++)
    {
      for (int j = 0; j < this.seriesData[i].length; j++)
      {
        manipulatedSeriesData[i][j] = this.seriesData[i][j];
        this.seriesData[i][j] =
            this.seriesData[i][j] -
            (double) minYVal;
      }
    }

    // Top value calculation
    setTopYValue(tmpMax);

    newDataFlg = true;
  }

  public void setMonoBar(boolean flag)
  {
    monoBarFlg = flag;
  }

  public void setMonoBarColor(Color barColor)
  {
    monoBarColor = barColor;
  }

  /**
   * Switches to pie mode, sums the values and keeps each slice's share as a percentage for the
   * legend and tooltips: 1, 1 and 2 give a total of 4 and 25, 25 and 50 percent.
   */
  public void setPieChartData(String pieName[], double pieData[], String Title)
  {
    chartMode = PIE_CHART;
    this.chartTitle = Title;
    this.pieData = pieData;
    this.pieNames = pieName;

    pieSlices = this.pieData.length;

    pieColors = getRandomColorArray(this.pieData.length, 255);

    totalPieCount = this.pieData.length;

    piePercentages = new double[pieData.length];

    totalPieValue = 0D;

    for (int i = 0; i < pieSlices; i++)
    {
      totalPieValue += pieData[i];
    }

    for (int i = 0; i < pieSlices; i++)
    {
      piePercentages[i] = 100 * (pieData[i] / totalPieValue);
    }

    newDataFlg = true;

  }

  /**
   * Number of side layers under the face; 0 draws only the face.
   */
  public void setPieDepth(int depth)
  {
    this.pieDepth = depth;
  }

  /**
   * Switches to plot mode, sorts the points by x together with their y values in the caller's
   * arrays, and sets the axis ranges: the y top is 10% above the largest y, the x top 10% above
   * the largest x, and minXVal is the smallest x. Example: x from 2 to 50 gives minXVal 2 and an x
   * top of 55.
   */
  public void setPlotChartData(String xAxisText, double xValues[],
                               String yAxisText, double yValues[],
                               String chartTitle, Color plotColor)
  {
    this.chartMode = PLOT_CHART;

    this.chartTitle = chartTitle;

    this.plotColor = plotColor;

    this.setAxisText(xAxisText, yAxisText);

    xPlots = xValues;
    yPlots = yValues;

    sortPlots();

    minYVal = (long) getMinVal(yPlots);

    minXVal = (long) xPlots[0];

    setTopYValue(yPlots);

    setTopXValue( (double) xPlots[xPlots.length - 1]);

    newDataFlg = true;
  }

  /**
   * Adds 10% headroom to the largest x: 50 gives 55.
   */
  private void setTopXValue(double val)
  {
    // Setting the top value of x.

        double tmp = val + (val / 10);

    topXHeight = (long) tmp;
    topXVal = tmp;
  }

  /**
   * The top is the largest entry plus 10%: 200 gives 220, and topYHeight keeps the truncated 220.
   */
  private void setTopYValue(double tmpData[])
  {
    // Setting the top value of y.

    double tmp = getMaxVal(tmpData);

    tmp = tmp + (tmp / 10);

    topYHeight = (long) tmp;
    topYVal = tmp;
  }

  /**
   * Passing null turns tiling off.
   */
  public void setWallPaper(Image wp)
  {
    this.wallPaper = wp;
  }

  /**
   * Sets the y zoom directly, replacing zero or negative with 1; adjustWedges picks up the change
   * on the next paint.
   */
  public void setyScaleFactor(int increment)
  {
    if (increment <= 0)
    {
      increment = 1;
    }

    yScaleFactor = increment;
  }

  /**
   * Repeats passes over neighbouring pairs until a pass makes no swap; swapping only on strictly
   * greater keeps points with equal x in their given order. The temporaries are the same arrays as
   * xPlots and yPlots, so the sort is in place.
   */
  private void sortPlots()
  {
      // Bubble sort the points by x, keeping each y with its x.

      double tmpXPlots[] = xPlots;
      double tmpYPlots[] = yPlots;

      boolean sortModified = false;

      while(sortModified == false)
      {
      sortModified = true;

      for (int i = 0; i < tmpXPlots.length - 1; i++)
      {
          if (tmpXPlots[i] > tmpXPlots[i+1])
          {
              double tmp = tmpXPlots[i];

              tmpXPlots[i] = tmpXPlots[i+1];
              tmpXPlots[i+1] = tmp;


              tmp = tmpYPlots[i];

              tmpYPlots[i] = tmpYPlots[i+1];
              tmpYPlots[i+1] = tmp;

              sortModified = false;

          }
      }
      }

      xPlots = tmpXPlots;
      yPlots = tmpYPlots;

  }


	/**
	 * Called on each toggleTimer tick; flipping glowToggle and repainting alternately hides and
	 * shows the hovered bar or slice.
	 */
	public void timerTicked(String timerName)
	{
		if (glowToggle == true)
		{
			glowToggle = false;
		}
		else
		{
			glowToggle = true;
		}

		repaint();
	}


	/**
	 * Up arrow: axis charts zoom y in one step with no upper bound; pie charts scroll the legend
	 * up one slice, stopping at 0.
	 */
	private void topCtrlPressed()
	{
		switch (chartMode)
		{
			case BAR_CHART:
			case LINE_CHART:
			case PLOT_CHART:
				yScaleFactor++; 
			break;
			case PIE_CHART:
			dataStartX--;

			if (dataStartX < 0)
			{
				dataStartX = 0;
			}

			break;
		}
	}

	/**
	 * Goes straight to paint, whose call to super.paint fills the background before everything is
	 * redrawn.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
}
