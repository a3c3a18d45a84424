/*
 * Checks ClassTable's cells, resizing, searches, sorting and both file formats with JUnit, writing
 * every file under the TemporaryFolder rule. It ends with a ClassSettings round trip through a
 * string and a file.
 */
package com.talnero.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnero.dictionary.ClassTable.TAB_SEARCHMODE;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/**
 * The rules that dictionaries, settings and training rest on: cells, search modes, wildcards and
 * the file formats.
 */
public class ClassTableTest {

	@Rule
	public TemporaryFolder m_tFolder = new TemporaryFolder();

	/**
	 * Builds a one-column table with one row for each value, in the given order.
	 */
	private static ClassTable column(String... sValues) {
		ClassTable t = new ClassTable(1, sValues.length);
		for (int i = 0; i < sValues.length; i++) t.SetValue(0, i, sValues[i]);
		return t;
	}

	@Test
	public void cellsOutsideTheTableAndResizing() {
		ClassTable t = new ClassTable(2, 2);
		// A new cell reads "", and the constructor leaves the table unmodified.
		assertEquals("", t.GetValue(1, 1));
		assertFalse(t.IsModified());
		// Column 2 and row 2 are outside a 2 by 2 table, so setting fails and getting gives null.
		assertFalse(t.SetValue(2, 0, "x"));
		assertNull(t.GetValue(0, 2));
		// The int overload stores "7", which GetValueAsInt parses back.
		assertTrue(t.SetValue(0, 1, 7));
		assertEquals(7, t.GetValueAsInt(0, 1));
		assertTrue(t.IsModified());

		// Growing keeps (0,1) and adds blank cells; shrinking to 1x1 then drops row 1.
		t.RedefineTable(3, 3);
		assertEquals("7", t.GetValue(0, 1));
		assertEquals("", t.GetValue(2, 2));
		t.RedefineTable(1, 1);
		assertNull(t.GetValue(0, 1));
		// Going from 1 row to 4 adds three blank rows, and deleting row 0 leaves 3.
		t.SetRowCount(4);
		assertEquals("", t.GetValue(0, 3));
		t.DeleteRow(0);
		assertEquals(3, t.GetRows());
	}

	@Test
	public void searchModes() {
		ClassTable t = column("House", "mouse", "Horse");
		assertEquals(-1, t.FindValueInColumn(0, "house", TAB_SEARCHMODE.TAB_SEARCHMODE_EXACTCASE));
		assertEquals(0, t.FindValueInColumn(0, "House", TAB_SEARCHMODE.TAB_SEARCHMODE_EXACTCASE));
		assertEquals(0, t.FindValueInColumn(0, "house", TAB_SEARCHMODE.TAB_SEARCHMODE_NOCASE));
		assertEquals(-1, t.FindValueInColumn(0, "hous", TAB_SEARCHMODE.TAB_SEARCHMODE_NOCASE));
		// Starting at row 1 skips "House", and "OUS" is found in "mouse" ignoring case.
		assertEquals(1, t.FindNextValueInColumn(0, 1, "OUS", TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING));
		// From row 1 on, the first cell starting with "ho" is "Horse" at row 2.
		assertEquals(2, t.FindNextValueInColumn(0, 1, "ho", TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING_FIRST));
		assertEquals(1, t.FindValueInColumn(0, "mo", TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING_FIRST));
		// Ending with "rse" matches only "Horse", and no cell ends with "hor".
		assertEquals(2, t.FindValueInColumn(0, "RSE", TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING_LAST));
		assertEquals(-1, t.FindValueInColumn(0, "hor", TAB_SEARCHMODE.TAB_SEARCHMODE_SUBSTRING_LAST));
	}

	@Test
	public void wildcardInTheMiddle() {
		ClassTable t = column("House", "hose", "a horse sense", "se ho");
		assertEquals(0, t.FindValueInColumn2(0, "ho", "se", false));
		// "hose" is too short to hold "hos" and then "se"
		assertEquals(-1, t.FindNextValueInColumn2(0, 1, "hos", "se", false));
		// "hose" holds "ho" and then "se" in 4 characters, enough for both.
		assertEquals(1, t.FindNextValueInColumn2(0, 1, "ho", "se", false));
		// Only "a horse sense" and "se ho" remain, and neither starts with "ho".
		assertEquals(-1, t.FindNextValueInColumn2(0, 2, "ho", "se", false));
		// Within the string and ignoring case, "ho" sits at 2 and "se" follows it.
		assertEquals(2, t.FindNextValueInColumn2(0, 2, "HO", "SE", true));
		// "se ho" has "ho" only at its end, with no "se" after it.
		assertEquals(-1, t.FindNextValueInColumn2(0, 3, "ho", "se", true));
	}

	@Test
	public void sortsWholeRows() {
		ClassTable t = new ClassTable(2, 3);
		String[] sRows = {"b", "1", "C", "2", "a", "3"};
		// Even i fills column 0 and odd i fills column 1, giving the rows (b,1), (C,2) and (a,3).
		for (int i = 0; i < 6; i++) t.SetValue(i % 2, i / 2, sRows[i]);
		t.TableSort(0, true, false);
		assertEquals("a3b1C2", t.GetValue(0, 0) + t.GetValue(1, 0) + t.GetValue(0, 1) + t.GetValue(1, 1) + t.GetValue(0, 2) + t.GetValue(1, 2));
		// Sorting descending by column 1 puts 3 first, so row a leads.
		t.TableSort(1, false, false);
		assertEquals("a", t.GetValue(0, 0));
	}

	@Test
	public void fileRoundTripKeepsLineBreaksTagsAndEmptyCells() throws Exception {
		ClassTable t = new ClassTable(3, 2);
		t.SetValue(0, 0, "Haus <add_exp><exp_neg>Maus</exp_neg></add_exp>");
		t.SetValue(1, 0, "line one\r\nline two\n");
		t.SetValue(2, 1, "Häuser \"quoted\"");
		String sFile = m_tFolder.newFile("t.adc").getPath();
		assertTrue(t.SaveToFile2(sFile));

		// Loading into a 1 by 5 table shows that the file's counts replace the old size.
		ClassTable tLoaded = new ClassTable(1, 5);
		assertTrue(tLoaded.LoadFromFile2(sFile));
		assertEquals(3, tLoaded.GetColumns());
		assertEquals(2, tLoaded.GetRows());
		for (int c = 0; c < 3; c++)
			for (int r = 0; r < 2; r++) assertEquals(t.GetValue(c, r), tLoaded.GetValue(c, r));
	}

	@Test
	public void filesThatFailToLoad() throws Exception {
		ClassTable t = new ClassTable(1, 1);
		assertFalse(t.LoadFromFile2(new File(m_tFolder.getRoot(), "missing.adc").getPath()));
		File tBad = m_tFolder.newFile("bad.adc");
		// A row count that is not a number fails to parse.
		Files.write(tBad.toPath(), "<CT_ROWS>x</CT_ROWS>".getBytes("UTF-8"));
		assertFalse(t.LoadFromFile2(tBad.getPath()));
		assertFalse(t.LoadFromStringCustom("", "<R>", "</R>", "<C>", "</C>", "<r>", "<c=", "</c>"));
		// A load that fails before the counts are read leaves the old 1 by 1 table as it was.
		assertEquals(1, t.GetRows());
		// counts that promise more rows than the data holds
		assertFalse(t.LoadFromStringCustom("<R>2</R><C>1</C><r><c=0>a</c>", "<R>", "</R>", "<C>", "</C>", "<r>", "<c=", "</c>"));
	}

	@Test
	public void csvAndCharset() throws Exception {
		ClassTable t = new ClassTable(2, 2);
		t.SetValue(0, 0, "say \"hi\"");
		t.SetValue(1, 0, "a,b");
		t.SetValue(0, 1, "Häuser");
		t.SetCharset("ISO-8859-1");
		File tCsv = m_tFolder.newFile("t.csv");
		assertTrue(t.SaveToCSVFile(tCsv.getPath()));
		String sExpected = "\"say \"\"hi\"\"\",\"a,b\"\r\n\"Häuser\",\"\"\r\n";
		assertEquals(sExpected, new String(Files.readAllBytes(tCsv.toPath()), "ISO-8859-1"));
		// one byte for each character: written in the table's charset
		assertEquals(sExpected.length(), Files.size(tCsv.toPath()));
		assertEquals("x", t.LoadStringFromFile(write("x")));
		// A folder path cannot be opened as a file, so saving returns false.
		assertFalse(t.SaveStringToFile("x", m_tFolder.getRoot().getPath()));
	}

	private String write(String s) throws Exception {
		File f = m_tFolder.newFile();
		Files.write(f.toPath(), s.getBytes("ISO-8859-1"));
		return f.getPath();
	}

	@Test
	public void settingsAsXmlTextAndFile() throws Exception {
		ClassSettings t = new ClassSettings();
		t.SetParameter("Language", "DE");
		t.SetParameter("AutoSave", true);
		t.SetParameter("MaxResultsCount", 12);
		// Setting the same name again replaces the value.
		t.SetParameter("Language", "IT");
		String sXml = t.SaveSettingsToString();
		// The saved string is one line: the head, "<=>" and the table begin, with no line feed
		// anywhere.
		assertTrue(sXml.startsWith(ClassSettings.SET_XMLHEAD + "<=>" + ClassSettings.SET_XMLTABLEBEGIN));
		assertFalse(sXml.contains("\n"));

		ClassSettings tLoaded = new ClassSettings();
		assertTrue(tLoaded.LoadSettingsFromString(sXml));
		assertEquals("IT", tLoaded.GetParameter("Language", "EN"));
		assertTrue(tLoaded.GetParameterAsBoolean("AutoSave", false));
		assertEquals(12, tLoaded.GetParameterAsInteger("MaxResultsCount", 0));
		// A missing parameter gives the default passed in.
		assertEquals(5, tLoaded.GetParameterAsInteger("Missing", 5));

		String sFile = new File(m_tFolder.getRoot(), "s.xml").getPath();
		assertTrue(t.SaveSettings(sFile));
		ClassSettings tFromFile = new ClassSettings();
		assertTrue(tFromFile.LoadSettings(sFile));
		assertEquals("IT", tFromFile.GetParameter("Language", "EN"));
		// A missing settings file fails to load.
		assertFalse(tFromFile.LoadSettings(sFile + ".missing"));
	}
}
