/*
 * Holds app-wide state as public fields on the Application object: the open dictionary, settings,
 * training, language list, autoplay handler and runnable, which dialog is open and the file
 * chooser settings. The constructor only sets defaults and leaves the dictionary, training, file
 * and language objects null. InitLanguages must run with a Context before m_tLanguage is used.
 */
package com.talnero.dictionary;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class BaseApplication extends Application {

	public static final int		m_ciMaxResults = 10;
	public static final String	m_csDefaultResourceType = "string";
	public static final String	m_csDictionaryExt = ".adc";
	public static final String	m_csDictionaryCSVExt = ".csv";
	public static final String	m_csDefaultCharset = "UTF-8";
	public static final String	m_csSettingsFile = "/Settings.tab";
	public static final String	m_csDefaultInterval = "5000";
	
	/**
	 * Training checkbox count defaults to 4 and is bounded by the min of 2 and the max of 6 below.
	 */
	public static final int		m_ciTrainingDefaultCheckboxCount = 4;
	public static final int		m_ciTrainingMinCheckboxCount = 2;
	public static final int		m_ciTrainingMaxCheckboxCount = 6;
	
	public static final boolean	m_cbTrainingDefaultCutAddExpls = true;
	
	public BaseApplication(){
		
		m_sCurrentFolder = "";
		m_bMainInitiated = false;
		m_bTrainingInitiated = false;
		
		m_bAutoSave = false;
		
		m_bIsSearchResult = false;
		m_bShowDateCategoryInSearchResult = true;
		// -1 means no training term is selected yet.
		m_iTrainingCurrentTerm = -1;
		
		// Copies ClassDictionary.ciMaxResults (50) once, at construction. That field is not final,
		// so later changes to it do not reach this copy.
		m_iMaxResults = ClassDictionary.ciMaxResults;
		m_bShowDate = false;
		m_bShowCategory = false;
		
		// Stays null until settings are assigned later, so readers must check for null first.
		m_tSettings = null;
		m_tFileChooserSettings = new ClassFileChooserSettings();

		m_bAutoplayPlaying = false;
		
		m_tProgramState = PROGRAM_STATE.STATE_NONE;
	}
	
	/**
	 * Records which dialog is currently shown. STATE_NONE is the starting value.
	 */
	public enum PROGRAM_STATE{
		STATE_NONE,
		STATE_OPENDIALOG,
		STATE_SAVEASDIALOG,
		STATE_OPTIONSDIALOG,
		STATE_INFODIALOG,
		STATE_SORTDIALOG, 
		STATE_TRAININGDIALOG};

	// to show the folder (path) of the last referenced dictionary
	public String m_sCurrentFolder;
	
	// determines if the initialization of the main part was completed
	public boolean m_bMainInitiated;	
	public boolean m_bTrainingInitiated;
	
	// automatically saves a dictionary to disk when it was changed
	public boolean m_bAutoSave;
	
	public boolean m_bIsSearchResult;
	public boolean m_bShowDateCategoryInSearchResult;
	public int m_iTrainingCurrentTerm;
	
	// max. number of search results displayed
	public int m_iMaxResults;
	public boolean m_bShowDate;
	public boolean m_bShowCategory;
	
	public ClassDictionary m_tDictMain;
	public ClassLanguage m_tLanguage;
	public ClassSettings m_tSettings;
	public ClassTraining m_tTrainMain;
	
	public boolean m_bAutoplayPlaying;
	public Handler m_tAutoplayHandler;
	public Runnable m_tAutoplayRunnable;
	
	public PROGRAM_STATE m_tProgramState;
	
	/**
	 * An inner, non-static class, so each instance is bound to a BaseApplication. The constructor
	 * creates one with empty strings.
	 */
	public class ClassFileChooserSettings{
		public String m_sFileName;
		public String m_sExtension;
		public String m_sFolder;
		public boolean m_bIsOpenDialog;

		public ClassFileChooserSettings(){
			m_sFileName		= "";
			m_sExtension	= "";
			m_sFolder		= "";
			m_bIsOpenDialog		= false;
		}
		
		/**
		 * @param sFileName		the file name (currently not evaluated)
		 * @return	always TRUE
		 */
		public boolean DeleteFileExtensionMethod(String sFileName){
			// Returns true whatever name is passed, including null.
			return true;
		}
	};
	
	public ClassFile		m_tClassFile;
	public String			m_sStartupDictionary;
	public String			m_sDictionaryFileName;
	public String			m_sDictionaryName;
	public String 			m_sStartupDictionary_old;
	public ClassFileChooserSettings m_tFileChooserSettings;	
	public boolean			m_bClearAfterAdding;
	public boolean			m_bUpdateIndexOnSearch;
	public boolean			m_bUpdateIndexFirstRowFound;
	public boolean			m_bHideWarning;
	public String			m_sTrainingLastTerm;
		
	
	/**
	 * @param context			for the ClassLanguage class
	 * initializes the ClassLanguage class with all available languages
	 */
	public void InitLanguages(Context context){
		// Builds a new language list on each call and replaces any earlier one.
		m_tLanguage = new ClassLanguage(context);
		m_tLanguage.AddLanguage("English", "EN", "");
		m_tLanguage.AddLanguage("Deutsch", "DE", "_de");
		m_tLanguage.AddLanguage("Dansk", "DK", "_dk");
		m_tLanguage.AddLanguage("Italiano", "IT", "_it");
		// The Unicode escapes keep non-Latin names correct whatever encoding the source file is
		// read with.
		m_tLanguage.AddLanguage("E\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "EL", "_el");
		m_tLanguage.AddLanguage("P\u0443\u0441\u0441\u043a\u0438\u0439", "RU", "_ru");
		m_tLanguage.AddLanguage("T\u00fcrk\u00e7e", "TR", "_tr");
		// The abbreviation must match one added above for English to become the active language.
		m_tLanguage.SetLanguageByAbbreviation("EN");
	}
}
