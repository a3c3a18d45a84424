/*
 * Keeps a grid of text cells as a list of row arrays that all hold m_iColumns cells, with a flag
 * that most changes set and that InitTable or UnsetModified clear. The searches scan one column
 * from a start row and return the first matching row or -1, and TableSort reorders whole rows.
 * SaveToStringCustom writes the row and column counts and then each cell between markers the
 * caller gives, and LoadFromStringCustom reads that form back. LoadFromFile2 and SaveToFile2 bind
 * both to the TAB_XML markers, and every file read and write goes through LoadStringFromFile and
 * SaveStringToFile in the charset set by SetCharset.
 */
package com.talnero.dictionary;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A table of text cells, addressed by column and row. New cells hold "", never null. Every change
 * marks the table modified. Tables are kept in files in an XML-like format with the markers below.
 */
public class ClassTable {

	//------------------------------------------------------------
	// members
	//------------------------------------------------------------
	public static final String	TAB_ENCODINGCHARSET = "UTF-8";

	//xml identifiers of LoadFromFile2 and SaveToFile2
	private static final String	TAB_LINEFEED			= "\r\n";
	private static final String	TAB_XMLHEAD				= "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
	private static final String	TAB_XMLTABLEBEGIN		= "<CLASS_TABLE_XML>";
	private static final String	TAB_XMLTABLEEND			= "</CLASS_TABLE_XML>";
	private static final String	TAB_XMLROWSBEGIN		= "<CT_ROWS>";
	private static final String	TAB_XMLROWSEND			= "</CT_ROWS>";
	private static final String	TAB_XMLCOLUMNSBEGIN		= "<CT_COLUMNS>";
	private static final String	TAB_XMLCOLUMNSEND		= "</CT_COLUMNS>";
	private static final String	TAB_XMLROWBEGIN			= " <CT_R>";
	private static final String	TAB_XMLROWEND			= " </CT_R>";
	/**
	 * Left open on purpose: SaveToStringCustom appends the column index and ">", so column 2 is
	 * written as "  <CT_C=2>".
	 */
	private static final String	TAB_XMLCOLUMNBEGIN		= "  <CT_C=";
	private static final String	TAB_XMLCOLUMNEND		= "</CT_C>";

	public enum TAB_SEARCHMODE {
		TAB_SEARCHMODE_EXACTCASE,		//equal
		TAB_SEARCHMODE_NOCASE,			//equal, ignoring case
		TAB_SEARCHMODE_SUBSTRING,		//contains, ignoring case
		TAB_SEARCHMODE_SUBSTRING_FIRST,	//starts with, ignoring case
		TAB_SEARCHMODE_SUBSTRING_LAST	//ends with, ignoring case
	}

	private List<String[]>	m_tlRows = new ArrayList<String[]>();	//rows of cells
	private int				m_iColumns = 0;							//number of columns
	private boolean			m_bModified = false;					//table changed since UnsetModified
	private String			m_sCharset = TAB_ENCODINGCHARSET;		//charset of the file functions

	//------------------------------------------------------------
	// c/d
	//------------------------------------------------------------
	public ClassTable() {}

	public ClassTable(int iColumns, int iRows) {
		InitTable(iColumns, iRows);
	}

	//------------------------------------------------------------
	// size
	//------------------------------------------------------------
	public void InitTable(int iColumns, int iRows) {
		m_tlRows.clear();
		m_iColumns = iColumns;
		AddRows(iRows);
		// Cleared last because AddRows always sets the flag, so a freshly sized table reports
		// unmodified.
		m_bModified = false;
	}

	//----------------------------------------------------------------------------
	// changes the size and keeps the cells that still fit
	//----------------------------------------------------------------------------
	public void RedefineTable(int iColumns, int iRows) {
		List<String[]> tlOld = m_tlRows;
		m_tlRows = new ArrayList<String[]>();
		m_iColumns = iColumns;
		AddRows(iRows);
		// Copies each old row that still has a place, cut to the narrower of the two widths.
		// Growing 2x2 to 3x3 keeps all four old cells and leaves "" in the five new ones, while
		// shrinking to 1x1 keeps only cell (0,0). The flag stays set by AddRows.
		for (int i = 0; i < iRows && i < tlOld.size(); i++)
			System.arraycopy(tlOld.get(i), 0, m_tlRows.get(i), 0, Math.min(iColumns, tlOld.get(i).length));
	}

	public void EraseTable() {
		m_tlRows.clear();
		m_iColumns = 0;
		m_bModified = true;
	}

	public int GetColumns() {return m_iColumns;}
	public int GetRows() {return m_tlRows.size();}

	public void AddRows(int iRows) {
		for (int i = 0; i < iRows; i++) {
			String[] tRow = new String[m_iColumns];
			Arrays.fill(tRow, "");
			m_tlRows.add(tRow);
		}
		// Set even when iRows is zero or negative and no row is added.
		m_bModified = true;
	}

	public void DeleteRow(int iRow) {
		if (iRow < 0 || iRow >= GetRows()) return;
		m_tlRows.remove(iRow);
		m_bModified = true;
	}

	public void SetRowCount(int iRows) {
		// A negative count empties the table. Rows are cut from the end and AddRows fills up, so
		// going from 5 rows to 2 removes rows 4, 3 and 2, and going from 1 row to 4 adds three
		// blank rows; AddRows never gets a negative count.
		if (iRows < 0) iRows = 0;
		while (GetRows() > iRows) m_tlRows.remove(GetRows() - 1);
		AddRows(iRows - GetRows());
	}

	//------------------------------------------------------------
	// cells
	//------------------------------------------------------------
	public String GetValue(int iColumn, int iRow) {
		// null, not "", marks a cell outside the table, so callers can tell a missing cell from an
		// empty one.
		if (!IsCell(iColumn, iRow)) return null;
		return m_tlRows.get(iRow)[iColumn];
	}

	public int GetValueAsInt(int iColumn, int iRow) {
		// Surrounding blanks are trimmed, so " 12 " gives 12. A non-number and a cell outside the
		// table, whose null throws on trim, both fall into the catch and give 0, the same as a
		// stored "0".
		try {return Integer.parseInt(GetValue(iColumn, iRow).trim());} catch (Exception e) {return 0;}
	}

	public boolean SetValue(int iColumn, int iRow, String sValue) {
		if (!IsCell(iColumn, iRow)) return false;
		m_tlRows.get(iRow)[iColumn] = sValue;
		m_bModified = true;
		return true;
	}

	public boolean SetValue(int iColumn, int iRow, int iValue) {return SetValue(iColumn, iRow, String.valueOf(iValue));}

	private boolean IsCell(int iColumn, int iRow) {
		return iColumn >= 0 && iColumn < m_iColumns && iRow >= 0 && iRow < GetRows();
	}

	public boolean IsModified() {return m_bModified;}
	public void UnsetModified() {m_bModified = false;}

	//------------------------------------------------------------
	// search
	//------------------------------------------------------------
	public int FindValueInColumn(int iColumn, String sValue, TAB_SEARCHMODE tMode) {
		return FindNextValueInColumn(iColumn, 0, sValue, tMode);
	}

	//----------------------------------------------------------------------------
	// returns the first matching row from iStartRow on, -1 if none matches
	//----------------------------------------------------------------------------
	public int FindNextValueInColumn(int iColumn, int iStartRow, String sValue, TAB_SEARCHMODE tMode) {
		// The search text is lowercased once. The three substring modes compare it with each cell
		// lowercased the same way, while the two equality modes use the original text.
		String sFind = sValue.toLowerCase(Locale.ROOT);
		for (int i = Math.max(iStartRow, 0); i < GetRows(); i++) {
			String sCell = GetValue(iColumn, i);
			// GetValue returns null here only when the column is outside the table, so a bad
			// column ends the search at once with -1.
			if (sCell == null) return -1;
			String sLower = sCell.toLowerCase(Locale.ROOT);
			boolean bFound;
			switch (tMode) {
			case TAB_SEARCHMODE_EXACTCASE: bFound = sCell.equals(sValue); break;
			case TAB_SEARCHMODE_NOCASE: bFound = sCell.equalsIgnoreCase(sValue); break;
			case TAB_SEARCHMODE_SUBSTRING_FIRST: bFound = sLower.startsWith(sFind); break;
			case TAB_SEARCHMODE_SUBSTRING_LAST: bFound = sLower.endsWith(sFind); break;
			default: bFound = sLower.contains(sFind);
			}
			if (bFound) return i;
		}
		return -1;
	}

	//----------------------------------------------------------------------------
	// wildcard in the middle, ignoring case: the value starts with sPrefix and ends
	// with sSuffix, or, with bInString, holds sPrefix and after it sSuffix
	//----------------------------------------------------------------------------
	public int FindValueInColumn2(int iColumn, String sPrefix, String sSuffix, boolean bInString) {
		return FindNextValueInColumn2(iColumn, 0, sPrefix, sSuffix, bInString);
	}

	public int FindNextValueInColumn2(int iColumn, int iStartRow, String sPrefix, String sSuffix, boolean bInString) {
		String sFirst = sPrefix.toLowerCase(Locale.ROOT);
		String sLast = sSuffix.toLowerCase(Locale.ROOT);
		for (int i = Math.max(iStartRow, 0); i < GetRows(); i++) {
			String sCell = GetValue(iColumn, i);
			if (sCell == null) return -1;
			String sLower = sCell.toLowerCase(Locale.ROOT);
			// iPos is where the prefix sits. With bInString it is the prefix's first occurrence
			// anywhere; otherwise it is 0 when the cell starts with the prefix. A value of -1
			// skips the row.
			int iPos = bInString ? sLower.indexOf(sFirst) : (sLower.startsWith(sFirst) ? 0 : -1);
			if (iPos == -1) continue;
			// With bInString the suffix must begin after the end of that first prefix: in "a horse
			// sense", "ho" sits at 2 and "se" is then found from 4 on. Otherwise the cell must end
			// with the suffix and be long enough that prefix and suffix do not overlap, so "hose"
			// with "hos" and "se" needs 5 characters but has 4 and fails.
			if (bInString ? sLower.indexOf(sLast, iPos + sFirst.length()) != -1
					: sLower.length() >= sFirst.length() + sLast.length() && sLower.endsWith(sLast)) return i;
		}
		return -1;
	}

	//----------------------------------------------------------------------------
	// sorts whole rows by the text of a column
	//----------------------------------------------------------------------------
	public void TableSort(int iColumn, boolean bAscending, boolean bCaseSensitive) {
		if (iColumn < 0 || iColumn >= m_iColumns) return;
		Comparator<String> tText = bCaseSensitive ? Comparator.<String>naturalOrder() : String.CASE_INSENSITIVE_ORDER;
		Comparator<String[]> tOrder = Comparator.comparing((String[] tRow) -> tRow[iColumn], tText);
		// List.sort is stable, so rows with equal keys keep their order, and descending order
		// reverses the comparator rather than the list. Rows b, C, a sorted ascending without case
		// give a, b, C.
		m_tlRows.sort(bAscending ? tOrder : tOrder.reversed());
		m_bModified = true;
	}

	//------------------------------------------------------------
	// string and file I/O
	//------------------------------------------------------------
	public void SetCharset(String sCharset) {m_sCharset = sCharset;}

	//----------------------------------------------------------------------------
	// reads a whole file in the table's charset; empty string if it cannot be read
	//----------------------------------------------------------------------------
	public String LoadStringFromFile(String sFileName) {
		// The stream is closed by try-with-resources. A missing file, a read error or an unknown
		// charset name all end in the catch and give "".
		try (InputStream tIn = new FileInputStream(sFileName)) {
			return new String(tIn.readAllBytes(), m_sCharset);
		} catch (Exception e) {
			return "";
		}
	}

	public boolean SaveStringToFile(String sData, String sFileName) {
		try (OutputStream tOut = new FileOutputStream(sFileName)) {
			tOut.write(sData.getBytes(m_sCharset));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	//----------------------------------------------------------------------------
	// writes the table with the given markers, each part followed by sLineFeed;
	// a cell is sColumnBegin + column index + ">" + text + sColumnEnd
	//----------------------------------------------------------------------------
	public String SaveToStringCustom(String sLineFeed, String sHead, String sTableBegin,
			String sRowsBegin, String sRowsEnd, String sColumnsBegin, String sColumnsEnd,
			String sRowBegin, String sColumnBegin, String sColumnEnd, String sRowEnd, String sTableEnd) {
		StringBuilder sb = new StringBuilder();
		// Counts come first so a reader can size the table before it reads any cell. With the file
		// markers, a 1 by 1 table holding x gives the head, <CLASS_TABLE_XML>,
		// <CT_ROWS>1</CT_ROWS>, <CT_COLUMNS>1</CT_COLUMNS>, " <CT_R>", "  <CT_C=0>x</CT_C>", "
		// </CT_R>" and </CLASS_TABLE_XML>, each on its own line.
		sb.append(sHead).append(sLineFeed).append(sTableBegin).append(sLineFeed);
		sb.append(sRowsBegin).append(GetRows()).append(sRowsEnd).append(sLineFeed);
		sb.append(sColumnsBegin).append(m_iColumns).append(sColumnsEnd).append(sLineFeed);
		for (String[] tRow : m_tlRows) {
			sb.append(sRowBegin).append(sLineFeed);
			for (int c = 0; c < m_iColumns; c++)
				sb.append(sColumnBegin).append(c).append(">").append(tRow[c]).append(sColumnEnd).append(sLineFeed);
			sb.append(sRowEnd).append(sLineFeed);
		}
		sb.append(sTableEnd).append(sLineFeed);
		return sb.toString();
	}

	//----------------------------------------------------------------------------
	// reads what SaveToStringCustom wrote; false on empty data or missing counts
	//----------------------------------------------------------------------------
	public boolean LoadFromStringCustom(String sData, String sRowsBegin, String sRowsEnd,
			String sColumnsBegin, String sColumnsEnd, String sRowBegin, String sColumnBegin, String sColumnEnd) {
		if (sData == null || sData.length() == 0) return false;
		int iRows, iColumns;
		try {
			// Between gives null for a missing marker and parseInt then throws. Missing or
			// non-numeric counts such as "x" therefore return false with the table still
			// unchanged.
			iRows = Integer.parseInt(Between(sData, sRowsBegin, sRowsEnd));
			iColumns = Integer.parseInt(Between(sData, sColumnsBegin, sColumnsEnd));
		} catch (Exception e) {
			return false;
		}
		// From here on the table is resized and cleared, so a later false leaves it at the new
		// size with only the cells read so far.
		InitTable(iColumns, iRows);
		int iPos = sData.indexOf(sColumnsEnd) + sColumnsEnd.length();
		for (int r = 0; r < iRows; r++) {
			// Each row is found by its begin marker only; the row end marker is never read. A row
			// count larger than the rows present ends here with false.
			iPos = sData.indexOf(sRowBegin, iPos);
			if (iPos == -1) return false;
			for (int c = 0; c < iColumns; c++) {
				int iBegin = sData.indexOf(sColumnBegin, iPos);
				// The index ends at the first ">" after the cell marker. When there is none,
				// indexOf gives -1, so iText becomes 0 and the next line reports a failure.
				int iText = iBegin == -1 ? -1 : sData.indexOf(">", iBegin) + 1;
				int iEnd = iText == 0 ? -1 : sData.indexOf(sColumnEnd, iText);
				if (iEnd == -1) return false;
				int iColumn;
				// The column comes from the index between the marker and ">", not from the loop
				// counter c; for "  <CT_C=2>" it is 2.
				try {iColumn = Integer.parseInt(sData.substring(iBegin + sColumnBegin.length(), iText - 1).trim());}
				catch (Exception e) {return false;}
				// SetValue ignores an index outside the table. It also sets the modified flag, so
				// a table loaded here reports modified.
				SetValue(iColumn, r, sData.substring(iText, iEnd));
				iPos = iEnd + sColumnEnd.length();
			}
		}
		return true;
	}

	//----------------------------------------------------------------------------
	// returns the text between the first sBegin and the sEnd after it, null if missing
	//----------------------------------------------------------------------------
	private static String Between(String sData, String sBegin, String sEnd) {
		int iBegin = sData.indexOf(sBegin);
		// The end is searched only after the begin marker, and the result is trimmed: Between("<R>
		// 2 </R>", "<R>", "</R>") gives "2".
		int iEnd = iBegin == -1 ? -1 : sData.indexOf(sEnd, iBegin + sBegin.length());
		return iEnd == -1 ? null : sData.substring(iBegin + sBegin.length(), iEnd).trim();
	}

	public boolean LoadFromFile2(String sFileName) {
		return LoadFromStringCustom(LoadStringFromFile(sFileName), TAB_XMLROWSBEGIN, TAB_XMLROWSEND,
				TAB_XMLCOLUMNSBEGIN, TAB_XMLCOLUMNSEND, TAB_XMLROWBEGIN, TAB_XMLCOLUMNBEGIN, TAB_XMLCOLUMNEND);
	}

	public boolean SaveToFile2(String sFileName) {
		return SaveStringToFile(SaveToStringCustom(TAB_LINEFEED, TAB_XMLHEAD, TAB_XMLTABLEBEGIN,
				TAB_XMLROWSBEGIN, TAB_XMLROWSEND, TAB_XMLCOLUMNSBEGIN, TAB_XMLCOLUMNSEND,
				TAB_XMLROWBEGIN, TAB_XMLCOLUMNBEGIN, TAB_XMLCOLUMNEND, TAB_XMLROWEND, TAB_XMLTABLEEND), sFileName);
	}

	//----------------------------------------------------------------------------
	// CSV: a line for each row, each cell in double quotes, separated by commas
	//----------------------------------------------------------------------------
	public boolean SaveToCSVFile(String sFileName) {
		StringBuilder sb = new StringBuilder();
		for (String[] tRow : m_tlRows) {
			for (int c = 0; c < m_iColumns; c++) {
				if (c > 0) sb.append(",");
				// Every cell is quoted and inner quotes are doubled, so say "hi" becomes "say
				// ""hi""", and a,b keeps its comma inside the quotes.
				sb.append("\"").append(tRow[c].replace("\"", "\"\"")).append("\"");
			}
			sb.append(TAB_LINEFEED);
		}
		return SaveStringToFile(sb.toString(), sFileName);
	}
}
