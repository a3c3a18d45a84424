/*
 * Drives the real activities under Robolectric. AsyncTask work is parked on a
 * PausedExecutorService and released by finishAsync, main-looper tasks are flushed after each
 * click, and screens started for a result are built from the recorded intent and answered back
 * with receiveResult. Settings and dictionaries are written as files before start(), and the
 * shared BaseApplication state is read back to check results. The helpers must be called in order:
 * screen only after the caller has launched that screen, and back only once it is finishing.
 */
package com.talnero.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The app as the launcher starts it: MainActivity inside BaseApplication, driven through its
 * buttons, menu, dialogs and the screens that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Separates the results that a search writes into the explanation field; tests split on it to
	 * count results.
	 */
	private static final String SEPARATOR = "\r\n----------------------\r\n";
	private PausedExecutorService m_tExecutor;
	private BaseApplication m_tApp;
	private MainActivity m_tMain;
	private File m_tFolder;

	@Before
	public void setUp() {
		m_tApp = (BaseApplication)RuntimeEnvironment.getApplication();
		shadowOf(m_tApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		m_tExecutor = new PausedExecutorService();
		// Every AsyncTask now waits on m_tExecutor until finishAsync runs it, so each test decides
		// when background work completes.
		ShadowPausedAsyncTask.overrideExecutor(m_tExecutor);
		// The tests write their dictionary files to the app's external files folder.
		m_tFolder = m_tApp.getExternalFilesDir(null);
	}

	//------------------------------------------------------------
	// helpers
	//------------------------------------------------------------
	private MainActivity start() {return start(new Intent(Intent.ACTION_MAIN));}

	private MainActivity start(Intent tIntent) {
		// setup() takes the activity through creation to resumed and visible, and finishAsync then
		// completes the background work queued during that start.
		m_tMain = Robolectric.buildActivity(MainActivity.class, tIntent).setup().get();
		finishAsync();
		return m_tMain;
	}

	private void finishAsync() {
		// Queued tasks run first, and the main looper is idled afterwards so that results they
		// post back to the main thread are delivered.
		m_tExecutor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int iId) {return ((TextView)a.findViewById(iId)).getText().toString();}
	private static void type(Activity a, int iId, String s) {((TextView)a.findViewById(iId)).setText(s);}

	private void click(Activity a, int iId) {
		// Idling afterwards delivers anything the click posted to the main looper before the
		// caller reads the screen.
		a.findViewById(iId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int iId) {
		shadowOf(m_tMain).clickMenuItem(iId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog dialog() {return (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();}

	private void answer(int iButton) {
		// An answer can queue background work as well as looper tasks, so both are run before the
		// test goes on.
		dialog().getButton(iButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		finishAsync();
	}

	private String info() {return text(m_tMain, R.id.lblInformation);}

	private void add(String sTerm, String sExplanation) {
		type(m_tMain, R.id.edtTerm, sTerm);
		type(m_tMain, R.id.edtExplanation, sExplanation);
		click(m_tMain, R.id.btnAdd);
	}

	private String writeDictionary(String sName, String... sEntries) {
		ClassDictionary tDict = new ClassDictionary();
		// Entries come in triples of term, explanation and category.
		for (int i = 0; i < sEntries.length; i += 3) tDict.AddEntry(sEntries[i], sEntries[i + 1], sEntries[i + 2]);
		String sPath = new File(m_tFolder, sName).getPath();
		assertTrue(tDict.SaveDictionary(sPath, false));
		return sPath;
	}

	private void writeSettings(String... sPairs) {
		ClassSettings tSettings = new ClassSettings();
		for (int i = 0; i < sPairs.length; i += 2) tSettings.SetParameter(sPairs[i], sPairs[i + 1]);
		// Each call saves a fresh settings table holding only its own pairs as Settings.tab in the
		// app's files folder.
		assertTrue(tSettings.SaveToFile2(m_tApp.getFilesDir() + "/Settings.tab"));
	}

	private ClassSettings storedSettings() {
		ClassSettings tSettings = new ClassSettings();
		assertTrue(tSettings.LoadFromFile2(m_tApp.getFilesDir() + "/Settings.tab"));
		return tSettings;
	}

	/** starts the activity that a launched, builds it, and returns it with its intent */
	private <T extends Activity> T screen(Activity a, Class<T> tClass) {
		// Takes the last launch that a recorded and checks that it targets tClass before building
		// that screen.
		ShadowActivity.IntentForResult tNext = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(tClass.getName(), tNext.intent.getComponent().getClassName());
		T t = Robolectric.buildActivity(tClass, tNext.intent).setup().get();
		// The launch intent is set again so that back can return it as the request that the result
		// answers.
		t.setIntent(tNext.intent);
		return t;
	}

	/** hands the result of a finished screen back to the screen that started it */
	private void back(Activity tFrom, Activity tTo) {
		// A screen must have called finish before its result is handed back. receiveResult passes
		// the request intent, the result code and the data to the caller's onActivityResult.
		assertTrue(tFrom.isFinishing());
		shadowOf(tTo).receiveResult(tFrom.getIntent(), shadowOf(tFrom).getResultCode(), shadowOf(tFrom).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		finishAsync();
	}

	/** answers the file chooser that a started: picks sPick from the list, or types sType */
	private void choose(Activity a, String sPick, String sType) {
		FileChooserActivity tChooser = screen(a, FileChooserActivity.class);
		if (sPick != null) {
			ListView tList = tChooser.findViewById(R.id.fch_lstFiles);
			// Looks up the position of sPick among the shown entries; sPick must be listed, and
			// folders are listed with their trailing separator.
			int i = 0;
			while (!tList.getAdapter().getItem(i).equals(sPick)) i++;
			tList.performItemClick(null, i, i);
		}
		// Typing after a pick replaces the picked name; with neither, the field keeps what
		// onCreate put there.
		if (sType != null) type(tChooser, R.id.fch_edtFileName, sType);
		click(tChooser, R.id.fch_btnOK);
		back(tChooser, a);
	}

	//------------------------------------------------------------
	// jobs
	//------------------------------------------------------------
	@Test
	public void startShowsLabelsAndLoadsTheStartupDictionary() {
		start();
		// The info line reads name - entry count [current entry], as the asserts across these
		// tests show, so an empty unnamed dictionary gives "<unnamed> - 0 [0]".
		assertEquals("<unnamed> - 0 [0]", info());
		assertEquals("Term", text(m_tMain, R.id.lblTerm));
		assertEquals("Search", text(m_tMain, R.id.btnSearch));
		assertEquals(View.GONE, m_tMain.findViewById(R.id.prgProgress).getVisibility());
		m_tMain.finish();

		String sPath = writeDictionary("start.adc", "house", "Haus", "", "mouse", "Maus", "");
		writeSettings("StartupDictionary", sPath, "ShowCategory", "1");
		// The application object outlives the finished activity, so the flag is cleared before the
		// second start. That start then loads the startup dictionary named in the settings written
		// above.
		m_tApp.m_bMainInitiated = false;
		start();
		assertEquals("start.adc - 2 [1]", info());
		// ShowCategory set to 1 makes the category field visible.
		assertEquals(View.VISIBLE, m_tMain.findViewById(R.id.edtCategory).getVisibility());
	}

	@Test
	public void opensTheFileThatTheSystemHandsOver() {
		String sPath = writeDictionary("handed.adc", "house", "Haus", "");
		// A file Uri in an ACTION_VIEW intent opens that dictionary at start.
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sPath))));
		assertEquals("handed.adc - 1 [1]", info());
	}

	@Test
	public void addsEntries() {
		start();
		// An entry without an explanation is not added, so the count stays 0.
		add("house", "");
		assertEquals("<unnamed> - 0 [0]", info());
		add("house", "Haus");
		assertEquals("<unnamed> - 1 [1]", info());
		// With default settings the term field is emptied after a successful add.
		assertEquals("", text(m_tMain, R.id.edtTerm));
		assertEquals("Haus", m_tApp.m_tDictMain.GetExplanation(0));

		// the explanation holds a search result: adding asks first
		type(m_tMain, R.id.edtTerm, "house");
		click(m_tMain, R.id.btnSearch);
		type(m_tMain, R.id.edtTerm, "home");
		click(m_tMain, R.id.btnAdd);
		// Add only asks at first. The row appears after the positive answer, with the search
		// result text as its explanation.
		assertEquals(1, m_tApp.m_tDictMain.GetRows());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, m_tApp.m_tDictMain.GetRows());
		assertEquals("[house]\r\nHaus", m_tApp.m_tDictMain.GetExplanation(1));
	}

	@Test
	public void addingKeepsTheFieldsAndSavesWhenSetSo() throws Exception {
		String sPath = writeDictionary("auto.adc", "house", "Haus", "");
		// AutoSave is on and ClearAfterAdding off, so the typed term stays and the dictionary file
		// is written after the add.
		writeSettings("AutoSave", "1", "ClearAfterAdding", "0");
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sPath))));
		add("mouse", "Maus");
		// Runs the queued background work before the file is read back.
		finishAsync();
		assertEquals("mouse", text(m_tMain, R.id.edtTerm));
		ClassDictionary tSaved = new ClassDictionary();
		assertTrue(tSaved.LoadDictionary(sPath));
		assertEquals(2, tSaved.GetRows());
		assertFalse(m_tApp.m_tDictMain.IsModified());
	}

	@Test
	public void changesDeletesAndStepsThroughEntries() {
		start();
		add("house", "Haus");
		add("mouse", "Maus");
		add("horse", "Pferd");
		// Previous from the last added entry shows the second one, and Set then stores the edited
		// explanation on that entry.
		click(m_tMain, R.id.btnPrevious);
		assertEquals("mouse", text(m_tMain, R.id.edtTerm));
		type(m_tMain, R.id.edtExplanation, "die Maus");
		click(m_tMain, R.id.btnSet);
		assertEquals("die Maus", m_tApp.m_tDictMain.GetExplanation(1));
		click(m_tMain, R.id.btnNext);
		click(m_tMain, R.id.btnNext);
		assertEquals("horse", text(m_tMain, R.id.edtTerm));
		assertEquals("<unnamed> - 3 [3]", info());
		click(m_tMain, R.id.btnCurrent);
		assertEquals("Pferd", text(m_tMain, R.id.edtExplanation));

		type(m_tMain, R.id.edtTerm, "house");
		// Delete acts on the entry named in the term field: house at row 0 goes, and mouse moves
		// up to row 0.
		click(m_tMain, R.id.btnDelete);
		assertEquals(2, m_tApp.m_tDictMain.GetRows());
		assertEquals("mouse", m_tApp.m_tDictMain.GetTerm(0));
		click(m_tMain, R.id.btnClear);
		assertEquals("", text(m_tMain, R.id.edtExplanation));
	}

	@Test
	public void searchesTermsExplanationsWildcardsAndCategories() {
		String sPath = writeDictionary("search.adc", "house", "Haus", "home", "mouse", "Maus", "animal",
				"horse", "Pferd", "animal", "Haus", "house", "");
		writeSettings("ShowCategory", "1", "ShowDate", "0");
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sPath))));

		type(m_tMain, R.id.edtTerm, "House");
		// The search ignores case, so "House" finds house.
		click(m_tMain, R.id.btnSearch);
		// the exact term first, then the entry whose explanation is the term
		assertEquals("[house]\r\nHaus\r\nhome" + SEPARATOR + "[house]\r\nHaus",
				text(m_tMain, R.id.edtExplanation));
		assertTrue(m_tApp.m_bIsSearchResult);
		// After the search, the current entry is the first one, house.
		assertEquals("search.adc - 4 [1]", info());

		// The wildcard * stands for any middle part, so house and horse match but mouse does not.
		type(m_tMain, R.id.edtTerm, "ho*se");
		click(m_tMain, R.id.btnSearch);
		String sResult = text(m_tMain, R.id.edtExplanation);
		assertTrue(sResult.contains("[house]") && sResult.contains("[horse]") && !sResult.contains("[mouse]"));

		// A leading wildcard stands for any start of the term.
		type(m_tMain, R.id.edtTerm, "*ouse");
		click(m_tMain, R.id.btnSearch);
		assertTrue(text(m_tMain, R.id.edtExplanation).contains("[mouse]"));

		type(m_tMain, R.id.edtTerm, "Pferd");
		click(m_tMain, R.id.btnSearch);
		// A term found only as an explanation is shown as [explanation], followed by that entry's
		// term and category.
		assertEquals("[Pferd]\r\nhorse\r\nanimal", text(m_tMain, R.id.edtExplanation));

		type(m_tMain, R.id.edtTerm, "");
		// An empty term with a category lists every entry in that category, in dictionary order.
		type(m_tMain, R.id.edtCategory, "animal");
		click(m_tMain, R.id.btnSearch);
		assertEquals("[mouse]\r\nMaus\r\nanimal" + SEPARATOR + "[horse]\r\nPferd\r\nanimal",
				text(m_tMain, R.id.edtExplanation));
	}

	@Test
	public void searchHonoursMaxResultsAndNoSubstringSearch() {
		String sPath = writeDictionary("max.adc", "house", "Haus", "", "houses", "Häuser", "", "housing", "Wohnen", "");
		// MaxResults is on with MaxResultsCount 2: three terms contain "hous", but only two
		// results are shown.
		writeSettings("MaxResults", "1", "MaxResultsCount", "2");
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sPath))));
		type(m_tMain, R.id.edtTerm, "hous");
		click(m_tMain, R.id.btnSearch);
		assertEquals(2, text(m_tMain, R.id.edtExplanation).split(SEPARATOR).length);
		m_tMain.finish();

		// This settings file holds only NoSubstringSearch, so "hous" must now equal a term, and it
		// finds nothing.
		writeSettings("NoSubstringSearch", "1");
		m_tApp.m_bMainInitiated = false;
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sPath))));
		type(m_tMain, R.id.edtTerm, "hous");
		click(m_tMain, R.id.btnSearch);
		assertEquals("", text(m_tMain, R.id.edtExplanation));
	}

	@Test
	public void noViceVersaSearchLeavesTheExplanationsOut() {
		String sPath = writeDictionary("vice.adc", "house", "Haus", "");
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sPath))));
		type(m_tMain, R.id.edtTerm, "Haus");
		click(m_tMain, R.id.btnSearch);
		assertEquals("[Haus]\r\nhouse", text(m_tMain, R.id.edtExplanation));

		menu(R.id.menOptions);
		OptionsActivity tOptions = screen(m_tMain, OptionsActivity.class);
		((CheckBox)tOptions.findViewById(R.id.opt_chkNoViceVersaSearch)).setChecked(true);
		click(tOptions, R.id.opt_btnOK);
		back(tOptions, m_tMain);
		// With NoViceVersaSearch ticked and stored through OK, explanations are no longer
		// searched, while "hou" still finds house as part of a term.
		type(m_tMain, R.id.edtTerm, "Haus");
		click(m_tMain, R.id.btnSearch);
		assertEquals("", text(m_tMain, R.id.edtExplanation));
		type(m_tMain, R.id.edtTerm, "hou");
		click(m_tMain, R.id.btnSearch);
		assertEquals("[house]\r\nHaus", text(m_tMain, R.id.edtExplanation));
	}

	@Test
	public void newAsksFirstWhenModified() {
		start();
		add("house", "Haus");
		menu(R.id.menNew);
		// Declining keeps the modified dictionary; accepting discards it and leaves an empty
		// unnamed one.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, m_tApp.m_tDictMain.GetRows());
		menu(R.id.menNew);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("<unnamed> - 0 [0]", info());
	}

	@Test
	public void savesThroughTheChooserAndOpensAgain() throws Exception {
		start();
		add("house", "Haus <add_exp><exp_neg>Maus</exp_neg></add_exp>");
		add("mouse", "Maus\r\nzweite Zeile");
		menu(R.id.menSave);
		// Typing "words" without an extension saves as words.adc, as the info line shows.
		choose(m_tMain, null, "words");
		assertEquals("words.adc - 2 [2]", info());
		assertFalse(m_tApp.m_tDictMain.IsModified());

		menu(R.id.menNew);
		assertEquals("<unnamed> - 0 [0]", info());
		menu(R.id.menOpen);
		// The saved file is listed by its name in the chooser's folder and picked from there.
		choose(m_tMain, "words.adc", null);
		assertEquals("words.adc - 2 [1]", info());
		assertEquals("Maus\r\nzweite Zeile", m_tApp.m_tDictMain.GetExplanation(1));
		assertEquals("Haus <add_exp><exp_neg>Maus</exp_neg></add_exp>", m_tApp.m_tDictMain.GetExplanation(0));

		// save as CSV exports and keeps the dictionary's name
		menu(R.id.menSaveAs);
		choose(m_tMain, null, "words.csv");
		// The export is read back from m_sCurrentFolder as UTF-8.
		String sCsv = new String(Files.readAllBytes(new File(m_tApp.m_sCurrentFolder, "words.csv").toPath()), "UTF-8");
		assertTrue(sCsv.startsWith("\"house\",\"Haus <add_exp>"));
		assertEquals("words.adc - 2 [1]", info());
	}

	@Test
	public void openingABadFileShowsAnError() throws Exception {
		Files.write(new File(m_tFolder, "bad.adc").toPath(), "no dictionary".getBytes("UTF-8"));
		// CurrentFolder points the chooser at the folder where bad.adc lies.
		writeSettings("CurrentFolder", m_tFolder.getPath());
		start();
		add("house", "Haus");
		menu(R.id.menOpen);
		// The unsaved entry makes Open ask first, and the positive answer lets the chooser start.
		answer(DialogInterface.BUTTON_POSITIVE);
		choose(m_tMain, "bad.adc", null);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Could not load the dictionary: "));
		// After the failed load, the info line shows an empty unnamed dictionary.
		assertEquals("<unnamed> - 0 [0]", info());
	}

	@Test
	public void optionsAreStoredAppliedAndOfferTheStartupDictionary() {
		String sPath = writeDictionary("startup.adc", "house", "Haus", "", "mouse", "Maus", "");
		writeSettings("CurrentFolder", m_tFolder.getPath());
		start();
		menu(R.id.menOptions);
		OptionsActivity tOptions = screen(m_tMain, OptionsActivity.class);
		assertEquals("Options", tOptions.getTitle().toString());
		// The defaults shown on first open are the wildcard * and the language English.
		assertEquals("*", text(tOptions, R.id.opt_edtWildcard));
		assertEquals("English", ((Spinner)tOptions.findViewById(R.id.opt_spinLanguage)).getSelectedItem());
		tOptions.findViewById(R.id.opt_btnSelectDictionary).performClick();
		// The chooser started from the options fills the startup dictionary field with the full
		// path of the picked file.
		choose(tOptions, "startup.adc", null);
		assertEquals(sPath, text(tOptions, R.id.opt_edtStartupDictionary));
		((CheckBox)tOptions.findViewById(R.id.opt_chkShowDate)).setChecked(true);
		type(tOptions, R.id.opt_edtWildcard, "%");
		// A charset name that does not exist is stored as UTF-8 instead, as the asserts below
		// check.
		type(tOptions, R.id.opt_edtCharset, "no such charset");
		click(tOptions, R.id.opt_btnOK);
		back(tOptions, m_tMain);

		ClassSettings tStored = storedSettings();
		assertEquals(sPath, tStored.GetParameter("StartupDictionary", ""));
		assertEquals("%", tStored.GetParameter("Wildcard", ""));
		assertEquals("UTF-8", tStored.GetParameter("Charset", ""));
		// The new options take effect at once: the date label shows, and the dictionary uses % as
		// its wildcard.
		assertEquals(View.VISIBLE, m_tMain.findViewById(R.id.lblDate).getVisibility());
		assertEquals("%", m_tApp.m_tDictMain.GetWildcard());
		// A question follows the options, and its positive answer loads the chosen startup
		// dictionary.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("startup.adc - 2 [1]", info());
	}

	@Test
	public void theLanguageChosenInTheOptionsShowsOnEveryScreen() {
		start();
		menu(R.id.menOptions);
		OptionsActivity tOptions = screen(m_tMain, OptionsActivity.class);
		((Spinner)tOptions.findViewById(R.id.opt_spinLanguage)).setSelection(1);
		// Entry 1 of the language list is German, stored as DE.
		click(tOptions, R.id.opt_btnOK);
		back(tOptions, m_tMain);
		assertEquals("DE", storedSettings().GetParameter("Language", ""));
		assertEquals("Begriff", text(m_tMain, R.id.lblTerm));
		assertEquals("Suchen", text(m_tMain, R.id.btnSearch));
		assertEquals("<unbenannt> - 0 [0]", info());

		menu(R.id.menSort);
		SortActivity tSort = screen(m_tMain, SortActivity.class);
		assertEquals("Begriff aufsteigend", ((Spinner)tSort.findViewById(R.id.srt_spinSort)).getItemAtPosition(0));
		// The sort list holds 8 entries, with category descending last.
		assertEquals("Kategorie absteigend", ((Spinner)tSort.findViewById(R.id.srt_spinSort)).getItemAtPosition(7));
	}

	@Test
	public void sortsSwapsAndRemoves() {
		// The triples are b/2/y, a/3/z and c/1/x. Option 6 sorts by category ascending, x, y, z,
		// which gives the terms c, b, a.
		String sPath = writeDictionary("sort.adc", "b", "2", "y", "a", "3", "z", "c", "1", "x");
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sPath))));
		menu(R.id.menSort);
		SortActivity tSort = screen(m_tMain, SortActivity.class);
		assertEquals(8, ((Spinner)tSort.findViewById(R.id.srt_spinSort)).getCount());
		((CheckBox)tSort.findViewById(R.id.srt_chkSort)).setChecked(true);
		((Spinner)tSort.findViewById(R.id.srt_spinSort)).setSelection(6);
		((CheckBox)tSort.findViewById(R.id.srt_chkRemoveDate)).setChecked(true);
		click(tSort, R.id.srt_btnOK);
		back(tSort, m_tMain);
		assertEquals("c", m_tApp.m_tDictMain.GetTerm(0));
		assertEquals("a", m_tApp.m_tDictMain.GetTerm(2));
		assertEquals("", m_tApp.m_tDictMain.GetDate(0));

		menu(R.id.menSort);
		tSort = screen(m_tMain, SortActivity.class);
		((CheckBox)tSort.findViewById(R.id.srt_chkSort)).setChecked(true);
		((Spinner)tSort.findViewById(R.id.srt_spinSort)).setSelection(3);
		((CheckBox)tSort.findViewById(R.id.srt_chkSwap)).setChecked(true);
		((CheckBox)tSort.findViewById(R.id.srt_chkSetDateNow)).setChecked(true);
		((CheckBox)tSort.findViewById(R.id.srt_chkRemoveCategory)).setChecked(true);
		// After the first sort the rows were c/1, b/2 and a/3. Swapping gives 1/c, 2/b and 3/a,
		// and sorting the explanation descending keeps that order.
		click(tSort, R.id.srt_btnOK);
		back(tSort, m_tMain);
		// swapped first, then sorted by the explanation (the old term) descending
		assertEquals("1", m_tApp.m_tDictMain.GetTerm(0));
		assertEquals("c", m_tApp.m_tDictMain.GetExplanation(0));
		assertEquals("3", m_tApp.m_tDictMain.GetTerm(2));
		assertEquals("", m_tApp.m_tDictMain.GetCategory(0));
		// SetDateNow writes a 19-character date, and RemoveCategory empties the category.
		assertEquals(19, m_tApp.m_tDictMain.GetDate(0).length());
	}

	@Test
	public void trainingNeedsTwoEntriesAndFilters() {
		start();
		add("house", "Haus");
		menu(R.id.menTraining);
		// With one entry the training does not start: a message is shown and nothing is launched.
		assertEquals("Training needs at least two entries.", shadowOf(dialog()).getMessage().toString());
		assertNull(shadowOf(m_tMain).getNextStartedActivityForResult());
		answer(DialogInterface.BUTTON_NEUTRAL);

		add("horse", "Pferd");
		add("mouse", "Maus");
		menu(R.id.menTraining);
		TrainingActivity tTraining = screen(m_tMain, TrainingActivity.class);
		assertEquals(6, ((Spinner)tTraining.findViewById(R.id.trn_spinFilter)).getCount());
		((Spinner)tTraining.findViewById(R.id.trn_spinFilter)).setSelection(1);
		// Filter 1 with "m" leaves only mouse, a single entry, so Start refuses again.
		type(tTraining, R.id.trn_edtFilter, "m");
		click(tTraining, R.id.trn_btnStart);
		assertNull(shadowOf(tTraining).getNextStartedActivityForResult());
		assertEquals("Training needs at least two entries.", shadowOf(dialog()).getMessage().toString());

		((CheckBox)tTraining.findViewById(R.id.trn_chkBothDirections)).setChecked(true);
		// Both directions turn the one entry into two training terms, the second with the negated
		// row number.
		click(tTraining, R.id.trn_btnStart);
		assertEquals(DoTrainingActivity.class.getName(),
				shadowOf(tTraining).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(2, m_tApp.m_tTrainMain.GetTermCount());
		assertEquals(3, m_tApp.m_tTrainMain.GetEntryRow(0));
		assertEquals(-3, m_tApp.m_tTrainMain.GetEntryRow(1));

		// adding to a training that holds rows appends after them, with and without a filter
		m_tApp.m_tTrainMain.AddAllEntriesFromDictionaryEx(m_tApp.m_tDictMain, false, false, 1, "h");
		// The filter "h" adds house and horse after the two rows already there.
		assertEquals(4, m_tApp.m_tTrainMain.GetTermCount());
		assertEquals(4, m_tApp.m_tTrainMain.GetRows());
		// Without a filter all three entries are appended, making seven rows in all; GetTermPlain
		// gives null for row 3, beyond the three entries.
		m_tApp.m_tTrainMain.AddAllEntriesFromDictionary(m_tApp.m_tDictMain, false, true);
		assertEquals(7, m_tApp.m_tTrainMain.GetRows());
		assertEquals(-3, m_tApp.m_tTrainMain.GetEntryRow(6));
		assertNull(m_tApp.m_tDictMain.GetTermPlain(3));
	}

	private DoTrainingActivity startTraining(int iAnswers) {
		// Sets how many answer boxes the training shows, written before the app starts.
		writeSettings("TrainingCheckboxCount", String.valueOf(iAnswers));
		start();
		add("house", "Haus");
		add("horse", "Pferd");
		add("mouse", "Maus");
		menu(R.id.menTraining);
		TrainingActivity tTraining = screen(m_tMain, TrainingActivity.class);
		click(tTraining, R.id.trn_btnStart);
		Intent tIntent = shadowOf(tTraining).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DoTrainingActivity.class, tIntent).setup().get();
	}

	/** ticks the answer box with the given text, or the first other one, and answers */
	private void answerTraining(DoTrainingActivity t, String sAnswer, boolean bRight) {
		// With bRight, the box showing sAnswer is ticked; otherwise the first box showing anything
		// else is ticked.
		int[] iBoxes = {R.id.dtr_chkTrainingAnswer1, R.id.dtr_chkTrainingAnswer2, R.id.dtr_chkTrainingAnswer3,
				R.id.dtr_chkTrainingAnswer4};
		for (int iBox : iBoxes) {
			if (text(t, iBox).equals(sAnswer) == bRight) {
				click(t, iBox);
				break;
			}
		}
		click(t, R.id.dtr_btnTrainingAnswer);
	}

	@Test
	public void multipleChoiceTrainingCountsAndRepeatsTheWrongOnes() {
		DoTrainingActivity t = startTraining(3);
		// Three answers leave the fourth box hidden.
		assertEquals(View.GONE, t.findViewById(R.id.dtr_chkTrainingAnswer4).getVisibility());
		assertEquals("house= ?", text(t, R.id.dtr_lblTrainingQuestion));
		answerTraining(t, "Haus", true);
		// One right answer out of three terms is 33%.
		assertTrue(text(t, R.id.dtr_lblTrainingCorrect).startsWith("Correct\t1 (33%)"));
		assertEquals("house = Haus", text(t, R.id.dtr_lblTrainingLastTermValue));

		assertEquals("horse= ?", text(t, R.id.dtr_lblTrainingQuestion));
		answerTraining(t, "Pferd", false);
		// A wrong answer shows the right pair in a dialog that must be closed before going on.
		assertEquals("horse = Pferd", shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_NEUTRAL);

		answerTraining(t, "Maus", true);
		// Two out of three is shown as 66%, the fraction cut rather than rounded.
		assertEquals("Correct\t2 (66%), Wrong\t1 (33%). Repeat the wrong ones?", shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Repeating asks the wrong term, horse, again, with the answer button enabled.
		assertEquals("horse= ?", text(t, R.id.dtr_lblTrainingQuestion));
		assertTrue(t.findViewById(R.id.dtr_btnTrainingAnswer).isEnabled());
		answerTraining(t, "Pferd", true);
		answer(DialogInterface.BUTTON_NEUTRAL);
		// The neutral answer after the last repeat ends the training.
		assertTrue(t.isFinishing());
	}

	@Test
	public void trainingStepsBackToAnsweredTerms() {
		DoTrainingActivity t = startTraining(9);
		// Nine answers with only three entries still show the fourth box.
		assertEquals(View.VISIBLE, t.findViewById(R.id.dtr_chkTrainingAnswer4).getVisibility());
		answerTraining(t, "Haus", true);
		click(t, R.id.dtr_btnTrainingPrevious);
		assertEquals("house= ?", text(t, R.id.dtr_lblTrainingQuestion));
		// A term stepped back to is shown again but cannot be answered a second time.
		assertFalse(t.findViewById(R.id.dtr_btnTrainingAnswer).isEnabled());
		click(t, R.id.dtr_btnTrainingNext);
		click(t, R.id.dtr_btnTrainingExit);
		assertTrue(t.isFinishing());
	}

	@Test
	public void autoplayShowsTermsOnATimer() {
		writeSettings("AutoPlayInterval", "1000");
		start();
		add("house", "Haus");
		add("mouse", "Maus");
		menu(R.id.menTraining);
		TrainingActivity tTraining = screen(m_tMain, TrainingActivity.class);
		click(tTraining, R.id.trn_btnAutoPlay);
		Intent tIntent = shadowOf(tTraining).getNextStartedActivityForResult().intent;
		assertEquals(DoAutoPlayActivity.class.getName(), tIntent.getComponent().getClassName());
		DoAutoPlayActivity t = Robolectric.buildActivity(DoAutoPlayActivity.class, tIntent).setup().get();
		// The first term shows within a few milliseconds, and the info gives the position, the
		// count and the share done: [1/2] (50%).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals("house", text(t, R.id.dap_lblTerm));
		assertEquals("= Haus", text(t, R.id.dap_lblExplanation));
		assertEquals("[1/2] (50%)", text(t, R.id.dap_lblInfo));
		assertEquals("Stop", text(t, R.id.dap_btnStartStop));
		// One interval of 1000 ms later, the next term is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("mouse", text(t, R.id.dap_lblTerm));

		click(t, R.id.dap_btnStartStop);
		assertEquals("Start", text(t, R.id.dap_btnStartStop));
		// Once stopped, five seconds pass with the term unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals("mouse", text(t, R.id.dap_lblTerm));
		click(t, R.id.dap_btnCancel);
		assertTrue(t.isFinishing());

		// leaving with the back button stops the timer too
		ActivityController<DoAutoPlayActivity> tBack = Robolectric.buildActivity(DoAutoPlayActivity.class, tIntent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		String sTerm = text(tBack.get(), R.id.dap_lblTerm);
		// A back press followed by pause, stop and destroy must stop the timer, so the term stays
		// and m_bAutoplayPlaying is false.
		tBack.get().onBackPressed();
		tBack.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(sTerm, text(tBack.get(), R.id.dap_lblTerm));
		assertFalse(m_tApp.m_bAutoplayPlaying);
	}

	@Test
	public void infoScreenShowsTheProgram() {
		start();
		menu(R.id.menInfo);
		InfoActivity tInfo = screen(m_tMain, InfoActivity.class);
		assertEquals("Info", tInfo.getTitle().toString());
		assertEquals("Dictionary", text(tInfo, R.id.inf_lblName));
		click(tInfo, R.id.inf_btnOK);
		assertEquals(Activity.RESULT_OK, shadowOf(tInfo).getResultCode());
		back(tInfo, m_tMain);
		// Returning from the info screen leaves the program state at STATE_NONE.
		assertEquals(BaseApplication.PROGRAM_STATE.STATE_NONE, m_tApp.m_tProgramState);
	}

	@Test
	public void exitAsksFirstWhenModified() {
		start();
		add("house", "Haus");
		menu(R.id.menExit);
		assertFalse(m_tMain.isFinishing());
		// Exit with unsaved changes waits for the answer; the positive one finishes the activity
		// and clears m_bMainInitiated.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(m_tMain.isFinishing());
		assertFalse(m_tApp.m_bMainInitiated);
	}

	@Test
	public void theChooserStartsInExternalStorageAndWalksFolders() throws Exception {
		File tSub = new File(Environment.getExternalStorageDirectory(), "sub");
		assertTrue(tSub.mkdirs());
		start();
		menu(R.id.menOpen);
		FileChooserActivity tChooser = screen(m_tMain, FileChooserActivity.class);
		// The chooser opens in external storage, with the name field disabled because it is an
		// open dialog.
		assertEquals(Environment.getExternalStorageDirectory().getPath(), text(tChooser, R.id.fch_lblFolder));
		assertFalse(tChooser.findViewById(R.id.fch_edtFileName).isEnabled());
		ListView tList = tChooser.findViewById(R.id.fch_lstFiles);
		// ".." comes first since external storage has a parent, and folders follow with a trailing
		// separator.
		assertEquals("..", tList.getAdapter().getItem(0));
		int i = 1;
		while (!tList.getAdapter().getItem(i).equals("sub/")) i++;
		tList.performItemClick(null, i, i);
		// Clicking "sub/" enters it, and the label shows the folder path without the separator.
		assertEquals(tSub.getPath(), text(tChooser, R.id.fch_lblFolder));
		click(tChooser, R.id.fch_btnCancel);
		back(tChooser, m_tMain);
		// Cancel leaves the program state at STATE_NONE.
		assertEquals(BaseApplication.PROGRAM_STATE.STATE_NONE, m_tApp.m_tProgramState);
	}
}
