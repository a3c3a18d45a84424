package com.talnero.dictionary;

/**
 * Each row is one training term. Column 0 holds the 1-based dictionary row, negated for the
 * reverse direction; column 1 holds the result, -1, 0 or 1. The counters are updated alongside the
 * table and never recounted from it.
 */
public class ClassTraining extends ClassTable {

	//------------------------------------------------------------
	// members
	//------------------------------------------------------------
	private int m_iTermCount;			//number of terms of training
	/**
	 * -1 means no current term, as set by ResetCounters.
	 */
	private int m_iCurrentTerm;			//number of current term
	private int m_iDoneCount;			//number of counted terms
	private int m_iCorrectCount;		//number of correctly counted terms
	private int m_iFalseCount;			//number of falsely counted terms
	private boolean m_bRandomOrder = false;
	private boolean	m_bAutoPlay = false;			//automatically play term when switching
	
	//constants
	public static final int m_ciTrainingResultFalse = -1;	//entry was counted falsely
	/**
	 * IsEntryDone treats any value other than this one as done.
	 */
	public static final int m_ciTrainingResultUndone = 0;	//entry was not counted yet
	public static final int m_ciTrainingResultCorrect = 1;	//entry was counted correctly
	private static final int m_ciTrainingWidth = 2;		//width of table
	
	//rows and columns for managing stored variables
	private static final int m_ciTrainingColRow = 0;	//column for saving row number
	private static final int m_ciTrainingColVal = 1;	//column for saving the state
	
	//filter methods
	public static final int m_ciTrainingFilter_None = 0;
	/**
	 * Codes 1 to 5 select a filter. AddAllEntriesFromDictionaryEx treats anything else, including
	 * None, as "no filter".
	 */
	public static final int m_ciTrainingFilter_StartsWith = 1;
	public static final int m_ciTrainingFilter_Contains = 2;
	public static final int m_ciTrainingFilter_DateGreaterThan = 3;
	public static final int m_ciTrainingFilter_DateLessThan = 4;
	public static final int m_ciTrainingFilter_Category = 5;
	
	//------------------------------------------------------------
	// constructor
	//------------------------------------------------------------
	ClassTraining() {
		//init table
		InitTable(m_ciTrainingWidth, 0);
		//reset values
		ResetCounters(true);
	}
	
	//------------------------------------------------------------
	// getters/setters
	//------------------------------------------------------------
	
	//----------------------------------------------------------------------------
	// reset values of all entries to not done
	//----------------------------------------------------------------------------
	public void ResetAllEntries() {
		//initialize values with undone (do not delete any entry)
		for (int i = 0; i < GetRows(); i++) SetValue(m_ciTrainingColVal, i, m_ciTrainingResultUndone);
		//reset values
		ResetCounters(false);
	}

	//----------------------------------------------------------------------------
	// reset values of all wrong entries to not done
	//----------------------------------------------------------------------------
	public boolean ResetWrongs() {
		//initialize values with undone (do not delete any entry)
		boolean bChanged = false;
		// Each reset entry lowers the done and false counters by one so they keep matching the
		// table; the correct counter is untouched.
		for (int i = 0; i < GetRows(); i++) {
			if (GetValueAsInt(m_ciTrainingColVal, i) == m_ciTrainingResultFalse) {
				SetValue(m_ciTrainingColVal, i, m_ciTrainingResultUndone);
				bChanged = true;
				//decrement counters
				--m_iDoneCount;
				--m_iFalseCount;
			}
		}
		//reset current term
		m_iCurrentTerm = 0;
		// Returns true only if at least one entry was reset. The current term is set to 0 either
		// way.
		return bChanged;
	}
	
	//----------------------------------------------------------------------------
	// deletes all entries and resets table
	//----------------------------------------------------------------------------
	public void DeleteAllEntries() {
		//erase table and reinitialize values
		EraseTable();
		// Restores the two-column layout after erasing; ResetCounters(true) also zeroes the term
		// count.
		InitTable(m_ciTrainingWidth, 0);
		//reset values
		ResetCounters(true);
	}
	
	//----------------------------------------------------------------------------
	// resets all variables corresponding to training
	//----------------------------------------------------------------------------
	private void ResetCounters(boolean bResetTermCounter) {
		//reset counters
		m_iCurrentTerm = -1;				//no current term
		m_iDoneCount = 0;					//no counted terms
		m_iCorrectCount = 0;				//no correctly counted terms
		m_iFalseCount = 0;					//no falsely counted terms
		// Passing false keeps the term count, for callers that keep the rows and only clear
		// results.
		if (bResetTermCounter) m_iTermCount = 0;	//no terms
	}
	
	//----------------------------------------------------------------------------
	// getters/setters
	//----------------------------------------------------------------------------
	public boolean GetRandomOrder() {return m_bRandomOrder;}
	public void SetRandomOrder(boolean bRandomOrder) {m_bRandomOrder = bRandomOrder;}
	public boolean GetAutoPlay() {return m_bAutoPlay;}
	public void SetAutoPlay(boolean bAutoPlay) {m_bAutoPlay = bAutoPlay;}
	public int GetCurrentTerm() {return m_iCurrentTerm;}
	public void SetCurrentTerm(int iCurrentTerm) {m_iCurrentTerm = iCurrentTerm;}
	/**
	 * Also sets the table's row count, so the term count and the rows stay in step.
	 */
	public void SetTermCount(int iTermCount) {m_iTermCount = iTermCount; super.SetRowCount(iTermCount);}
	public int GetTermCount() {return m_iTermCount;}
	int GetDoneCount() {return m_iDoneCount;}
	int GetCorrectCount() {return m_iCorrectCount;}
	int GetFalseCount() {return m_iFalseCount;}
	
	//----------------------------------------------------------------------------
	// filling functions
	//----------------------------------------------------------------------------
	public void AddEntry(int iRowNumber, boolean bReverse) {
		//add row and store entry
		AddRows(1);
		// The row number must be nonzero, because 0 cannot be negated to mark the reverse
		// direction. Callers pass j+1, so dictionary row 0 is stored as 1 or -1.
		if (!bReverse) super.SetValue(m_ciTrainingColRow, GetRows()-1, iRowNumber);
		else super.SetValue(m_ciTrainingColRow, GetRows()-1, -iRowNumber);
		super.SetValue(m_ciTrainingColVal, GetRows()-1, m_ciTrainingResultUndone);
		//increase term count
		m_iTermCount++;
	}
	/**
	 * With bDirectionBoth, all forward entries come first, then all reverse ones. For a 3-row
	 * dictionary that gives 1, 2, 3, -1, -2, -3. Otherwise bDirectionReverse picks the single
	 * direction.
	 */
	public boolean AddAllEntriesFromDictionary(ClassDictionary tDic, 
			boolean bDirectionBoth, boolean bDirectionReverse) {
		//remember recent row count
		int iRowCountOld = GetRows();
		//reserve memory and create rows
		if (bDirectionBoth) AddRows(GetRows() + tDic.GetRows() * 2);
		else AddRows(GetRows() + tDic.GetRows());
		// i is the next table row to write; it starts right after the rows that already existed.
		int i = iRowCountOld;
		//add normal direction
		if (!bDirectionReverse || bDirectionBoth) {
			//add entries
			for(int j = 0; j < tDic.GetRows(); j++, i++) SetEntry(i, j+1, false);
		}
		//add inverse direction if wanted
		if (bDirectionReverse || bDirectionBoth) {
			//add entries
			for(int j = 0; j < tDic.GetRows(); j++, i++) SetEntry(i, j+1, true);
		}
		//remember row count
		SetTermCount(i);
		// False only when nothing was written, for example with an empty dictionary.
		return (iRowCountOld != i);
	}
	/**
	 * Only matching dictionary rows are added, each followed directly by its reverse entry when
	 * both directions are wanted. If rows 2 and 5 match, the result is 2, -2, 5, -5.
	 */
	public boolean AddAllEntriesFromDictionaryEx(ClassDictionary tDic, 
			boolean bDirectionBoth, boolean bDirectionReverse, 
			int iFilterMethod, String sFilterParameter) {
		//use old method if filtering is wrong
		if (iFilterMethod < m_ciTrainingFilter_StartsWith || iFilterMethod > m_ciTrainingFilter_Category || 
				sFilterParameter == null || sFilterParameter.length() == 0) 
			return AddAllEntriesFromDictionary(tDic, bDirectionBoth, bDirectionReverse);
		//remember recent row count
		int iRowCountOld = GetRows();
		//reserve memory and create rows
		if (bDirectionBoth) AddRows(GetRows() + tDic.GetRows() * 2);
		else AddRows(GetRows() + tDic.GetRows());
		// The filter text is lowercased once and terms and categories per row, so term and
		// category matching ignore case. Dates are compared as strings, so their order is
		// lexicographic.
		int i = iRowCountOld;
		//lower filter
		sFilterParameter = sFilterParameter.toLowerCase();
		//filter and add
		for (int j = 0; j < tDic.GetRows(); j++) {
			//filter entry
			boolean bFiltered = false;
			switch (iFilterMethod) {
			case m_ciTrainingFilter_StartsWith: 
				// indexOf returning 0 means the term starts with the filter text.
				bFiltered = (tDic.GetTerm(j)
						.toLowerCase()
						.indexOf(sFilterParameter) == 0); 
				break;
			case m_ciTrainingFilter_Contains: 
				bFiltered = (tDic.GetTerm(j)
						.toLowerCase()
						.indexOf(sFilterParameter) != -1); 
				break;
			case m_ciTrainingFilter_DateGreaterThan: {
				String sDate = tDic.GetDate(j);
				// A missing or empty date never passes the filter.
				bFiltered = (sDate != null && 
						sDate.length() > 0 &&  
						sDate.compareTo(sFilterParameter) > 0);
				break;
			}
			case m_ciTrainingFilter_DateLessThan: {
				String sDate = tDic.GetDate(j);
				bFiltered = (sDate != null && 
						sDate.length() > 0 &&  
						sDate.compareTo(sFilterParameter) < 0);
				break;
			}
			case m_ciTrainingFilter_Category: {
				// The category must equal the filter text, ignoring case.
				String s = tDic.GetCategory(j).toLowerCase();
				bFiltered = (s != "" && s.compareTo(sFilterParameter) == 0);
				break;
			}
			default: bFiltered = false;
			}
			//add entry
			if (bFiltered) {
				//add normal direction
				if (!bDirectionReverse || bDirectionBoth) SetEntry(i++, j+1, false);
				//add inverse direction if wanted
				if (bDirectionReverse || bDirectionBoth) SetEntry(i++, j+1, true);
			}
		}
		//remember number of terms
		SetTermCount(i);
		return (iRowCountOld != i);
	}
	
	/**
	 * Overwrites an existing row and resets its result to undone. It adds no row and does not
	 * change the term count.
	 */
	public void SetEntry(int iRow, int iRowNumber, boolean bReverse) {
		//store entry
		if (!bReverse) super.SetValue(m_ciTrainingColRow, iRow, iRowNumber);
		else super.SetValue(m_ciTrainingColRow, iRow, -iRowNumber);
		super.SetValue(m_ciTrainingColVal, iRow, m_ciTrainingResultUndone);
	}
	
	//----------------------------------------------------------------------------
	// entry status functions
	//----------------------------------------------------------------------------
	public int GetEntryRow(int iEntry) {return GetValueAsInt(m_ciTrainingColRow, iEntry);}
	public int GetEntryResult(int iEntry) {return GetValueAsInt(m_ciTrainingColVal, iEntry);}	
	public boolean IsEntryDone(int iEntry) {return (GetValueAsInt(m_ciTrainingColVal, iEntry) != m_ciTrainingResultUndone);}
	/**
	 * Each call raises the counters. Marking the same entry twice counts it twice, and the
	 * previous result is not subtracted.
	 */
	void SetEntryDone(int iEntry, boolean bCorrectlyDone) {
		//store entry result and increase terms counted correctly or falsely
		int iDone = m_ciTrainingResultUndone;
		if (bCorrectlyDone) {
			iDone = m_ciTrainingResultCorrect;
			m_iCorrectCount++;
		} else {
			iDone = m_ciTrainingResultFalse;
			m_iFalseCount++;
		}
		//set value and increment done count
		super.SetValue(m_ciTrainingColVal, iEntry, iDone);
		m_iDoneCount++;
	}
	/**
	 * m_iCurrentTerm must be a valid row here, not -1.
	 */
	void SetCurrentEntryDone(boolean bCorrectlyDone) {SetEntryDone(m_iCurrentTerm, bCorrectlyDone);}
	
	//------------------------------------------------------------
	// training functions
	//------------------------------------------------------------
	int GetNextTerm(boolean bForward) {
		//switch normal or random order
		if (!m_bRandomOrder) {
			//switch forward
			if (bForward) {
				//move to next term if available
				if (m_iCurrentTerm < m_iTermCount-1) m_iCurrentTerm++;
			} else {
				//move to previous term if available
				if (m_iCurrentTerm > 0) m_iCurrentTerm--;
			}
		} else {
			// Math.random() lies in [0,1), so with 10 terms a draw of 0.97 gives index 9. The loop
			// ends only if some entry is really undone, so the done count must match the table.
			if (m_iDoneCount < m_iTermCount) {
				//loop to find next undone term
				do {
					//find random entry
					m_iCurrentTerm = (int) (Math.random() * m_iTermCount);
					
				} while (IsEntryDone(m_iCurrentTerm));
			} else {
				//return first term if all terms have been counted
				m_iCurrentTerm = 0;
			}
		}
		// In sequential order the position stops at the first or last term and does not wrap
		// around.
		return m_iCurrentTerm;
	}
	
	/**
	 * With no terms, 0 >= 0 makes the training count as finished.
	 */
	boolean IsTrainingFinished() {return (m_iDoneCount >= m_iTermCount);}
	/**
	 * Also true when nothing has been answered yet, since then 0 == 0.
	 */
	boolean IsTrainingTotallyCorrect() {return (m_iCorrectCount == m_iDoneCount);}
}
