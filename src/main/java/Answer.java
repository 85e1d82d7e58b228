import java.util.StringTokenizer;
import java.util.Vector;

// NEW DATA FORMAT
//
//  matrix                   = table , newline ;
//  table                    = { testline , newline } ;
//  testline                 = { { '"' } , fieldlist , { { '"' }, newline } },
//
//  fieldlist                = { field, delimiter } ;
//  field                    = { { '"' } , content , { '"' } } ;
//  content                  = { character } ;


public class Answer 
{
	private String encoding_type;
	private String column_names;
	private String column_description;
	private String column_format;
	private String column_format_original;
	private String exitcode;
	private String startdate;
	
	/**
	 * Data is kept in one of two forms: iFmt 0 means vcustdata holds cells row after row, NrCols
	 * per row; iFmt 1 means matrixData holds them as [row][column]. iFmt is -1 until data is
	 * loaded.
	 */
	String[][] matrixData;
	private int iFmt=-1;
	
	private String enddate;
	private boolean bIconEvent;
	Vector vcustdata;
	
	private int NrCols;
	private int NrRows;

	public boolean bChangeRowAndColumns = false;

	String delimiter = ";";
  
	
	
	public Answer(	String encoding_type, String column_names,
					String column_description, String column_format,
					String column_format_original,
					String exitcode,
					String startdate,
					String enddate)
	{		
		this.encoding_type			= encoding_type;
		this.column_names			= column_names;
		this.column_description 	= column_description;
		this.column_format			= column_format;
		this.column_format_original = column_format_original;
		this.exitcode				= exitcode;
		this.startdate 				= startdate;
		this.enddate 				= enddate;
		NrCols = 0;
		NrRows = 0;
		
		//schaut ob ein eventicon gesetzt werden soll
		bIconEvent = false;
		
		vcustdata = new Vector();
	}	
	public Answer() 
	{  
		vcustdata = new Vector();
		NrCols = 0;
		NrRows = 0;
		
	}

	public void SetColumnNames(String ColumnNames)
	{
		this.column_names = ColumnNames;
	}

	public void SetEncodingType(String encoding_type)
	{
		this.encoding_type =encoding_type;
	}
	
	public void SetExitCode(String exitcode)
	{
		this.exitcode =exitcode;
	}

                       
	/**
	 * Adds exactly NrCols entries per line, the stride getOutputColumn relies on; extra fields are
	 * dropped, missing ones padded with "". One column loses a single surrounding quote pair;
	 * several columns turn every quote into a space before trimming.
	 */
	private void addElement1( String line )
    {
		String s;
		if ( NrCols==1 )
		{
			int l = line.length()-1;
			if ( l>0 && line.charAt(0) == '\"' && line.charAt(l) == '\"' )
				s = line.substring( 1, l );
			else
				s = line;

			vcustdata.addElement( s.trim() );
		}
		else
		{
			final String[] ss = tokenize(line);

			//Es kann sein, dass die Zeile laenger ist, als
			//dies aufgrund des Headers zu erwarten waere
			int len = NrCols;
			if ( ss.length < len )
				len = ss.length;

			for( int i=0; i<len; i++)
			{
				s = ss[i].replace( '\"' , ' ' );
				s = s.replace( '\t' , ' ' );
				s = s.replace( '\n' , ' ' );
				vcustdata.addElement( s.trim() );
			}

			//Es kann sein, dass die Zeile kuerzer ist, als
			//dies aufgrund des Headers zu erwarten waere
			for( int i=len; i<NrCols; i++)
				vcustdata.addElement( "" );
		}
	}

    
           
	/**
	 * Same padding rule as addElement1, but quotes are kept and a single column is stored
	 * untrimmed.
	 */
	private void addElement2( String line )
    {
		String s;
		if ( NrCols==1 )
		{
			vcustdata.addElement( line );
		}
		else
		{
			final String[] ss = tokenize(line);

			//Es kann sein, dass die Zeile laenger ist, als
			//dies aufgrund des Headers zu erwarten waere
			int len = NrCols;
			if ( ss.length < len )
				len = ss.length;

			for( int i=0; i<len; i++)
			{
				s = ss[i].replace( '\t' , ' ' );
				s = s.replace( '\n' , ' ' );
				vcustdata.addElement( s.trim() );
			}

			//Es kann sein, dass die Zeile kuerzer ist, als
			//dies aufgrund des Headers zu erwarten waere
			for( int i=len; i<NrCols; i++)
				vcustdata.addElement( "" );
		}
	}


	/**
	 * Parses newline-separated rows into the flat form. NumCol 0 or less counts as 1; null input
	 * yields one empty row. Elements are appended; vcustdata is not cleared here.
	 */
	public void createMatrix( char[] ca, int NumCol )
    {
		String s;
		iFmt = 0;
		NrCols = NumCol;
		
		if ( NrCols<=0 ) NrCols=1;
	
		if ( ca == null )
		{
			vcustdata.addElement("");
			NrRows = 1;
			return;
		}
		else
		{
			NrRows = 0;

			s = new String( ca );

			int idx = s.indexOf( "\n" );
			
			// A quote right before the first newline selects quoted rows, split only where a quote
			// is followed by a newline, so bare newlines stay inside a row. The closing quote is
			// kept and both characters are consumed.
			if ( idx>0 && s.charAt(idx-1)=='\"' )
			{
				//Die Daten enthalten Doppelanfuehrungszeichen an
				//den Enden der Zeilen. Also auch als solche behandeln,
				//sonst koennen Zeilenumbrueche in den Daten auftreten,
				//wenn Doppelanf.-zeichen in den Daten enthalten sind
					
				while ( (idx=s.indexOf("\"\n"))>=0 )
				{
					addElement1( s.substring(0,idx+1) );
					s = s.substring( idx+2 );
					NrRows++;
				}
			}
			else
			{
				while ( idx >= 0 )
				{
					addElement2( s.substring(0,idx) );
					s = s.substring( idx+1 );
					idx = s.indexOf( (char)10 );
					NrRows++;  
				}
 			}
 				
 			//Falls sich nach dem letzten \n noch weitere
 			//Daten befinden
			if ( s.length() > 0 )
			{
				if ( s.length() > 1 )
				{
					addElement2( s );
					NrRows++;
				}
				else
				{
					//Befinden sich an der Position noch ein Hochkomma
					//oder ein Zeilenumbruch, so soll das nicht uebernommen
					//werden
					if ( !s.equals("\"") && !s.equals("\n") )
					{
						addElement2( s );
						NrRows++;
					}
				}
			}
		}
		
		//Pruefen, ob das letzte Element, also die letzte Zeichenkette,
		//leer ist. Dann soll dieses letzte Element entfernt werden
		if ( NrCols == 1 && NrRows > 0 )
		{
			s = (String)vcustdata.elementAt( NrRows-1 );
			if ( s.trim().length() == 0  )
			{
				NrRows--;
				vcustdata.removeElementAt( NrRows );
			}
		}
	}

	/**
	 * Returns the last matching index, or -1.
	 */
	private int getColumnIndex( String ColName )
    {
		int idx = -1;
		String[] astr =getColumnNamesArray();
		for	( int i=0; i<astr.length; i++ )
		{
			if ( astr[i].equals(ColName) ) idx=i;
		}
		return idx;
	}

	public String getColumnNames()
	{
		return column_names;
	}

	public String[] getColumnNamesArray() 
	{
		return tokenize(column_names);
	}

	public int getColumncount() 
	{
		return NrCols;
	} 	
	
	public String getEncodingType()
	{
		return encoding_type;
	}	

	public String getEndDate() 
	{
		return enddate;
	}
	
	public boolean getEventIcon()
	{
		return bIconEvent;
	}
	public String getExitCode()
	{
		return exitcode;
	}
	/**
	 * Returns null for colNr past the last column or when there are no rows. Example: NrCols 3,
	 * colNr 1 reads flat indices 1, 4, 7.
	 */
	public String[] getOutputColumn( int colNr )
	{

		if ( colNr >= NrCols || NrRows <= 0 ) return null;
		
		String[] str = new String[ NrRows ];
		
		int idx = colNr;

		if ( iFmt == 0 )
		{
			for( int i=0; i<NrRows; i++)
			{
				str[i] = (String)vcustdata.elementAt( idx );
				idx = idx+NrCols;
			}
		}
		else
		{
			for( int i=0; i<NrRows; i++)
			{
				str[i] = matrixData[i][colNr];
			}
		}
		return str;
	}	
	
	
	public String[][] getOutputMatrix()
	{
		int colCnt = NrCols;
		int rowCnt = NrRows;
		String[][] ss;
		if ( NrRows <=0 ) 
		{
			ss = new String[0][colCnt];
			return ss;
		}
		if ( iFmt != 0 )
		{
			// Returns the stored array itself, not a copy.
			return matrixData;
		}
		ss = new String[rowCnt][colCnt];
		for( int i=0; i<colCnt; i++)
		{
			int idx = i;
			for( int j=0; j<rowCnt; j++)
			{
				ss[j][i] = (String)vcustdata.elementAt( idx );
				idx = idx+colCnt;
			}
		}
		
		return ss;
	}
	
	public int getOutputRowCount() 
	{
	 // Reports 1 when there are no rows, while getOutputMatrix then has zero rows.
	 if (NrRows == 0) return 1;
		return NrRows;
	}	
	
	public String getStartDate() 
	{
		return startdate;
	}
	

	public void setEndDate(String enddate) 
	{
		this.enddate=enddate;
	}
	
	public void setEventIcon()
	{
		bIconEvent = true;
	}
	
	public void setSingleRowAndColumn( String data )
	{
		NrCols = 1;
		NrRows = 1;
		iFmt = 0;
		vcustdata.addElement( data );
	}

	public void setStartDate(String startdate) 
	{
		this.startdate=startdate;
	}
	
	/**
	 * Keeps the array reference; the counts come from the arguments, not from the array.
	 */
	public void storeMatrix( String[][] ireferx, int rowCnt, int colCnt )
	{
		NrCols = colCnt;
		NrRows = rowCnt;
		iFmt = 1;
		matrixData = ireferx;
	}	


	public String toString() 
	{
		return encoding_type + column_names + column_description + column_format + column_format_original+ exitcode+ startdate + enddate;
	}


	/**
	 * Delimiters are returned as tokens so empty fields survive: "a;;b" gives a, "", b. A trailing
	 * empty field is dropped, so "a;b;" gives a, b.
	 */
	private String[] tokenize( String s )
	{
  		StringTokenizer st = new StringTokenizer( s, delimiter, true );
  		Vector v = new Vector();
  		String cur = "";
  		while ( st.hasMoreTokens() )
  		{
  			String t = st.nextToken();
  			if ( t.length() == 1 && delimiter.indexOf( t.charAt(0) ) >= 0 )
  			{
  				v.addElement( cur );
  				cur = "";
  			}
  			else
  				cur = t;
  		}
  		if ( cur.length() > 0 )
  			v.addElement( cur );
  		String[] ss = new String[ v.size() ];
  		v.copyInto( ss );

  		return ss;
	}
}
