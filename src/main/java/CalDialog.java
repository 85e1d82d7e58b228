/*
 * Modal date-and-time picker: a calendar panel supplies year, month and day, three combo boxes
 * supply hour, minute and second, and an Absolute/Relative combo picks the output form. showThis
 * blocks until OK or Cancel hides the dialog, then returns the chosen time as "yyyyMMdd HHmmss",
 * or null if the dialog was cancelled or closed. On OK, actionPerformed rejects past times, then
 * stores either that string or a "now"/"now+seconds" offset in relativeDate. getSpecifiedDate
 * renders the accepted time as "yyyy-MM-dd HH:mm:ss". Static helpers turn Date.toString() text
 * into the compact form and compare two such values, including the "now" forms.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class CalDialog extends JDialog implements ActionListener
{
	private static final String Title = new String("Date Time Chooser");
	private BorderLayout bl;
	private eSwingPanel panelMain;
	public LxCalPanel calPanel;
	private eSwingPanel panelTime,panelTimeDown,panelTimeUp,panelTimeDelta;
	private eSwingLabel lblHour,lblMins,lblSecs;
	private eSwingButton jbOK,jbCancel;
	private JComboBox jcHour,jcMins,jcSecs,jcDelta;
	/**
	 * Both stay null until OK accepts a time, and are reset to null on Cancel or window close;
	 * showThis returns selectedDate.
	 */
	String selectedDate = null,relativeDate = null;
	public JDialog jd;
    /**
     * Parsed form of selectedDate from the last accepted OK; getSpecifiedDate needs it to be
     * non-null.
     */
    private Date dateEntered = null;
    private Date dStart;
	public CalDialog(Container parent)
	{
		// The final true makes the dialog modal, so setVisible(true) in showThis blocks until the
		// dialog is hidden.
		super(JOptionPane.getFrameForComponent(parent),Title,true);
		panelMain = new eSwingPanel();
		bl = new BorderLayout();
		calPanel = new LxCalPanel();
		panelTime = new eSwingPanel();
		panelTimeUp = new eSwingPanel();
		panelTimeDown = new eSwingPanel();
		panelTimeDelta = new eSwingPanel();
		lblHour = new eSwingLabel("Hours");
		lblMins = new eSwingLabel("Minutes");
		lblSecs = new eSwingLabel("Seconds");
		jcHour = new JComboBox();
		jcMins = new JComboBox();
		jcSecs = new JComboBox();
		jcDelta = new JComboBox();
		jbOK = new eSwingButton("OK");
		jbCancel = new eSwingButton("Cancel");

        // Set up the Main JDialog box
		jd = this;
		jd.setVisible(false);
		jd.setLocationRelativeTo(parent);
		panelMain.setLayout(bl);
		jd.setDefaultCloseOperation(HIDE_ON_CLOSE);
		jd.addWindowListener(
		new WindowAdapter()
		{
			// Closing the window clears the results the same way Cancel does, so showThis returns
			// null.
			public void windowClosing(WindowEvent e)
			{
				jd.setVisible(false);
				selectedDate = null;
				relativeDate = null;
			}
		});	
		panelMain.setBounds(0,0,200,240);
		panelMain.setDoubleBuffered(true);
		calPanel.setDoubleBuffered(true);
		panelTime.setMinimumSize(new Dimension(200,80));
		panelTime.setPreferredSize(new Dimension(200,80));
		panelTime.setBounds(220,0,200,80);
		panelTime.setLayout(new BorderLayout());

		// Set up Time Slection Panel
		panelTimeDown.setLayout(new FlowLayout(FlowLayout.RIGHT));		
		panelTimeDelta.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelTimeUp.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelTime.add(panelTimeUp,BorderLayout.NORTH);	
		panelTime.add(panelTimeDelta,BorderLayout.WEST);	
		panelTime.add(panelTimeDown,BorderLayout.EAST);	
		panelTimeUp.add(lblHour);
		LxPortal.setMainFont(jcHour);
		// Hour items are unpadded ("0" to "23"), unlike minutes and seconds, so the preset below
		// strips a leading zero and getValueOf pads it back.
		for(int i=0;i<24;i++)
			jcHour.addItem(new Integer(i).toString());
		panelTimeUp.add(jcHour);
		lblHour.setHorizontalAlignment(SwingConstants.CENTER);
		lblMins.setHorizontalAlignment(SwingConstants.CENTER);
		lblSecs.setHorizontalAlignment(SwingConstants.CENTER);

		panelTimeUp.add(lblMins);
		LxPortal.setMainFont(jcSecs);
		LxPortal.setMainFont(jcMins);
		// Minutes and seconds are listed with two digits, "00" to "59", to match the HH:mm:ss text
		// of Date.toString().
		for(int i=0;i<10;i++)
		{
			jcSecs.addItem("0" + new Integer(i).toString());
			jcMins.addItem("0" + new Integer(i).toString());			
		}
		for(int i=10;i<60;i++)
		{
			jcSecs.addItem(new Integer(i).toString());
			jcMins.addItem(new Integer(i).toString());			
		}		
		panelTimeUp.add(jcMins);
		panelTimeUp.add(lblSecs);
		panelTimeUp.add(jcSecs);

		jbOK.addActionListener(this);
		panelTimeDown.add(jbOK);

		LxPortal.setMainFont(jcDelta);
		jcDelta.addItem("Absolute");
		jcDelta.addItem("Relative");
		// Absolute is the default; index 1, Relative, makes OK produce a now+seconds offset.
		jcDelta.setSelectedItem("Absolute");
		panelTimeDelta.add(jcDelta);
		jbCancel.addActionListener(this);
		panelTimeDown.add(jbCancel);
		// Add things to the panels
		panelMain.add(calPanel,BorderLayout.CENTER);	
		panelMain.add(panelTime,BorderLayout.SOUTH);	
	
		jd.getContentPane().setLayout(new BorderLayout());
		jd.getContentPane().add(panelMain,BorderLayout.CENTER);

		// initiate the time selection to the current time
  		dStart = getCurrentDate();
  		// Date.toString() has the layout "EEE MMM dd HH:mm:ss zzz yyyy", so skipping three tokens
  		// leaves the time; "09:05:07" gives hour "9", minutes "05" and seconds "07".
  		StringTokenizer st = new StringTokenizer(dStart.toString()," ");
  		st.nextToken();
  		st.nextToken();
  		st.nextToken();
  		String strTime = st.nextToken();
  		StringTokenizer st1 = new StringTokenizer(strTime,":");
  		String hour = st1.nextToken();
  		if(hour.charAt(0) == '0')
  			hour = hour.substring(1);
  		String minutes = st1.nextToken();
  		String seconds = st1.nextToken();	
  		jcHour.setSelectedItem(hour);
  		jcMins.setSelectedItem(minutes);
  		jcSecs.setSelectedItem(seconds);

	
		jd.setResizable(false);
		jd.setBounds(125,125,390,350);

	}
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource().equals(jbCancel))
		{
			jd.setVisible(false);
			selectedDate = null;
			relativeDate = null;
		}
		else
		{	// date chosen in the format yyyyMMdd HHmmss
			// Calendar.MONTH is zero-based, so March (2) becomes 3 and is then padded to "03".
			int month = calPanel.gc.get(Calendar.MONTH)+1;			
			int day = calPanel.getCurrentDate();
			String sDay = new Integer(day).toString();			
			if(day < 10)
				sDay = "0" + sDay;
			String sMonth = new Integer(month).toString();
			if(month < 10)
				sMonth = "0" + sMonth;			
			String hour = getValueOf(jcHour);
			String mins = getValueOf(jcMins);
			String secs = getValueOf(jcSecs);			
			// Concatenated in the yyyyMMdd HHmmss layout; hour "7", minutes "05" and seconds "30"
			// append " 070530".
			selectedDate = new Integer(calPanel.gc.get(Calendar.YEAR)).toString() +
				sMonth + sDay + " " + hour + mins + secs;
			
	        SimpleDateFormat sdf=new SimpleDateFormat();
    		sdf.applyPattern("yyyyMMdd HHmmss");
	        // Strict parsing makes an impossible value throw ParseException instead of rolling
	        // over into the next field.
	        sdf.setLenient(false);			

			try
			{
				// compare now with the current date to make sure its valid
            		dateEntered = sdf.parse(selectedDate);
            		// today is truncated to whole seconds, so a time in the current second does
            		// not count as before now.
            		Date today = getCurrentDate();
            		if(dateEntered.before(today))
            		{
            			// The dialog stays visible here, so the user can correct the time.
            			MessageDialog.okMessage(Title,"Please enter a date/time equal to or greater than the current date/time.",this);
            		}
            		else
            		{				
				jd.setVisible(false);
				// Relative output applies when makeRelativeAbsoluteInvisible has hidden the mode
				// combo or when Relative is chosen; otherwise relativeDate repeats selectedDate.
				if(!jcDelta.isVisible() || jcDelta.getSelectedIndex() > 0)
				{
					long start = today.getTime()/1000;
					long entered = dateEntered.getTime()/1000;
					// Whole-second offset from now: a time 90 seconds ahead yields "now+90";
					// earlier times were rejected above, so dif is at least zero, and zero gives
					// "now".
					long dif = (entered - start);
					if(dif <= 0)
						relativeDate = "now";
					else
						relativeDate = "now+" + dif;
				}
				else
					relativeDate = selectedDate;
			}
			}
			catch(ParseException pe)
			{
				// On a parse failure nothing is stored and the dialog stays shown.
				System.out.println("CalDialog.OK: exception - " + pe.getMessage());
			}

		}
	}
	/**
	 * Moves d in place by inSecs seconds; inSecs must be a decimal integer, and a negative value
	 * moves it back.
	 */
	public static void addSecondsToDate(Date d,String inSecs)
	{
		Integer secs = new Integer(inSecs);
		long sec = secs.longValue();
  		d.setTime(d.getTime() + (sec * 1000));
	}
	/**
	 * Turns Date.toString()-style text into a Date cut to whole seconds in the default time zone;
	 * returns null if the rebuilt text fails strict parsing.
	 */
	public static Date getCurrentDate(String sDate)
	{
		Date retDate = null;
		String dateStr = getCurrentDateString(sDate);
        SimpleDateFormat sdf=new SimpleDateFormat();
	    sdf.applyPattern("yyyyMMdd HHmmss");
	    sdf.setLenient(false);
	    try
	    {
    		retDate = sdf.parse(dateStr);
	    }
	    catch(ParseException e)
	    {
	    	//ignore
	    }
		return retDate;
	}
	/**
	 * Current time without its milliseconds, obtained by a round trip through the text form.
	 */
	private static Date getCurrentDate()
	{
		Date d = new Date();
	 	return getCurrentDate(d.toString());
	}
	
	/**
	 * Rebuilds Date.toString() text as yyyyMMdd HHmmss from token 1 (month), 2 (day), 3 (time) and
	 * 5 (year); "Mar" maps to "03" through the second half of months, and "09:05:07" becomes
	 * "090507".
	 */
	private static String getCurrentDateString(String sDate)
	{
		String[] months = { "Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec",
		"01","02","03","04","05","06","07","08","09","10","11","12"};
        SimpleDateFormat sdf=new SimpleDateFormat();
	    sdf.applyPattern("yyyyMMdd HHmmss");
	    sdf.setLenient(false);		
		String year = null,month = null,day= null,time=null;	
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(sDate," ");
		int count = st.countTokens();
		for(int i=0;i<count;i++)
		{
			String token = st.nextToken();
			if(i == 1)
			{
				month = token;
				for(int j=0;j<12;j++)
				{
					if(month.equalsIgnoreCase(months[j]))
					{
						month = months[j+12];
						break;
					}
				}
			}
			else if(i == 2)
				day = token;
			else if(i == 3)
				time = token;
			else if(i == 5)
				year = token;
		}
		StringTokenizer st1 = new StringTokenizer(time,":");
		String hrs = st1.nextToken();
		String mins = st1.nextToken();		
		String secs = st1.nextToken();		
		sb.append(year).append(month).append(day).append(" ").append(hrs).append(mins).append(secs);
		return sb.toString();
	}	
	public String getRelativeDate()
	{
		return relativeDate;
	}
	/**
	 * Returns the accepted time as "yyyy-MM-dd HH:mm:ss", or null until OK succeeds.
	 */
	public String getSpecifiedDate()
	{
		if(dateEntered == null || selectedDate == null || relativeDate == null)
			return null;
		else
		{
			StringBuffer sb = new StringBuffer();
			Date d = this.dateEntered;
			// A now+N result is recomputed from the current time on each call, so it moves
			// forward; "now" and absolute results use dateEntered.
			if(relativeDate.startsWith("now+"))
			{
				d = getCurrentDate();
				addSecondsToDate(d,relativeDate.substring(4));
			}
			// dString is yyyyMMdd HHmmss; index 8 is the space, so the hours start at index 9.
			String dString =  getCurrentDateString(d.toString());
			return sb.append(dString.substring(0,4)).append("-").append(dString.substring(4,6)).append("-")
			.append(dString.substring(6,8)).append(" ").append(dString.substring(9,11)).append(":").append(dString.substring(11,13))
			.append(":").append(dString.substring(13,15)).toString();
		}
	}	
	/**
	 * Pads a one-character item to two digits ("7" becomes "07"); null or any other length becomes
	 * "00".
	 */
	private String getValueOf(JComboBox jc)
	{
		String retVal = (String)jc.getSelectedItem();
		if(retVal == null)
			retVal = "00";
		else
		{
			switch(retVal.length())
			{
				case 1:
					retVal = "0" + retVal;
					break;
				case 2:
					break;
				default:
					retVal = "00";
					break;
			}
		}
		return retVal;				
	}
	public void makeRelativeAbsoluteInvisible()
	{
		// With this combo hidden, an accepted OK always yields the relative now form.
		jcDelta.setVisible(false);
	}
// Size changes are ignored; the bounds are fixed in showThis()
	public void setSize(int a,int b)
	{
	}
	public String showDialog()
	{
		return showThis();
	}
	public String showThis()
	{
		// The bounds are reset before each showing; setVisible blocks here because the dialog is
		// modal.
		jd.setBounds(125,125,390,350);
		jd.setVisible(true);
		return selectedDate;
	}
	public static boolean startBeforeEnd(String start,String end)
	{
		boolean retVal = true;
		if(end == null || start == null)
			return retVal;
		if(end.startsWith("+"))
			return retVal;
		if(start.startsWith("-") || end.startsWith("-"))	
			return false;	
		SimpleDateFormat sdf=new SimpleDateFormat();
		sdf.applyPattern("yyyyMMdd HHmmss");
		sdf.setLenient(false);
		
		try
		{
			Date sd=null,ed=null;
			if(start.equalsIgnoreCase("now"))
				sd = new Date();
			else if(start.startsWith("now+"))
			{
				sd = new Date();
				CalDialog.addSecondsToDate(sd,start.substring(4));
			}
			else
				sd = sdf.parse(start);
			if(end.equalsIgnoreCase("now"))
				ed = new Date();
			else if(end.startsWith("now+"))
			{
				ed = new Date();
				CalDialog.addSecondsToDate(ed,end.substring(4));
			}
			else
				ed = sdf.parse(end);				
			// Comparing toString() values treats times within the same second as equal, so start
			// "now" with end "now" gives false, while "now" with "now+60" gives true.
			if(sd.after(ed) || sd.toString().equals(ed.toString()))
				retVal = false;
			
		}
		catch(ParseException e)
		{
			retVal= false;
		}
		
		return retVal;	
	}
}
