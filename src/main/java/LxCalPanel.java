/*
 * Shows a month calendar in a Swing panel: a month and year combo box row above a seven-column
 * grid of weekday headers and 42 day cells. A GregorianCalendar set to the first day of the shown
 * month is the shared state. Combo selections move it through itemStateChanged, and updateD
 * redraws the cells from it. Clicking a day label runs mouseReleased, which highlights that label
 * and records its day number for getCurrentDate. Either constructor builds the whole panel once
 * through startCalPanel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public
class LxCalPanel extends eSwingPanel
implements ItemListener,MouseListener
{
   JPanel bottom;
   /**
    * Seven header labels, Sunday first, matching the Calendar DAY_OF_WEEK order 1 to 7.
    */
   JLabel[] weeks;
   /**
    * Forty-two day cells, six rows of seven, enough for any month: the latest possible last day
    * sits at index 36, a 31-day month starting on Saturday.
    */
   JLabel[] dates;
   public JComboBox chYear,chMon;
   /**
    * Label currently highlighted, or null before one is set; mouseReleased restores it before
    * highlighting a new one.
    */
   JLabel id = null;
   /**
    * Calendar of the shown month, kept at day 1 after startCalPanel so setting MONTH never spills
    * over: a lenient 31 January moved to February would become March.
    */
   GregorianCalendar gc = null;
   Color mmv,hlt,bg,fgText,bgText;
   public Font font;

   public static final int BACKGROUND = 1;
   public static final int HIGHLIGHT = 2;
   public static final int ONMOUSEMOVE = 3;

   public LxCalPanel(Color bg,Color hlt,Color mmv)
   {
     super();

      setLayout(new BorderLayout());

      this.bg =  bg;
      this.hlt = hlt;
      this.mmv = mmv;
      this.bgText = Color.black;
      this.fgText = Color.blue;
      startCalPanel();
  }

  public LxCalPanel()
  {
     super(250,200,false);

     setLayout(new BorderLayout());

     bg =  SystemColor.window;
     hlt = SystemColor.activeCaption;
     mmv = SystemColor.controlShadow;

     bgText              =  SystemColor.windowText;
     fgText              =  SystemColor.activeCaptionText;


     // Wrapping both in plain Color compares RGB values only; if highlight and mouse-move colours
     // match, they become black and mid grey.
     if(new Color(hlt.getRGB()).equals(new Color(mmv.getRGB())))
     {
       hlt=new Color(0,0,0);
       mmv=new Color(128,128,128);
     }
     startCalPanel();
  }

   JPanel datesPnl,calpane;
   /**
    * currentDate is the selected day of month, 1 to 31; currentMonth is zero-based like
    * Calendar.MONTH.
    */
   int currentDate,currentMonth,currentYear;
   JPanel p1;

   private void buildBottom()
   {
	GridBagConstraints gbc,gbct;
	GridBagLayout 	   gbl = new GridBagLayout();
	GridBagLayout      gblt = new GridBagLayout();

   	gbc = new GridBagConstraints();
   	gbct = new GridBagConstraints();

      // Empty panels on the four edges act as margins around the centre, where startCalPanel adds
      // the calendar.
      add(new JPanel(),BorderLayout.NORTH);
      add(new JPanel(),BorderLayout.SOUTH);
      add(new JPanel(),BorderLayout.EAST);
      add(new JPanel(),BorderLayout.WEST);

      bottom = new JPanel();

      bottom.setLayout(gbl);

      gbct.fill = GridBagConstraints.BOTH;
      gbct.weightx=1;


      p1 = new JPanel();

      p1.setLayout(gblt);

	 JPanel p2= new JPanel();

      String [] ms = {"January","February","March","April","May",
                      "June",   "July",    "August",   "September",
                      "October","November","December"};

      chYear=new JComboBox();
      chYear.hidePopup();
      chYear.setSize(chYear.getSize().width,25);
		LxPortal.setMainFont(chYear);

      chMon = new JComboBox(ms);
      chMon.setSize(chMon.getSize().width,25);
      chMon.hidePopup();
   	  LxPortal.setMainFont(chMon);

      gbl.setConstraints(chYear,gbct);
      gbl.setConstraints(chMon, gbct);

      // Year choices are strings from 2004 to 2070; itemStateChanged parses the selected one back
      // with Integer.parseInt.
      for(int i=2004;i<=2070;i++)
      {
         chYear.addItem(i+"");
      }

      bottom.add(chMon);
      bottom.add(chYear);
      // Initial selection happens before the item listeners are attached below, so it does not run
      // itemStateChanged or updateD.
      chMon.setSelectedIndex(gc.get(Calendar.MONTH));
      chYear.setSelectedItem(gc.get(Calendar.YEAR)+"");


      gbc.weightx=1;
      gbc.gridx=0;
      gbc.gridy=0;
      gbc.fill=GridBagConstraints.BOTH;
	  gbc.gridheight = 2;
	  gbc.gridwidth = GridBagConstraints.REMAINDER;
	  gblt.setConstraints(bottom,gbc);
      
	  p1.add(bottom);

      gbc.gridy=gbc.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.gridheight = 1;
      gblt.setConstraints(p2,gbct);

	  p1.add(p2);


      chMon.addItemListener(this);
      chYear.addItemListener(this);
   }

   public int getCurrentDate()
   {
      return currentDate;
   }

   /**
    * Returns the length of currentMonth (0 is January) in gc's year, so currentMonth must agree
    * with gc. February is 29 only in a leap year such as 2024, else 28. An index outside 0 to 11
    * gives 0.
    */
   private int getDays()
   {
     int days=0;

     switch(currentMonth)
     {
       case 0:  days=31;
                 break;
       case 1:  if(gc.isLeapYear(gc.get(Calendar.YEAR)))
                    days=29;
                else
                    days=28;

                 break;
       case 2:   days=31;
                 break;
       case 3:  days=30;
                 break;
       case 4:   days=31;
                 break;
       case 5:  days=30;
                 break;
       case 6:   days=31;
                 break;
       case 7:   days=31;
                 break;
       case 8: days=30;
                 break;
       case 9:  days=31;
                 break;
       case 10:  days=30;
                 break;
       case 11:  days=31;
                 break;
     }
     return days;
   }
   
   public void itemStateChanged(ItemEvent ie)
   {
      // A combo box fires DESELECTED for the old item and SELECTED for the new one; handling only
      // the latter runs updateD once per change.
      if(ie.getStateChange()!=ItemEvent.SELECTED)
         return;
      if(ie.getSource()==chYear)
      {
        int year = Integer.parseInt((String)chYear.getSelectedItem());

        gc.set(gc.YEAR,year);

        currentYear=gc.get(gc.YEAR);
      }
      else
      {
        // The combo index maps directly to Calendar.MONTH because both start at 0 for January.
        gc.set(gc.MONTH,chMon.getSelectedIndex());

        currentMonth=gc.get(gc.MONTH);

      }
      // currentDate is kept, so the same day number is highlighted in the new month if that month
      // has it.
      updateD();
   }

   public void mouseClicked(MouseEvent e)
   {
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }
   public void mousePressed(MouseEvent e)
   {
   }

   /**
    * Only day cells that show a number carry this listener, since updateD removes it from blank
    * cells, so parseInt gets a day number. Events from datesPnl also arrive here and are dropped
    * by the JLabel check.
    */
   public void mouseReleased(MouseEvent e)
   {
     Component c=(Component)e.getSource();

     if(!(c instanceof JLabel))
	  return;

     // The old selection is reset only if it still shows a day; blank cells already have the plain
     // window colours.
     if(id !=null && id.getText().length()>0)
     {
       id.setBackground(SystemColor.window);
       id.setForeground(SystemColor.windowText);
     }

     id = (JLabel)c;

          id.setBackground(SystemColor.activeCaption);
          id.setForeground(SystemColor.activeCaptionText);


     currentDate=Integer.parseInt(id.getText());
    }

   /**
    * Records today's day, month and year, then sets gc to day 1 with zeroed seconds and
    * milliseconds.
    */
   private void startCalPanel()
   {

      gc = new GregorianCalendar();

      currentYear=gc.get(gc.YEAR);
      currentMonth=gc.get(gc.MONTH);
      currentDate=gc.get(gc.DATE);

      gc.set(GregorianCalendar.DATE,1);
      gc.set(GregorianCalendar.SECOND,0);
      gc.set(GregorianCalendar.MILLISECOND,0);

      datesPnl=new JPanel();

      datesPnl.addMouseListener(this);

      weeks = new JLabel[7];
      dates = new JLabel[42];

      StringTokenizer st = new StringTokenizer("Sun Mon Tue Wed Thu Fri Sat");
      int j=0;

      while(st.hasMoreTokens())
      {
         weeks[j]=new JLabel();
         LxPortal.setMainFont(weeks[j]);

         weeks[j].setText(st.nextToken());
         weeks[j].setHorizontalAlignment(SwingConstants.CENTER);
         weeks[j].setOpaque(true);
        
         weeks[j].setBackground(SystemColor.activeCaption);          

         weeks[j].setForeground(SystemColor.activeCaptionText);          

          datesPnl.add(weeks[j]);
      }
      
      calpane = new JPanel();
      calpane.setLayout(new BorderLayout());

      datesPnl.setBackground(SystemColor.window);

      // Seven rows of seven: one header row plus six rows of day cells, filled left to right in
      // the order added.
      datesPnl.setLayout(new GridLayout(7,7,10,10));
      for(int i=0;i<42;i++)
      {
         dates[i]=new JLabel("");
         LxPortal.setMainFont(dates[i]);
         dates[i].setHorizontalAlignment(SwingConstants.CENTER);
         dates[i].setOpaque(true);
         dates[i].setBackground(SystemColor.window);
         dates[i].setForeground(SystemColor.windowText);
      }

      buildBottom();

      // Text and listeners are set before the cells are added below. Add order fixes grid
      // position, so the cells must follow the seven headers.
      updateD();

      for(int i=0;i<42;i++)
      {
         datesPnl.add(dates[i]);
      }

	  calpane.add(p1,BorderLayout.NORTH);
      calpane.add(datesPnl);

      add(calpane);
      datesPnl.addMouseListener(this);
        
      validate();
      datesPnl.repaint();
   }

   private void updateD()
   {
     // Works on a copy so reading the weekday of day 1 leaves gc unchanged.
     GregorianCalendar gc1 = (GregorianCalendar)gc.clone();

     gc1.set(GregorianCalendar.DATE,1);

      // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so startday-1 blank cells come before
      // day 1.
      int startday=gc1.get(GregorianCalendar.DAY_OF_WEEK);

      int i;

      // blank cells before the first weekday of the month
      for(i=0;i<startday-1;i++)
      {
         dates[i].setText("");
         dates[i].removeMouseListener(this);

         dates[i].setBackground(SystemColor.window);
         dates[i].setForeground(SystemColor.windowText);
      }

      int days = getDays();

      int k;
      for(k=1;k<=days;k++)
      {
          // Day k goes to index startday-2+k. If the first falls on Wednesday, startday is 4,
          // cells 0 to 2 stay blank, and day 1 lands at index 3 under Wed.
          i=startday-2+k;

  	  dates[i].setText(k+"");
          // Removing before adding keeps exactly one registration per cell, however often the
          // month is redrawn.
          dates[i].removeMouseListener(this);
          dates[i].addMouseListener(this);

          if(k==currentDate)
          {
             id=dates[i];

             id.setBackground(SystemColor.activeCaption);
             id.setForeground(SystemColor.activeCaptionText);
           }
          else
          {
             dates[i].setBackground(SystemColor.window);
             dates[i].setForeground(SystemColor.windowText);
          }
      }

      // After the loop k is days+1, so this clears every cell after the last day; 30 days starting
      // on Sunday clears cells 30 to 41.
      for(i=startday-2+k;i<42;i++)
      {
          dates[i].setText("");
          dates[i].removeMouseListener(this);

          dates[i].setBackground(SystemColor.window);
          dates[i].setForeground(SystemColor.windowText);
      }
   }
}
