/*
 * Keeps named settings as rows of a two-column table, the name in one column and the value as text
 * in the other, and moves them to and from XML text or files through the table's generic routines
 * with this class's tag constants. Typed getters all go through GetParameter, which does an
 * exact-case name search and falls back to the caller's default. Typed setters turn values into
 * text before storing them. SetParameter overwrites a found row or appends one, while AddParameter
 * always appends, so adding a name twice leaves two rows for it.
 */
package com.talnero.dictionary;

public class ClassSettings extends ClassTable {
	
	//------------------------------------------------------------
	// members
	//------------------------------------------------------------
	public static final String	SET_LINEFEED = "<=>";
	/**
	 * The column indexes fix the row layout: each row is name then value, and every get and set
	 * below relies on this order.
	 */
	private static final int	SET_PARAMCOLUMN = 0;
	private static final int	SET_VALUECOLUMN = 1;

	//xml identifiers
	public static final String	SET_XMLHEAD				= "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
	public static final String	SET_XMLTABLEBEGIN		= "<CLASS_SETTINGS_XML>";
	public static final String	SET_XMLTABLEEND			= "</CLASS_SETTINGS_XML>";
	public static final String	SET_XMLROWSBEGIN		= "<CS_ROWS>";
	public static final String	SET_XMLROWSEND			= "</CS_ROWS>";
	public static final String	SET_XMLCOLUMNSBEGIN		= "<CS_COLUMNS>";
	public static final String	SET_XMLCOLUMNSEND		= "</CS_COLUMNS>";
	public static final String	SET_XMLROWBEGIN			= " <CS_R>";
	public static final String	SET_XMLROWEND			= " </CS_R>";
	public static final String	SET_XMLCOLUMNBEGIN		= "  <CS_C=";
	public static final String	SET_XMLCOLUMNEND		= "</CS_C>";
	
	//------------------------------------------------------------
	// constructor
	//------------------------------------------------------------
	ClassSettings() {
		//initialize table for parameters (2 columns)
		InitTable(2, 1);
	}
	
	//------------------------------------------------------------
	// XML I/O
	//------------------------------------------------------------
	
	//----------------------------------------------------------------------------
	// loads settings from a xml file
	//----------------------------------------------------------------------------
	public boolean LoadSettings(String sFilename) {
		//load settings
		return LoadSettingsFromString(LoadStringFromFile(sFilename));
	}
	
	//----------------------------------------------------------------------------
	// loads settings from a xml string
	//----------------------------------------------------------------------------
	public boolean LoadSettingsFromString(String sData) {
		//load settings
		return LoadFromStringCustom(sData, SET_XMLROWSBEGIN, SET_XMLROWSEND, 
				SET_XMLCOLUMNSBEGIN, SET_XMLCOLUMNSEND, 
				SET_XMLROWBEGIN, SET_XMLCOLUMNBEGIN, SET_XMLCOLUMNEND);
	}

	//----------------------------------------------------------------------------
	// saves table to a xml file
	//----------------------------------------------------------------------------
	public boolean SaveSettings(String sFilename) {
		// The XML text is built in memory first and then written whole, and the result is whatever
		// SaveStringToFile reports.
		return SaveStringToFile(SaveSettingsToString(), sFilename);
	}
	
	//----------------------------------------------------------------------------
	// saves table to a xml string
	//----------------------------------------------------------------------------
	public String SaveSettingsToString() {
		//save xml as string
		return SaveToStringCustom(SET_LINEFEED, SET_XMLHEAD, SET_XMLTABLEBEGIN, 
				SET_XMLROWSBEGIN, SET_XMLROWSEND, 
				SET_XMLCOLUMNSBEGIN, SET_XMLCOLUMNSEND, 
				SET_XMLROWBEGIN, SET_XMLCOLUMNBEGIN, SET_XMLCOLUMNEND, 
				SET_XMLROWEND, SET_XMLTABLEEND);
	}
	
	//------------------------------------------------------------
	// get/set parameters
	//------------------------------------------------------------
	public String GetParameter(String sParamName, String sDefaultValue) {
		//find param name in column (-1 if not found)
		int i = FindValueInColumn(SET_PARAMCOLUMN, sParamName, 
				TAB_SEARCHMODE.TAB_SEARCHMODE_EXACTCASE);
		// A missing name returns the caller's default exactly as passed, so a null default comes
		// back as null.
		if (i == -1) return sDefaultValue; 
		return GetValue(SET_VALUECOLUMN, i);
	}
	public boolean GetParameterAsBoolean(String sParamName, boolean bDefaultValue) {
		//get param
		String s = GetParameter(sParamName, "");
		// An absent parameter and a stored empty value both give the default, because GetParameter
		// is asked for "" when the name is missing.
		if (s == null || s.length() == 0) return bDefaultValue;
		// Any nonzero integer text counts as true. For example, "2" or "1" gives true and "0"
		// gives false, which matches the "1"/"0" written by the boolean setters.
		return Integer.valueOf(s) != 0;
	}
	public int GetParameterAsInteger(String sParamName, int iDefaultValue) {
		//get param
		String s = GetParameter(sParamName, "");
		if (s == null || s.length() == 0) return iDefaultValue;
		// Text that is not a whole number, such as "1.5", falls back to the default instead of
		// being truncated.
		try {return Integer.valueOf(s);} catch (Exception e) {return iDefaultValue;}
	}
	public float GetParameterAsFloat(String sParamName, float fDefaultValue) {
		// The value is parsed as a double and then narrowed, so a stored "0.1" becomes the nearest
		// float to 0.1.
		return (float) GetParameterAsDouble(sParamName, fDefaultValue);
	}
	public double GetParameterAsDouble(String sParamName, double fDefaultValue) {
		//get param
		String s = GetParameter(sParamName, "");
		if (s == null || s.length() == 0) return fDefaultValue;
		try {return Double.valueOf(s);} catch (Exception e) {return fDefaultValue;}
	}
	public void AddParameter(String sParamName, String sParamValue) {
		//note: sParamName is not checked for duplicates
		//add row for param
		AddRows(1);
		//save values
		SetValue(SET_PARAMCOLUMN, GetRows()-1, sParamName);
		// After AddRows(1), the new row is the last one, so GetRows()-1 addresses it. With 3 rows
		// already present, the pair goes into row 3.
		SetValue(SET_VALUECOLUMN, GetRows()-1, sParamValue);
	}
	public void AddParameter(String sParamName, boolean bParamValue) {
		//convert value
		if (bParamValue) AddParameter(sParamName, "1");
		else AddParameter(sParamName, "0");
	}
	/**
	 * String.valueOf writes plain decimal text, such as 42 giving "42", which the typed getters
	 * can parse back.
	 */
	public void AddParameter(String sParamName, int iParamValue) {AddParameter(sParamName, String.valueOf(iParamValue));}
	public void AddParameter(String sParamName, float fParamValue) {AddParameter(sParamName, String.valueOf(fParamValue));}
	public void AddParameter(String sParamName, double fParamValue) {AddParameter(sParamName, String.valueOf(fParamValue));}
	public void SetParameter(String sParamName, String sParamValue) {
		//find param name in column (-1 if not found)
		int i = FindValueInColumn(SET_PARAMCOLUMN, sParamName, 
				TAB_SEARCHMODE.TAB_SEARCHMODE_EXACTCASE);
		// When the name is not found, the row is appended. The return then skips the in-place
		// write, because AddParameter has already stored both columns.
		if (i == -1) {
			//add new param; values are already saved
			AddParameter(sParamName, sParamValue);
			return;
		}
		//save values
		SetValue(SET_PARAMCOLUMN, i, sParamName);
		// Only the value changes in effect. The name column is rewritten with the same exact-case
		// text the search just matched.
		SetValue(SET_VALUECOLUMN, i, sParamValue);
	}
	/**
	 * Booleans are stored as "1" or "0" so that GetParameterAsBoolean's integer test reads them
	 * back.
	 */
	public void SetParameter(String sParamName, boolean bParamValue) {
		//convert value
		if (bParamValue) SetParameter(sParamName, "1");
		else SetParameter(sParamName, "0");
	}
	public void SetParameter(String sParamName, int iParamValue) {SetParameter(sParamName, String.valueOf(iParamValue));}
	public void SetParameter(String sParamName, float fParamValue) {SetParameter(sParamName, String.valueOf(fParamValue));}
	public void SetParameter(String sParamName, double fParamValue) {SetParameter(sParamName, String.valueOf(fParamValue));}
}
