package com.talnero.dictionary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each row is one entry. Search results are lists of signed 1-based row numbers: positive for a
 * hit in the term column, negative for a hit in the explanation column.
 */
public class ClassDictionary extends ClassTable {
	// a dictionary IS a table with the columns term, explanation, date and category
	public final static int ciColumnTerm = 0;
	public final static int ciColumnExplanation = 1;
	public final static int ciColumnDate = 2;
	public final static int ciColumnCategory = 3;
	public final static int ciColumnWidth = 4;
	public final static String csDateFormatDef = "yyyy-MM-dd HH:mm:ss";

	// maximum number of search results to store and display at once
	public static int ciMaxResults = 50;
	
	// pattern definitions which mark additional explanations inside an entry
	private final static String csAddTermsBeginDef = "<add_exp>";
	private final static String csAddTermsEndDef = "</add_exp>";
	private final static String csAddTermsPositiveBegin = "<exp_pos>";
	private final static String csAddTermsPositiveEnd = "</exp_pos>";
	private final static String csAddTermsNegativeBegin = "<exp_neg>";
	private final static String csAddTermsNegativeEnd = "</exp_neg>";
	
	private static final String csOutputLineBreak = "\r\n----------------------\r\n";
	private static final String csOutputTermStart = "[";
	private static final String csOutputTermEnd = "]";
	private static final String csLineFeed = "\r\n";
	public static final String csWildcardDef = "*";
	
	private int m_iCurrentIndex;
	private boolean m_bNoSubstringSearch;
	private boolean m_bNoViceVersaSearch;
	private String m_sAddExplsBegin;
	public String m_sAddExplsEnd;
	private String m_sAddExplsPositiveBegin;
	private String m_sAddExplsPositiveEnd;
	private String m_sAddExplsNegativeBegin;
	private String m_sAddExplsNegativeEnd;
	private String m_sWildcard;
	private int m_iMaxResults;

	ClassDictionary(){
		InitTable(ciColumnWidth, 0);   // Initialize a 4-column table
		m_iCurrentIndex = 0;
		m_bNoSubstringSearch = false;
		m_bNoViceVersaSearch = false;
		m_sAddExplsBegin = csAddTermsBeginDef;
		m_sAddExplsEnd = csAddTermsEndDef;
		m_sAddExplsPositiveBegin = csAddTermsPositiveBegin;
		m_sAddExplsPositiveEnd = csAddTermsPositiveEnd;
		m_sAddExplsNegativeBegin = csAddTermsNegativeBegin;
		m_sAddExplsNegativeEnd = csAddTermsNegativeEnd;
		m_sWildcard = csWildcardDef;
		m_iMaxResults = ciMaxResults;
	}
	
	// the row count of a dictionary is not set from outside
	@Override
	public void SetRowCount(int iRows){
	}
	
	/**
	 * completely cleaning the table, returning an empty dictionary with the right settings (size of columns, etc).
	 */
	public void NewDictionary(){
		RedefineTable(ciColumnWidth, 0);
		// A freshly cleared dictionary is not reported as modified.
		UnsetModified();
		m_iCurrentIndex = 0;
	}
	
	public boolean LoadDictionary(String sFileName){
		if(!LoadFromFile2(sFileName))
			return false;
		
		// when the table has a different number of columns, adjust it
		if(GetColumns() != ciColumnWidth){
			RedefineTable(ciColumnWidth, GetRows());
		}
			
		return true;
	}
	
	public boolean SaveDictionary(String sFileName, boolean bIsCSV){
		
		// when the table has a different number of columns, adjust it
		if(GetColumns() != ciColumnWidth){
			RedefineTable(ciColumnWidth, GetRows());
		}
		
		if(bIsCSV)
			return SaveToCSVFile(sFileName);
		else
			return SaveToFile2(sFileName);
	}
	
	public int GetCurrentIndex(){
		return m_iCurrentIndex;
	}

	/**
	 * @param Index		Index for the current pointer on this dictionary,
	 * 					the index of the line that is actually displayed
	 */	
	public void SetCurrentIndex(int Index){
		m_iCurrentIndex = Index;
	}
	
	/**
	 * @param bNoSubstringSearch		flag to turn on and off the substring search by default
	 */
	public void SetNoSubStringSearch(boolean bNoSubstringSearch){
		m_bNoSubstringSearch = bNoSubstringSearch;
	}
	
	public boolean GetNoSubStringSearch(){
		return m_bNoSubstringSearch;
	}
	
	/**
	 * @param bNoViceVersaSearch		flag for the "Vice Versa" search
	 */
	public void SetNoViceVersaSearch(boolean bNoViceVersaSearch){
		m_bNoViceVersaSearch = bNoViceVersaSearch;
	}
	
	public boolean GetNoViceVersaSearch(){
		return m_bNoViceVersaSearch;
	}

	public void SetMaxResults(int iMaxResults){
		// Anything below 0 or above ciMaxResults becomes ciMaxResults: 80 gives 50 and -1 gives
		// 50. 0 is kept, and the search loop treats 0 as no limit.
		if(iMaxResults < 0 || iMaxResults > ciMaxResults)
			m_iMaxResults = ciMaxResults;
		else
			m_iMaxResults = iMaxResults;
	}
	
	public int GetMaxResults(){
		return m_iMaxResults;
	}
	
	public void SetWildcard(String sWildcard){
		// Null or empty input is ignored, so the wildcard set through here never becomes empty.
		if(sWildcard != null && sWildcard.length() > 0)
			m_sWildcard = sWildcard;
	}
	
	public String GetWildcard(){
		return m_sWildcard;
	}

	/**
	 * @return the term of the given index or NULL if it is Null or an invalid index
	 */
	public String GetTerm(int Index){
		return GetValue(ciColumnTerm, Index);
	}
	
	/**
	 * @return the term of the given index but without the additional explanations or NULL if it is Null or an invalid index
	 */
	public String GetTermPlain(int iIndex){
		return GetPlainExplanation(GetValue(ciColumnTerm, iIndex));
	}
	
	/**
	 * @param strTerm		Term to be put at the given position
	 * @param iIndex		position within the terms where the term should get stored
	 * @return TRUE: success, FALSE if not
	 */
	public boolean SetTerm(String strTerm, int iIndex){
		return SetValue(ciColumnTerm, iIndex, strTerm);
	}
	
	/**
	 * @return the explanation of the given index or NULL if it is Null or an invalid index
	 */
	public String GetExplanation(int Index){
		return GetValue(ciColumnExplanation, Index);
	}
	
	/**
	 * @param Index		position of the explanation in the dictionary
	 * @return the explanation of the given index without the additional explanations
	 * 		or NULL if it is Null or an invalid index
	 */
	public String GetExplanationPlain(int Index){
		return GetPlainExplanation(GetValue(ciColumnExplanation, Index));
	}
	
	/**
	 * @param strExpl		Explanation to be put at the given position
	 * @param iIndex		position within the explanations where the explanation should get stored
	 * @return TRUE: success, FALSE if not
	 */
	public boolean SetExplanation(String strExpl, int iIndex){
		return SetValue(ciColumnExplanation, iIndex, strExpl);
	}
	
	/**
	 * @return the creation date of the given index or NULL if it is Null or an invalid index
	 */
	public String GetDate(int iIndex){
		return GetValue(ciColumnDate, iIndex);
	}
	
	/**
	 * @param strDate		Date to be put at the given position
	 * @param iIndex		position within the dates where the date should get stored
	 * @return TRUE: success, FALSE if not
	 */
	public boolean SetDate(String strDate, int iIndex){
		return SetValue(ciColumnDate, iIndex, strDate);
	}
	
	/**
	 * @return the category of the given index or NULL if it is Null or an invalid index
	 */
	public String GetCategory(int iIndex){
		return GetValue(ciColumnCategory, iIndex);
	}

	/**
	 * @param strCategory		Category to be put at the given position
	 * @param iIndex		position within the categories where the category should get stored
	 * @return TRUE: success, FALSE if not
	 */
	public boolean SetCategory(String strCategory, int iIndex){
		return SetValue(ciColumnCategory, iIndex, strCategory);
	}

	/**
	 * search for all categories
	 * 
	 * @return	List<String>	a list with the found categories, empty when no categories were found
	 */
	public List<String> GetAllCategories(){
		List<String> results = new ArrayList<String>();
		String sLine;
		for(int index=0; index<GetRows(); index++){
			sLine = GetValue(ciColumnCategory, index);
			// Empty categories are skipped. Duplicates are dropped with contains(), so the list
			// keeps first-appearance order at quadratic cost.
			if(!"".equals(sLine))
			{
				if(!results.contains(sLine))
					results.add(sLine);
			}
		} // end for each term in dictionary

		return results; 
	}

	/**
	 * @param iSortCol		column to sort by (ciColumnTerm, ciColumnExplanation, ciColumnDate or
	 * 							ciColumnCategory, everything else will sort by ciColumnTerm)
	 * @param bAscending		sort direction
	 */
	public void SortDictionary(int iSortCol, boolean bAscending){
		// make sure we are sorting by a valid column, by default term
		if(iSortCol > ciColumnCategory || iSortCol < 0)
			iSortCol = ciColumnTerm;

		TableSort(iSortCol, bAscending, false);
	}
	
	/**
	 * Swaps the explanations with the terms
	 */	
	public void SwapColumns(){
		String sTmp;

		for(int Index = 0; Index<GetRows(); Index++){
			sTmp = GetTerm(Index);
			SetTerm(GetExplanation(Index), Index);
			SetExplanation(sTmp, Index);
		} // end for each term in dictionary
	}

	/**
	 * Removes all creation dates, setting them to an empty string
	 */	
	public void RemoveDates(){
		for(int Index = 0; Index<GetRows(); Index++){
			SetDate("", Index);
		} // end for each term in dictionary
	}

	/**
	 * Sets all dates to the current date which do not have a date yet
	 */	
	public void SetDatesNow(){
		String sLine;
		SimpleDateFormat df = new SimpleDateFormat(csDateFormatDef, Locale.US);
		String nowAsString = df.format(new Date());
		
		for(int index=0; index<GetRows(); index++){
			// Only null or empty dates are filled. All of them get the one timestamp computed
			// above, so they are identical.
			sLine = GetDate(index);
			if(sLine == null || sLine.equals(""))
				SetDate(nowAsString, index);
		} // end for each term in dictionary

	}
	
	/**
	 * remove all categories from each entry
	 */
	public void RemoveCategories(){
		for(int index = 0; index < GetRows(); index++) {
			SetCategory("", index);
		} // end for each term in dictionary
	}
	
	/**
	 * Adds an entry to the dictionary, does not check whether it already exists or not!
	 * 
	 * @param strTerm		term to add
	 * @param strExplanation		explanation to add
	 * @return TRUE if success, FALSE if not
	 */
	public boolean AddEntry(String strTerm, String strExplanation){
		// The new row is filled through SetEntry, which also stamps the current date and makes
		// this row the current index.
		AddRows(1);
		return SetEntry(strTerm, strExplanation, "", GetRows()-1);
	}
	
	/**
	 * Adds an entry to the dictionary, does not check whether it already exists or not!
	 * 
	 * @param strTerm		term to add
	 * @param strExplanation		explanation to add
	 * @param strCategory		category to add
	 * @return TRUE if success, FALSE if not
	 */
	public boolean AddEntry(String strTerm, String strExplanation, String strCategory){
		AddRows(1);
		return SetEntry(strTerm, strExplanation, strCategory, GetRows()-1);
	}
		
	/**
	 * adds or sets an entry with given term, explanation and category.
	 * Checks if term already exists and sets the explanation if yes, just adds the entry if not.
	 * 
	 * @param strTerm		term to add / set
	 * @param strExplanation		explanation to add / set
	 * @param strCategory		category of the entry
	 * @return TRUE if success, FALSE if not
	 */
	public boolean SetEntry(String strTerm, String strExplanation, String strCategory){
		int index;
		// Exact-case lookup. Only the row the lookup returns is overwritten, even if the term
		// appears in more than one row.
		index = FindValueInColumn(ciColumnTerm, strTerm, TAB_SEARCHMODE.TAB_SEARCHMODE_EXACTCASE);
		
		if(index == -1){
			// term does not exist yet in dictionary, so add it
			return AddEntry(strTerm, strExplanation, strCategory);
		}
		else {
			// the entry exists: overwrite it
			return SetEntry(strTerm, strExplanation, strCategory, index);
		} // end if entry already exists (in which case it will now be overwritten)
	}
	
	/**
	 * adds or sets an entry with given term and explanation.
	 * Checks if term already exists and sets the explanation if yes, just adds the entry if not.
	 * 
	 * @param strTerm		term to add / set
	 * @param strExplanation		explanation to add / set
	 * @return TRUE if success, FALSE if not
	 */
	public boolean SetEntry(String strTerm, String strExplanation){
		int index;
		index = FindValueInColumn(ciColumnTerm, strTerm, TAB_SEARCHMODE.TAB_SEARCHMODE_EXACTCASE);
		
		if(index == -1){
			// term does not exist yet in dictionary, so add it
			return AddEntry(strTerm, strExplanation);
		}
		else {
			// the entry exists: overwrite it with an empty category
			return SetEntry(strTerm, strExplanation, "", index);
		} // end if entry already exists (in which case it will now be overwritten)
	}
	
	/**
	 * @param strTerm		the new term to change
	 * @param strExplanation	the new explanation to change
	 * @param iIndex		index of the entry to change
	 * @return TRUE if success, FALSE if not
	 */
	public boolean SetEntry(String strTerm, String strExplanation, int iIndex)
	{
		if(iIndex >= 0 && iIndex < GetRows()){
			// Keeps the row's existing category and only replaces term, explanation and date.
			return SetEntry(strTerm, strExplanation, GetCategory(iIndex), iIndex);
		}
		else {
			return false;
		} // end if index is valid
	}
	
	/**
	 * @param strTerm		the new term to change
	 * @param strExplanation	the new explanation to change
	 * @param strCategory		the new category to set to the entry
	 * @param iIndex		index of the entry to change
	 * @return TRUE if success, FALSE if not
	 */
	public boolean SetEntry(String strTerm, String strExplanation, String strCategory, int iIndex)
	{
		if(iIndex >= 0 && iIndex < GetRows()){
			// Locale.US keeps the digits ASCII on every device. The fixed-width pattern makes
			// string order match time order.
			SimpleDateFormat df = new SimpleDateFormat(csDateFormatDef, Locale.US);
			String nowAsString = df.format(new Date());

			// update term, explanation and date
			SetTerm(strTerm, iIndex);
			SetExplanation(strExplanation, iIndex);
			SetDate(nowAsString, iIndex);
			
			// Null becomes "", so the category cell never receives null from here.
			if(strCategory == null) {
				SetCategory("", iIndex);
			}
			else {
				SetCategory(strCategory, iIndex);
			} // end if category is NULL
			
			// The edited row becomes the current entry.
			m_iCurrentIndex = iIndex;
			return true;
		}
		else {
			return false;
		} // end if index is valid
	}
	
	/**
	 * @param strTerm			the term of the entry to delete
	 * @return	TRUE: success, FALSE: entry could not be found
	 */
	public boolean DeleteEntry(String strTerm)
	{
		// Only the first exact-case match is removed; m_iCurrentIndex is left unchanged.
		int index = FindValueInColumn(ciColumnTerm, strTerm, TAB_SEARCHMODE.TAB_SEARCHMODE_EXACTCASE); 
		
		// Did we find the index?
		if(index==-1)
		{	// -1 means unknown term
			return false;
		}

		// If yes, delete it from the dictionary
		DeleteRow(index);
		
		return true;
	}
	
	/**
	 * sets the current index to the next value, at most the last row
	 * 
	 * @return the next index
	 */
	public int GetNextEntry()
	{
		// With no rows, both branches yield -1.
		if(m_iCurrentIndex < GetRows() - 1)
			m_iCurrentIndex++;
		else
			m_iCurrentIndex = GetRows() - 1;		
		return m_iCurrentIndex;
	}
	
	/**
	 * sets the current index to the previous value, at least 0
	 * 
	 * @return the previous index
	 */
	public int GetPreviousEntry()
	{
		// Also returns 0 when the dictionary is empty.
		if(m_iCurrentIndex > 0)
			m_iCurrentIndex--;
		else
			m_iCurrentIndex = 0;		
		return m_iCurrentIndex;
	}
	
	/**
	 * @param strTerm			the term to look for
	 * @param bUpdateCurrent	updates the current index if the term was found
	 * @param bFirstIsCurrent	uses the first match as current index if several were found
	 * @param bAlsoDisplayDate	adds the date of each match to the result
	 * @param bAlsoDisplayCategory	adds the category of each match to the result
	 * @return	the formatted search result, empty if nothing was found
	 */
	public String SearchEntry(String strTerm, boolean bUpdateCurrent, boolean bFirstIsCurrent, boolean bAlsoDisplayDate,
			boolean bAlsoDisplayCategory)
	{
		List<Integer> results = new ArrayList<Integer>();

		// Every pass appends to one shared list without repeating a row, so list order is priority
		// order. When the term column has an exact match, the order is: term exact, term
		// substring, explanation exact, explanation substring. Otherwise: explanation exact,
		// explanation substring, term substring. With no vice versa search, the explanation
		// passes are skipped and only the term column is searched.
		if(SearchEntryInDictionary(results, strTerm, ciColumnTerm, ciColumnExplanation, false)){
			if(!m_bNoSubstringSearch)	// do also substring search ?
				SearchEntryInDictionary(results, strTerm, ciColumnTerm, ciColumnExplanation, true);
			if(!m_bNoViceVersaSearch)	// do also search the explanations ?
				SearchEntryInDictionary(results, strTerm, ciColumnExplanation, ciColumnTerm, false);
			if(!m_bNoSubstringSearch && !m_bNoViceVersaSearch)	// do also substring search ?
				SearchEntryInDictionary(results, strTerm, ciColumnExplanation, ciColumnTerm, true);
		}
		else {
			if(!m_bNoViceVersaSearch)	// do also search the explanations ?
				SearchEntryInDictionary(results, strTerm, ciColumnExplanation, ciColumnTerm, false);
			if(!m_bNoSubstringSearch && !m_bNoViceVersaSearch)	// do also substring search ?
				SearchEntryInDictionary(results, strTerm, ciColumnExplanation, ciColumnTerm, true);
			if(!m_bNoSubstringSearch)	// do also substring search ?
				SearchEntryInDictionary(results, strTerm, ciColumnTerm, ciColumnExplanation, true);
		} // end if term exists

		if(bUpdateCurrent && results.size() > 0){
			// The last hit becomes current unless bFirstIsCurrent picks the first. abs() drops the
			// explanation sign: -5 gives row 4.
			m_iCurrentIndex = Math.abs(results.get(results.size()-1)) - 1;   // results are stored 1-based, correct it here
			
			// check if first found should be used as current index
			if(bFirstIsCurrent)
				m_iCurrentIndex = Math.abs(results.get(0)) - 1;   // results are stored 1-based, correct it here
		}
		
		return BuildSearchResultString(results, bAlsoDisplayDate, bAlsoDisplayCategory);
	}
	
	/**
	 * @param strTerm			the category to look for
	 * @param bUpdateCurrent	updates the current index if the term was found
	 * @param bFirstIsCurrent	uses the first match as current index if several were found
	 * @param bAlsoDisplayDate	adds the date of each match to the result
	 * @param bAlsoDisplayCategory	adds the category of each match to the result
	 * @return	the formatted search result, empty if nothing was found
	 */
	public String SearchEntryByCategory(String strTerm, boolean bUpdateCurrent, boolean bFirstIsCurrent, boolean bAlsoDisplayDate,
			boolean bAlsoDisplayCategory)
	{
		List<Integer> results = new ArrayList<Integer>();

		// check if term exists and get the matching entries
		if(SearchEntryInDictionary(results, strTerm, ciColumnCategory, ciColumnExplanation, false) &&
				!m_bNoSubstringSearch)	// do also substring search ?
			SearchEntryInDictionary(results, strTerm, ciColumnCategory, ciColumnExplanation, true);

		if(bUpdateCurrent && results.size() > 0){
			m_iCurrentIndex = Math.abs(results.get(results.size()-1)) - 1;   // results are stored 1-based, correct it here
			
			// check if first found should be used as current index
			if(bFirstIsCurrent)
				m_iCurrentIndex = Math.abs(results.get(0)) - 1;   // results are stored 1-based, correct it here
		}

		return BuildSearchResultString(results, bAlsoDisplayDate, bAlsoDisplayCategory);
	}

	/**
	 * Takes the whole explanation and extracts only the part before the additional explanation starts
	 * @return the part of the explanation before the additional explanation detail starts
	 */
	public String GetPlainExplanation(String strToClean)
	{
		String strExplanation;
		int    index;
		
		// An invalid index or a null cell gives null, as GetTermPlain and GetExplanationPlain say.
		if(strToClean == null)
			return null;

		// Keeps only the text before the first begin marker: "house<add_exp>..." gives "house".
		index = strToClean.indexOf(m_sAddExplsBegin);
		
		if(index == -1)
			return strToClean;

		strExplanation = strToClean.substring(0, index);

		return strExplanation; 
	}
	
	public String GetPlainValue(int iColumn, int iIndex){
		return GetPlainExplanation(GetValue(iColumn, iIndex));
	}
	
	// checks if this dictionary entry contains additional explanation details in the format
	// <add_exp><exp_pos>...</exp_pos> or <add_exp><exp_neg>...</exp_neg>
	// where pos stands for positive terms, neg for negative.
	public boolean HasAdditionalExplanations(String strExplanation){
		boolean bRet = false;
		// Requires the begin marker. If a negative end marker is present, the result is true only
		// when no positive begin marker exists, so text holding both positive and negative parts
		// returns false.
		if(strExplanation.indexOf(m_sAddExplsBegin, 0) != -1){
			bRet = true;
			
			// when a negative detail exists, only accept it if there is no positive detail
			if(strExplanation.indexOf(m_sAddExplsNegativeEnd, 0) != -1)
				bRet = (strExplanation.indexOf(m_sAddExplsPositiveBegin, 0) == -1);
		}
		
		return bRet;
	}
	
	/**
	 * Takes the whole explanation and extracts only the positive or negative part of the additional explanation
	 * However, it will only do that when HasAdditionalExplanations returns TRUE
	 * @param strExplanation		the explanation of a field
	 * @param bPositive		if TRUE, extracts the positive terms, otherwise the negative
	 * @param tTable			IN: table to fill, it gets cleared,
	 * 						OUT: Table containing the positive (or negative if bPositive == FALSE)
	 * 							additional explanations for this entry
	 *@return			TRUE: found some information to extract
	 */
	public boolean GetAdditionalExplanations(String strExplanation, boolean bPositive, ClassTable tTable)
	{
		int    index, nextIndex;
		String strAddBegin, strAddEnd;

		// delete the table and start with a new one
		tTable.RedefineTable(1, 0);
		
		if(!HasAdditionalExplanations(strExplanation))
			return false;
		
		// find the <add..> of the additional explanation details
		index = strExplanation.indexOf(m_sAddExplsBegin, 0);

		if(bPositive){
			// define some internal strings for readability
			strAddBegin = m_sAddExplsPositiveBegin;
			strAddEnd = m_sAddExplsPositiveEnd;
		}
		else {
			// define some internal strings for readability
			strAddBegin = m_sAddExplsNegativeBegin;
			strAddEnd = m_sAddExplsNegativeEnd;		
		} // end evaluate positive or negative

		// now extract all results to positive/negative
		String strTerm;
		// Item search starts at the <add_exp> marker, so markers before it are ignored.
		index = strExplanation.indexOf(strAddBegin, index);
		while(index != -1){
			// find separator of the current term (if there are any more)
			nextIndex = strExplanation.indexOf(strAddEnd, index);
			
			// cancel if this is the last occurrence of a term and there is no separator
			if(nextIndex == -1)
				break;
			
			// get term to add
			strTerm = strExplanation.substring(index + strAddBegin.length(), nextIndex);
			tTable.AddRows(1);
			tTable.SetValue(0, tTable.GetRows()-1, strTerm);
			
			// step to next term if there is any more
			index = strExplanation.indexOf(strAddBegin, nextIndex);
		} // end for each occurrence of a term in positive or negative (depending on the parameter)
		
		return true;
	}
	
	/**
	 * @param results			list of 1-based row indices found, negative for matches in the explanation column
	 * @param strTerm			the term to look for
	 * @param SearchCol			column where it is searched
	 * @param AdditionCol		the other column of the entry
	 * @param bDoInStringSearch	do also partial search
	 *	@return TRUE: found
	 */
	private boolean SearchEntryInDictionary(List<Integer> results, String strTerm, int SearchCol, 
			int AdditionCol, boolean bDoInStringSearch){
		int iResultEntry = -1;   // by default no entry found
		TAB_SEARCHMODE searchMode = TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING;
		boolean bUseMode;
		String sPattern, sSuffix, sPrefix;
		sPattern = strTerm;
		sSuffix = "";
		sPrefix = "";
		bUseMode = false;
		
		// an empty or missing term finds nothing
		if(strTerm == null || strTerm.length() == 0)
			return false;
		
		// check if wildcard search is chosen
		if(m_sWildcard != null && m_sWildcard.length() > 0){
			// wildcard given, check where it is in the pattern and act accordingly
			int iPos = strTerm.indexOf(m_sWildcard); 
			
			// if it exists, do pattern search
			if(iPos >= 0){
				// where is this wildcard and how to search
				if(iPos == strTerm.length()-1)
				{
					sPattern = strTerm.substring(0, strTerm.length()-1);
					// use normal substring search for this
					bDoInStringSearch = true;
					searchMode = TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING_FIRST;
				} else if(iPos == 0)
				{
					// A leading wildcard strips one character. searchMode still holds its initial
					// SUBSTRING here, so the search runs as SUBSTRING_LAST: "*ouse" searches
					// "ouse".
					sPattern = strTerm.substring(1, strTerm.length());
					// use normal substring search for this
					bDoInStringSearch = true;
					if(searchMode == TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING_FIRST)
						searchMode = TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING;
					else
						searchMode = TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING_LAST;
				}
				else
				{
					// wildcard in the middle: search by prefix and suffix
					sPrefix = strTerm.substring(0, iPos);
					sSuffix = strTerm.substring(iPos+1, strTerm.length());
					if(sPrefix.length() > 0 && sSuffix.length() > 0)
					{
						bUseMode = true;
					}
				}
			}
		}
		
		// now search...
		if(bUseMode == false){
			if(bDoInStringSearch)
				iResultEntry = FindValueInColumn(SearchCol, sPattern, searchMode);
			else
				iResultEntry = FindValueInColumn(SearchCol, sPattern, TAB_SEARCHMODE.TAB_SEARCHMODE_NOCASE);
		}
		else {
			iResultEntry = FindValueInColumn2(SearchCol, sPrefix, sSuffix, bDoInStringSearch);
		} // end search 
		
		int iCurResult = 0;
		// The cap counts results from earlier passes too. When the list is already full, the loop
		// does not run and this call returns false even if the column matches.
		while(iResultEntry != -1 && (m_iMaxResults <= 0 || results.size() < m_iMaxResults)){
			// store 1-based to not have a 0 in the results, explanation matches negative
			iCurResult = (iResultEntry+1);
			if(SearchCol == ciColumnExplanation)
				iCurResult *= -1;
			if(!results.contains(iCurResult))
				results.add(iCurResult);
			
			if(bUseMode == false){
				if(bDoInStringSearch)
					iResultEntry = FindNextValueInColumn(SearchCol, iResultEntry+1, sPattern, searchMode);
				else
					iResultEntry = FindNextValueInColumn(SearchCol, iResultEntry+1, sPattern, TAB_SEARCHMODE.TAB_SEARCHMODE_NOCASE);
			}
			else {
				iResultEntry = FindNextValueInColumn2(SearchCol, iResultEntry+1, sPrefix, sSuffix, bDoInStringSearch);
			}
		}
		
		// True when this call met any match, even one already in the list.
		return iCurResult != 0;
	}
	
	private String BuildSearchResultString(List<Integer> results, boolean bAlsoDisplayDate, boolean bAlsoDisplayCategory){
		StringBuilder sb = new StringBuilder();		
		
		for(int i = 0; i < results.size(); i++){
			String strTerm, strExplanation, strDate, strCategory, strTmp;
			// A negative entry swaps the columns, so the matched explanation is shown in brackets
			// and its term below it.
			int iIndex = Math.abs(results.get(i).intValue()) - 1;  // results are stored 1-based
			if(results.get(i).intValue() > 0){
				strTerm = GetValue(ciColumnTerm, iIndex);
				strExplanation = GetValue(ciColumnExplanation, iIndex);
			}
			else {
				strTerm = GetValue(ciColumnExplanation, iIndex);
				strExplanation = GetValue(ciColumnTerm, iIndex);				
			}
			strDate = GetValue(ciColumnDate, iIndex);
			strCategory = GetValue(ciColumnCategory, iIndex);
			strTmp = csOutputTermStart + strTerm + csOutputTermEnd + csLineFeed + strExplanation;
			// Empty dates and categories are omitted. The separator goes only between entries, not
			// after the last one.
			if(bAlsoDisplayDate && !"".equals(strDate))
				strTmp = strTmp + csLineFeed + strDate;
			if(bAlsoDisplayCategory && !"".equals(strCategory))
				strTmp = strTmp + csLineFeed + strCategory;
			if(i < results.size()-1)
				strTmp = strTmp + csOutputLineBreak;
			sb.append(strTmp);
		} // end for all results
		
		return sb.toString();
	}
}
