/*
 * Main screen of a dictionary editor, where the user searches, adds, changes, deletes and steps
 * through the entries of the dictionary held by the application object. It also drives the open,
 * save, options, sort, training and info screens. All lasting state lives in BaseApplication
 * (m_tApp), which outlives this activity: the dictionary, settings, file chooser settings and a
 * program state. Every screen starts through one result launcher, and the program state set just
 * before each launch tells the result callback which screen came back. Loading and saving run in
 * an AsyncTask whose finish callbacks update the dictionary name, file name and modified flag.
 * ChangeDisplay rereads the settings file and applies language texts, field visibility and search
 * options.
 */
package com.talnero.dictionary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Localized texts filled by ChangeDisplay from the current language; they are null until
	 * ChangeDisplay first runs, which onCreate does on both of its branches.
	 */
	private String									m_sMsgUnnamed;
	private String									m_sMsgErrorLoad;
	private String									m_sMsgErrorSave;
	private String									m_sMsgModified;
	private String									m_sMsgErrorEntries;
	private String									m_sMsgStartupDictionaryChanged;
	private String									m_sMsgConfirmSearchResult;
	private String									m_sMsgBtnOK;
	private String									m_sMsgBtnCancel;
	/**
	 * Application object that holds the dictionary and all program state, so that state survives
	 * this activity being recreated.
	 */
	private BaseApplication							m_tApp;
	/**
	 * Menu items stay null until onCreateOptionsMenu runs; ChangeDisplay checks m_menNew for null
	 * before retitling them.
	 */
	private MenuItem								m_menNew;
	private MenuItem								m_menOpen;
	private MenuItem								m_menSave;
	private MenuItem								m_menSaveAs;
	private MenuItem								m_menOptions;
	private MenuItem								m_menSort;
	private MenuItem								m_menTraining;
	private MenuItem								m_menInfo;
	private MenuItem								m_menExit;
	private ProgressBar								m_prgProgress;
	private TextView								m_lblInformation;
	private TextView								m_lblTerm;
	private TextView								m_lblExplanation;
	private TextView								m_lblCategory;
	private TextView								m_lblDate;
	private TextView								m_lblDateValue;
	private EditText								m_edtTerm;
	private EditText								m_edtExplanation;
	private EditText								m_edtCategory;
	private Button									m_btnSearch;
	private Button									m_btnClear;
	private Button									m_btnAdd;
	private Button									m_btnSet;
	private Button									m_btnDelete;
	private Button									m_btnPrevious;
	private Button									m_btnCurrent;
	private Button									m_btnNext;
	/**
	 * Request code passed with the permission request; onRequestPermissionsResult acts only on
	 * results that carry it.
	 */
	private static final int						PERMISSION_REQUEST_CODE = 101;

	/**
	 * NavigateEntry maps each value to a row; NONE leaves the row at -1, so navigation with it
	 * changes nothing and returns false.
	 */
	public enum ENTRY_NAVIGATION	// specifies the direction for entry navigation
	{
		ENTRY_NAVIGATION_NONE,
		ENTRY_NAVIGATION_FIRST,
		ENTRY_NAVIGATION_NEXT,
		ENTRY_NAVIGATION_CURRENT,
		ENTRY_NAVIGATION_PREVIOUS,
		ENTRY_NAVIGATION_LAST
	}

	/**
	 * Chooses which dictionary call doInBackground makes; onPostExecute sends LOAD to
	 * LoadDictionaryFinished and both save kinds to SaveDictionaryFinished.
	 */
	public enum ASYNC_OPERATION		// specifies the async operation for file load and save operations
	{
		ASYNC_OPERATION_LOAD,
		ASYNC_OPERATION_SAVE,
		ASYNC_OPERATION_SAVE_CSV
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		// set activity layout

		m_prgProgress = findViewById(R.id.prgProgress);
		m_lblInformation = findViewById(R.id.lblInformation);
		m_lblTerm = findViewById(R.id.lblTerm);
		m_lblExplanation = findViewById(R.id.lblExplanation);
		m_edtTerm = findViewById(R.id.edtTerm);
		m_edtExplanation = findViewById(R.id.edtExplanation);
		// Any edit of the explanation clears the search-result flag, so Add and Set no longer ask
		// for confirmation once the user has changed the shown text.
		m_edtExplanation.addTextChangedListener( new TextWatcher()
		{
			public void afterTextChanged(Editable s) { m_tApp.m_bIsSearchResult = false; }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { } }
		);

		m_lblCategory = findViewById(R.id.lblCategory);
		m_edtCategory = findViewById(R.id.edtCategory);
		m_lblDate = findViewById(R.id.lblDate);
		m_lblDateValue = findViewById(R.id.lblDateValue);
		m_btnSearch = findViewById(R.id.btnSearch);
		m_btnClear = findViewById(R.id.btnClear);
		m_btnAdd = findViewById(R.id.btnAdd);
		m_btnSet = findViewById(R.id.btnSet);
		m_btnDelete = findViewById(R.id.btnDelete);
		m_btnPrevious = findViewById(R.id.btnPrevious);
		m_btnCurrent = findViewById(R.id.btnCurrent);
		m_btnNext = findViewById(R.id.btnNext);

		m_btnSearch.setOnClickListener(this);
		m_btnClear.setOnClickListener(this);
		m_btnAdd.setOnClickListener(this);
		m_btnSet.setOnClickListener(this);
		m_btnDelete.setOnClickListener(this);
		m_btnPrevious.setOnClickListener(this);
		m_btnCurrent.setOnClickListener(this);
		m_btnNext.setOnClickListener(this);

		// initializing the application
		m_tApp = (BaseApplication)getApplication();
		// Settings are created only once per process because they sit in the application object,
		// which is reused on later onCreate calls.
		if (m_tApp.m_tSettings == null)
		{
			m_tApp.m_tSettings = new ClassSettings();
		}
		// On the first start the dictionary, training and file helpers are built; on a recreation
		// (for example a rotation) the kept dictionary is reused and only the display is
		// refreshed. ExitDictionary clears the flag, so the next start initializes again.
		if (m_tApp.m_bMainInitiated == false)		// check if it's the first time we run and initialize our application
		{
			m_tApp.m_tDictMain = new ClassDictionary();
			m_tApp.m_tTrainMain = new ClassTraining();
			m_tApp.m_tClassFile = new ClassFile(getApplicationContext());
			m_tApp.InitLanguages(getApplicationContext());
			m_tApp.m_sDictionaryName = "";
			// Runs before any load because it reads the settings that loading depends on, such as
			// the startup dictionary name and the charset.
			ChangeDisplay();

			// load the dictionary given by the OS intent
			Intent Intent = getIntent();
			// A file handed over by the launching intent takes priority over the startup
			// dictionary. The URI path is used directly as a file path. Both loads pass true, so a
			// failed load shows no error dialog and just leaves an empty dictionary.
			if (Intent.getData() != null)
			{
				File SelFile = new File(Intent.getData().getPath());
				if (SelFile.exists() == true)
				{
					LoadDictionary(SelFile.getAbsolutePath(), true);
				}
			}
			// read dictionary name from settings file
			else if ((m_tApp.m_sStartupDictionary != null) && (m_tApp.m_sStartupDictionary.length() != 0))
			{
				if (new File(m_tApp.m_sStartupDictionary).exists() == true)
				{
					LoadDictionary(m_tApp.m_sStartupDictionary, true);
				}
			}

			// request permissions to read from and write to external storage
			if (Build.VERSION.SDK_INT > 22)
			{
				// Runtime permission checks exist only from API 23 on; the request is made when
				// either permission is missing.
				if (checkPermission(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }) == false)
				{
					requestPermission(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE });
				}
			}

			// Set only after the startup load has been started; that load finishes asynchronously
			// later.
			m_tApp.m_bMainInitiated = true;
		}
		else
		{
			ChangeDisplay();
		}

		// Shows the dictionary name and counts right away; after an async load starts,
		// LoadDictionaryFinished refreshes the same line again.
		UpdateInfo();
	}


	/**
	 * Returns false at the first permission not granted and true only when all are granted; an
	 * empty array gives true.
	 */
	private boolean checkPermission(String requiredPermissions[])
	{
		for (int i = 0; i < requiredPermissions.length; ++i)
		{
			int result = ContextCompat.checkSelfPermission(this, requiredPermissions[i]);
			if (result != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * The answer arrives in onRequestPermissionsResult tagged with PERMISSION_REQUEST_CODE.
	 */
	private void requestPermission(String requiredPermissions[])
	{
		ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSION_REQUEST_CODE);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == PERMISSION_REQUEST_CODE)
		{
			// Only the first result is checked; an empty result array, as after an interrupted
			// request, also counts as denied.
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
			{
				Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.main, menu);
		// The items are kept so ChangeDisplay can retitle them in the current language.
		m_menNew = menu.findItem(R.id.menNew);
		m_menOpen = menu.findItem(R.id.menOpen);
		m_menSave = menu.findItem(R.id.menSave);
		m_menSaveAs = menu.findItem(R.id.menSaveAs);
		m_menOptions = menu.findItem(R.id.menOptions);
		m_menSort = menu.findItem(R.id.menSort);
		m_menTraining = menu.findItem(R.id.menTraining);
		m_menInfo = menu.findItem(R.id.menInfo);
		m_menExit = menu.findItem(R.id.menExit);

		// The menu may be built after onCreate, when ChangeDisplay skipped the titles because
		// m_menNew was still null, so titles are applied here.
		ChangeDisplay();

		return true;
	}


	@Override
	public void onClick(View view)
	{
		// Buttons are told apart by object identity with the stored views.
		if (view == m_btnSearch)
		{
			SearchEntry();
		}
		else if (view == m_btnClear)
		{
			ClearEntryFields();
		}
		else if (view == m_btnPrevious)
		{
			NavigateEntry(ENTRY_NAVIGATION.ENTRY_NAVIGATION_PREVIOUS);
		}
		else if (view == m_btnCurrent)
		{
			NavigateEntry(ENTRY_NAVIGATION.ENTRY_NAVIGATION_CURRENT);
		}
		else if (view == m_btnNext)
		{
			NavigateEntry(ENTRY_NAVIGATION.ENTRY_NAVIGATION_NEXT);
		}
		else if (view == m_btnAdd)
		{
			// After a search the explanation field holds the search output, not an entry's text,
			// so storing it needs confirmation; Cancel does nothing.
			if (m_tApp.m_bIsSearchResult == true)
			{
				AlertDialog.Builder NotifyDialog = new AlertDialog.Builder(this);
				NotifyDialog.setMessage(m_sMsgConfirmSearchResult);
				NotifyDialog.setNegativeButton(m_sMsgBtnCancel, null);
				NotifyDialog.setPositiveButton(m_sMsgBtnOK,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								AddEntry();
							}
						});
				NotifyDialog.show();
			}
			else
			{
				AddEntry();
			}
		}
		else if (view == m_btnSet)
		{
			if (m_tApp.m_bIsSearchResult == true)
			{
				AlertDialog.Builder NotifyDialog = new AlertDialog.Builder(this);
				NotifyDialog.setMessage(m_sMsgConfirmSearchResult);
				NotifyDialog.setNegativeButton(m_sMsgBtnCancel, null);
				NotifyDialog.setPositiveButton(m_sMsgBtnOK,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								SetEntry();
							}
						});
				NotifyDialog.show();
			}
			else
			{
				SetEntry();
			}
		}
		else if (view == m_btnDelete)
		{
			DeleteEntry();
		}
	}


	/**
	 * New, Open and Exit ask before discarding a modified dictionary. Each screen launch first
	 * sets m_tProgramState so the result callback knows which screen returned. All items, known or
	 * not, are reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent DialogIntent;

		switch (item.getItemId())
		{
			case R.id.menNew:
				if (m_tApp.m_tDictMain.IsModified() == true)
				{
					AlertDialog.Builder NotifyDialog = new AlertDialog.Builder(this);
					NotifyDialog.setMessage(m_sMsgModified);
					NotifyDialog.setNegativeButton(m_sMsgBtnCancel, null);
					NotifyDialog.setPositiveButton(m_sMsgBtnOK,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface arg0, int arg1)
								{
									NewDictionary();
								}
							});
					NotifyDialog.show();
				}
				else
				{
					NewDictionary();
				}
				break;
			case R.id.menOpen:
				if (m_tApp.m_tDictMain.IsModified() == true)
				{
					AlertDialog.Builder NotifyDialog = new AlertDialog.Builder(this);
					NotifyDialog.setMessage(m_sMsgModified);
					NotifyDialog.setNegativeButton(m_sMsgBtnCancel, null);
					NotifyDialog.setPositiveButton(m_sMsgBtnOK,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface arg0, int arg1)
								{
									OpenFile();
								}
							});
					NotifyDialog.show();
				}
				else
				{
					OpenFile();
				}
				break;
			case R.id.menSave:
				// A dictionary with no file name yet goes through the Save As chooser instead.
				if ((m_tApp.m_sDictionaryFileName == null) || (m_tApp.m_sDictionaryFileName.length() == 0))
				{
					SaveFile();
				}
				else
				{
					SaveDictionary(m_tApp.m_sDictionaryFileName);
				}
				break;
			case R.id.menSaveAs:
				SaveFile();
				break;
			case R.id.menOptions:
				m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_OPTIONSDIALOG;
				// The startup dictionary before the options screen is kept so
				// CheckStartupDictionaryChange can tell whether the user changed it.
				m_tApp.m_sStartupDictionary_old = m_tApp.m_sStartupDictionary;
				DialogIntent = new Intent(this, OptionsActivity.class);
				StartActivity.launch(DialogIntent);
				break;
			case R.id.menSort:
				m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_SORTDIALOG;
				DialogIntent = new Intent(this, SortActivity.class);
				StartActivity.launch(DialogIntent);
				break;
			case R.id.menTraining:
				// Training needs at least two entries; with fewer only an error message is shown.
				if (m_tApp.m_tDictMain.GetRows() < 2)
				{
					AlertDialog.Builder NotifyDialog = new AlertDialog.Builder(this);
					NotifyDialog.setMessage(m_sMsgErrorEntries);
					NotifyDialog.setNeutralButton(m_sMsgBtnOK, null);
					NotifyDialog.show();
				}
				else
				{
					m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_TRAININGDIALOG;
					DialogIntent = new Intent(this, TrainingActivity.class);
					StartActivity.launch(DialogIntent);
				}
				break;
			case R.id.menInfo:
				m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_INFODIALOG;
				DialogIntent = new Intent(this, InfoActivity.class);
				StartActivity.launch(DialogIntent);
				break;
			case R.id.menExit:
				if (m_tApp.m_tDictMain.IsModified() == true)
				{
					AlertDialog.Builder NotifyDialog = new AlertDialog.Builder(this);
					NotifyDialog.setMessage(m_sMsgModified);
					NotifyDialog.setNegativeButton(m_sMsgBtnCancel, null);
					NotifyDialog.setPositiveButton(m_sMsgBtnOK,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface arg0, int arg1)
								{
									ExitDictionary();
								}
							});
					NotifyDialog.show();
				}
				else
				{
					ExitDictionary();
				}
				break;
			default:
				break;
		}
		return true;
	}


	/**
	 * Registered as a field initializer, so registration happens before the activity starts, which
	 * registerForActivityResult requires. The one launcher serves every screen. Result codes other
	 * than OK and CANCELED leave the program state unchanged.
	 */
	protected ActivityResultLauncher<Intent>
			StartActivity = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>()
			{
				@Override
				public void onActivityResult( ActivityResult result )
				{
					if( result.getResultCode() == Activity.RESULT_OK )
					{
						StartActivityResultOK();
					}
					else if( result.getResultCode() == Activity.RESULT_CANCELED )
					{
						StartActivityResultCancel();
					}
				}
			});


	/**
	 * Open and Save As return early after resetting the state, because their follow-up work runs
	 * through the async load or save. Options, sort, training and info fall through to the shared
	 * refresh at the end.
	 */
	protected void StartActivityResultOK()
	{
		// react to the dialog result - open dialog
		if (m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_OPENDIALOG)
		{
			m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_NONE;
			// An empty file name means the chooser returned OK without a selection, so nothing is
			// loaded.
			if ((m_tApp.m_tFileChooserSettings.m_sFileName != null) && (m_tApp.m_tFileChooserSettings.m_sFileName.length() > 0))
			{
				LoadDictionary(m_tApp.m_tFileChooserSettings.m_sFileName, false);
			}
			return;
		}
		// react to the dialog result - save dialog
		if (m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_SAVEASDIALOG)
		{
			m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_NONE;
			if ((m_tApp.m_tFileChooserSettings.m_sFileName != null) && (m_tApp.m_tFileChooserSettings.m_sFileName.length() > 0))
			{
				SaveDictionary(m_tApp.m_tFileChooserSettings.m_sFileName);
			}
			return;
		}
		// react to the dialog result - options dialog
		if (m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_OPTIONSDIALOG)
		{
			// ChangeDisplay must run first: it reloads m_sStartupDictionary from the settings
			// saved by the options screen, which is then compared with the old value.
			ChangeDisplay();	// takes the new startup dictionary from the stored settings first
			CheckStartupDictionaryChange();
		}
		// react to the dialog result - sort dialog
		else if (m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_SORTDIALOG)
		{
			// Sorting can move a different entry to the current index, so the fields are reloaded
			// from that row.
			UpdateEntryFields(m_tApp.m_tDictMain.GetCurrentIndex());
		}
		// Every remaining OK result ends with the state reset and a full refresh, so settings
		// changes from any screen take effect.
		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_NONE;
		ChangeDisplay();
		UpdateInfo();
	}


	/**
	 * A cancelled screen only clears the program state; nothing is loaded, saved or refreshed.
	 */
	protected void StartActivityResultCancel()
	{
		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_NONE;
	}


	/**
	 * Offers to load the startup dictionary when it is set, exists on disk, and is new or
	 * different from the value before the options screen. For example, an old value of "" and a
	 * new existing path leads to a prompt. An unchanged path leads to no prompt. OK loads it with
	 * the warning shown on failure.
	 */
	void CheckStartupDictionaryChange()
	{
		File FileObj = new File(m_tApp.m_sStartupDictionary);
		if ((m_tApp.m_sStartupDictionary != null) && (m_tApp.m_sStartupDictionary.length() > 0) && (FileObj.exists() == true)
			&& ((m_tApp.m_sStartupDictionary_old == null) || (m_tApp.m_sStartupDictionary_old.length() <= 0) || (!m_tApp.m_sStartupDictionary.equals(m_tApp.m_sStartupDictionary_old))))
		{
			AlertDialog.Builder NotifyDialog = new AlertDialog.Builder(this);
			NotifyDialog.setMessage(m_sMsgStartupDictionaryChanged);
			NotifyDialog.setNegativeButton(m_sMsgBtnCancel, null);
			NotifyDialog.setPositiveButton(m_sMsgBtnOK,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0, int arg1)
						{
							LoadDictionary(m_tApp.m_sStartupDictionary, false);
						}
					});
			NotifyDialog.show();
		}
	}


	/**
	 * Saves only when autosave is on and the current file name points to an existing regular file.
	 * A true result means the async save was started, not that it finished. Any exception while
	 * checking is swallowed and gives false.
	 */
	private boolean CheckAutoSave()
	{
		if (m_tApp.m_bAutoSave == true)
		{
			if ((m_tApp.m_sDictionaryFileName != null) && (m_tApp.m_sDictionaryFileName.length() != 0))
			{
				try
				{
					File f_test = new File(m_tApp.m_sDictionaryFileName);
					if (f_test.isFile())
					{
						SaveDictionary(m_tApp.m_sDictionaryFileName);
						return true;
					}
				}
				catch (Exception e2)
				{ }
			}
		}
		return false;
	}


	/**
	 * Resets the dictionary and clears its name and file name, so UpdateInfo shows the unnamed
	 * text. Clearing the modified flag keeps later New, Open or Exit from asking again.
	 */
	private void NewDictionary()
	{
		m_tApp.m_tDictMain.NewDictionary();
		m_tApp.m_sDictionaryName = "";
		m_tApp.m_sDictionaryFileName = "";
		m_tApp.m_tDictMain.UnsetModified();
		ClearEntryFields();
		UpdateInfo();
	}


	/**
	 * With term or explanation empty, nothing is stored and the index jumps to the last row; for
	 * an empty dictionary that index is -1, which UpdateInfo shows as "0 [0]". Otherwise the
	 * three-argument SetEntry stores the fields, the fields are cleared or refreshed from the
	 * current index as set in the options, and autosave runs.
	 */
	private void AddEntry()
	{
		String sTerm = m_edtTerm.getText().toString();
		String sExplanation = m_edtExplanation.getText().toString();
		String sCategory = m_edtCategory.getText().toString();

		if ((sTerm == null) || (sTerm.length() == 0) || (sExplanation == null) || (sExplanation.length() == 0))
		{
			m_tApp.m_tDictMain.SetCurrentIndex(m_tApp.m_tDictMain.GetRows() - 1);	// set index to the last row
		}
		else
		{
			m_tApp.m_tDictMain.SetEntry(sTerm, sExplanation, sCategory);
			if (m_tApp.m_bClearAfterAdding == true)
			{
				ClearEntryFields();
			}
			else
			{
				UpdateEntryFields(m_tApp.m_tDictMain.GetCurrentIndex());
			}
			CheckAutoSave();
		}

		UpdateInfo();
	}


	/**
	 * Overwrites the entry at the current index. It returns false only for an empty term or
	 * explanation, and then skips UpdateInfo. With the index out of range nothing is stored, but
	 * it still returns true.
	 */
	private boolean SetEntry()
	{
		int iRow = m_tApp.m_tDictMain.GetCurrentIndex();

		if ((iRow >= 0) && (iRow < m_tApp.m_tDictMain.GetRows()))
		{
			String sTerm = m_edtTerm.getText().toString();
			String sExplanation = m_edtExplanation.getText().toString();
			String sCategory = m_edtCategory.getText().toString();

			if ((sTerm == null) || (sTerm.length() == 0) || (sExplanation == null) || (sExplanation.length() == 0))
			{
				return(false);	// don't set an empty entry
			}
			m_tApp.m_tDictMain.SetEntry(sTerm, sExplanation, sCategory, iRow);
			if (m_tApp.m_bClearAfterAdding == true)
			{
				ClearEntryFields();
			}
			else
			{
				UpdateEntryFields(iRow);
			}
			CheckAutoSave();
		}

		UpdateInfo();
		return(true);
	}


	/**
	 * Deletes by the term text in the field, not by the current index. An empty term only moves
	 * the index to the first row.
	 */
	private void DeleteEntry()
	{
		String sText = m_edtTerm.getText().toString();

		if ((sText == null) || (sText.length() == 0))
		{
			m_tApp.m_tDictMain.SetCurrentIndex(0);	// set index to the first row
		}
		else
		{
			m_tApp.m_tDictMain.DeleteEntry(sText);
			// update fields
			ClearEntryFields();
			CheckAutoSave();
		}

		UpdateInfo();
	}


	/**
	 * Previous and next rows come from the dictionary; first is 0 and last is the row count minus
	 * one. A row outside 0..rows-1, such as -1 on an empty dictionary, changes nothing and returns
	 * false. A successful move also ends search-result mode.
	 */
	private boolean NavigateEntry(ENTRY_NAVIGATION iNavigation)
	{
		int iRow = -1;

		switch (iNavigation)
		{
			case ENTRY_NAVIGATION_PREVIOUS:
				iRow = m_tApp.m_tDictMain.GetPreviousEntry();
				break;
			case ENTRY_NAVIGATION_NEXT:
				iRow = m_tApp.m_tDictMain.GetNextEntry();
				break;
			case ENTRY_NAVIGATION_CURRENT:
				iRow = m_tApp.m_tDictMain.GetCurrentIndex();
				break;
			case ENTRY_NAVIGATION_FIRST:
				iRow = 0;
				break;
			case ENTRY_NAVIGATION_LAST:
				iRow = m_tApp.m_tDictMain.GetRows() - 1;
				break;
		}

		if ((iRow >= 0) && (iRow < m_tApp.m_tDictMain.GetRows()))
		{
			UpdateEntryFields(iRow);
			UpdateInfo();
			m_tApp.m_bIsSearchResult = false;
			return(true);
		}
		else
		{
			return(false);
		}
	}


	/**
	 * The term takes priority over the category; with both empty the output is an empty string.
	 * Date and category are added to the output only when they are shown and the option to include
	 * them in search results is on. Both index flags come from the settings and are passed on to
	 * the dictionary's search.
	 */
	private void SearchEntry()
	{
		String sText;
		String sTerm = m_edtTerm.getText().toString();
		String sCategory = m_edtCategory.getText().toString();
		boolean bDate = false;
		boolean bCategory = false;

		if ((m_tApp.m_bShowDate) && (m_tApp.m_bShowDateCategoryInSearchResult))
		{
			bDate = true;	// information is added to the search result
		}
		if ((m_tApp.m_bShowCategory) && (m_tApp.m_bShowDateCategoryInSearchResult))
		{
			bCategory = true;	// information is added to the search result
		}

		// search by term
		if ((sTerm != null) && (sTerm.length() > 0))
		{
			sText = m_tApp.m_tDictMain.SearchEntry(sTerm, m_tApp.m_bUpdateIndexOnSearch, m_tApp.m_bUpdateIndexFirstRowFound, bDate, bCategory);
		}
		// search by category
		else if ((sCategory != null) && (sCategory.length() > 0))
		{
			sText = m_tApp.m_tDictMain.SearchEntryByCategory(sCategory, m_tApp.m_bUpdateIndexOnSearch, m_tApp.m_bUpdateIndexFirstRowFound, bDate, bCategory);
		}
		// search with empty expression?
		else
		{
			sText = "";
		}

		// update controls with display data and info line with no matches
		m_edtExplanation.setText(sText);
		m_edtCategory.setText("");
		m_lblDateValue.setText("");
		UpdateInfo();

		// Must come after the setText calls: the explanation watcher clears this flag on every
		// text change, including the one made just above.
		m_tApp.m_bIsSearchResult = true;
	}


	/**
	 * Also ends search-result mode, so Add and Set will not ask for confirmation.
	 */
	private void ClearEntryFields()
	{
		m_edtTerm.setText("");
		m_edtExplanation.setText("");
		m_edtCategory.setText("");
		m_lblDateValue.setText("");
		m_tApp.m_bIsSearchResult = false;
	}


	/**
	 * A row outside 0..rows-1 clears the fields instead, for example -1 on an empty dictionary.
	 */
	private void UpdateEntryFields(int iRow)
	{
		if ((iRow >= 0) && (iRow < m_tApp.m_tDictMain.GetRows()))
		{
			m_edtTerm.setText(m_tApp.m_tDictMain.GetTerm(iRow));
			m_edtExplanation.setText(m_tApp.m_tDictMain.GetExplanation(iRow));
			m_edtCategory.setText(m_tApp.m_tDictMain.GetCategory(iRow));
			m_lblDateValue.setText(m_tApp.m_tDictMain.GetDate(iRow));
		}
		else
		{
			ClearEntryFields();
		}
	}


	/**
	 * Format is name, row count and one-based current index; for example 12 rows with index 4
	 * shows "name - 12 [5]". An empty dictionary always shows "0 [0]", whatever the index.
	 */
	private void UpdateInfo()
	{
		String sName = m_tApp.m_sDictionaryName;

		if ((sName == null) || (sName.length() == 0))
		{
			sName = m_sMsgUnnamed;	// set name to "unnamed"
		}

		if (m_tApp.m_tDictMain.GetRows() == 0)
		{
			m_lblInformation.setText(sName + " - 0 [0]");
		}
		else
		{
			m_lblInformation.setText(sName + " - " + String.valueOf(m_tApp.m_tDictMain.GetRows()) + " [" + String.valueOf(m_tApp.m_tDictMain.GetCurrentIndex() + 1) + "]");
		}
	}


	/**
	 * Runs a dictionary load or save off the UI thread. SetParamActivity and SetParamOperation
	 * must be called before execute, because onPreExecute dereferences m_Activity. doInBackground
	 * reaches the dictionary through the enclosing activity's m_tApp field.
	 */
	public class AsyncFileOperation extends AsyncTask <String, Integer, String>
	{
		public MainActivity			m_Activity;
		public BaseApplication		m_App = null;
		public ASYNC_OPERATION		m_tOperation = ASYNC_OPERATION.ASYNC_OPERATION_LOAD;
		public String				m_sFileName;
		public boolean				m_bResult;


		/**
		 * Returns false when the given activity is not a MainActivity, because the failed cast is
		 * caught.
		 */
		public boolean SetParamActivity(AppCompatActivity Context)
		{
			try
			{
				m_App = (BaseApplication)Context.getApplication();
				m_Activity = (MainActivity)Context;
				return(true);
			}
			catch (Exception e)
			{
				return(false);
			}
		}


		public void SetParamOperation(ASYNC_OPERATION Operation, String sFileName)
		{
			m_tOperation = Operation;
			m_sFileName = sFileName;
		}


		/**
		 * Runs on the UI thread before the work starts and shows the progress bar.
		 */
		@Override
		protected void onPreExecute()
		{
			m_Activity.m_prgProgress.setVisibility(View.VISIBLE);
		}


		/**
		 * Runs on a worker thread. Any exception counts as failure, and the result travels in
		 * m_bResult rather than in the returned empty string. Save passes false for native format
		 * and true for CSV.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				if (m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_LOAD)
				{
					m_bResult = m_tApp.m_tDictMain.LoadDictionary(m_sFileName);
				}
				else if (m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_SAVE)
				{
					m_bResult = m_tApp.m_tDictMain.SaveDictionary(m_sFileName, false);
				}
				else if (m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_SAVE_CSV)
				{
					m_bResult = m_tApp.m_tDictMain.SaveDictionary(m_sFileName, true);
				}
			}
			catch (Exception e)
			{
				m_bResult = false;
			}
			return("");
		}


		/**
		 * Back on the UI thread: the progress bar is hidden, then a load or a save result is
		 * handed to the matching finish method.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			m_Activity.m_prgProgress.setVisibility(View.GONE);
			if (m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_LOAD)
			{
				m_Activity.LoadDictionaryFinished(m_sFileName, m_bResult);
			}
			else
			{
				m_Activity.SaveDictionaryFinished(m_sFileName, m_bResult);
			}
		}
	}


	/**
	 * The hide-warning choice is stored in the application object because LoadDictionaryFinished
	 * reads it later, after the async load completes; the call itself returns at once.
	 */
	private void LoadDictionary(String sDictionaryFileName, boolean bHideWarning)
	{
		AsyncFileOperation AsyncQuery = new AsyncFileOperation();
		m_tApp.m_bHideWarning = bHideWarning;
		AsyncQuery.SetParamActivity(this);
		AsyncQuery.SetParamOperation(ASYNC_OPERATION.ASYNC_OPERATION_LOAD, sDictionaryFileName);
		AsyncQuery.execute("");
	}


	/**
	 * On success the file's folder becomes the current folder in the settings, and the file
	 * becomes the named current dictionary with its modified flag cleared. On failure an error is
	 * shown unless hidden, and the dictionary is reset to an empty, unnamed one.
	 */
	private void LoadDictionaryFinished(String sDictionaryFileName, boolean bResult)
	{
		File FileObj = new File(sDictionaryFileName);

		if (bResult == true)		// dictionary loaded successfully
		{
			SetCurrentFolder(FileObj.getParent());	// save current folder
			m_tApp.m_sDictionaryName = FileObj.getName();
			m_tApp.m_sDictionaryFileName = sDictionaryFileName;
			ClearEntryFields();
			m_tApp.m_tDictMain.UnsetModified();
		}
		else						// could not load dictionary
		{
			if (m_tApp.m_bHideWarning == false)
			{
				AlertDialog.Builder NotifyDialog = new AlertDialog.Builder(this);
				NotifyDialog.setMessage(m_sMsgErrorLoad + sDictionaryFileName);
				NotifyDialog.setNeutralButton(m_sMsgBtnOK, null);
				NotifyDialog.show();
			}
			NewDictionary();
			m_tApp.m_sDictionaryName = "";
			m_tApp.m_sDictionaryFileName = "";
		}
		UpdateInfo();
	}


	/**
	 * A file name without the dictionary or CSV extension gets the dictionary extension appended.
	 * For example, "words.txt" becomes "words.txt" plus the dictionary extension and is saved in
	 * native format. Only a name ending in the CSV extension is exported as CSV.
	 */
	private void SaveDictionary(String sFileName)
	{
		String sTempFn = m_tApp.m_tClassFile.GetFileName(sFileName, true);	// only filename
		String sTempExt = m_tApp.m_tClassFile.GetFileExtension(sFileName);

		AsyncFileOperation AsyncQuery = new AsyncFileOperation();
		AsyncQuery.SetParamActivity(this);
		// filename given, but the extension is neither ".adc" nor ".csv": append ".adc"
		if ((sTempFn != null) && (sTempFn.length() > 0) && ((sTempExt == null) || (sTempExt.length() == 0) || ((sTempExt.equals(BaseApplication.m_csDictionaryExt) == false) && (sTempExt.equals(BaseApplication.m_csDictionaryCSVExt) == false))))
		{
			sFileName = sFileName + BaseApplication.m_csDictionaryExt;
			sTempExt = BaseApplication.m_csDictionaryExt;
		}
		if (sTempExt.equals(BaseApplication.m_csDictionaryCSVExt) == true)
		{
			AsyncQuery.SetParamOperation(ASYNC_OPERATION.ASYNC_OPERATION_SAVE_CSV, sFileName);
		}
		else
		{
			AsyncQuery.SetParamOperation(ASYNC_OPERATION.ASYNC_OPERATION_SAVE, sFileName);
		}
		AsyncQuery.execute("");
	}


	/**
	 * Only native-format saves make the file the current dictionary and clear the modified flag; a
	 * CSV export leaves name, file name and modified flag as they were. On failure both names are
	 * cleared, so the next Save goes through Save As.
	 */
	public void SaveDictionaryFinished(String sDictionaryFileName, boolean bResult)
	{
		File FileObj = new File(sDictionaryFileName);

		if (bResult == true)		// dictionary saved successfully
		{
			SetCurrentFolder(FileObj.getParent());	// save current folder
			if (getExtension(sDictionaryFileName).equals(BaseApplication.m_csDictionaryExt))
			{
				m_tApp.m_sDictionaryName = FileObj.getName();
				m_tApp.m_sDictionaryFileName = sDictionaryFileName;
				m_tApp.m_tDictMain.UnsetModified();
			}
		}
		else						// could not save dictionary
		{
			AlertDialog.Builder NotifyDialog = new AlertDialog.Builder(this);
			NotifyDialog.setMessage(m_sMsgErrorSave + sDictionaryFileName);
			NotifyDialog.setNeutralButton(m_sMsgBtnOK, null);
			NotifyDialog.show();
			m_tApp.m_sDictionaryName = "";
			m_tApp.m_sDictionaryFileName = "";
		}
		UpdateInfo();
	}


	/**
	 * Returns the text from the last dot to the end, dot included, in lower case with the US
	 * locale; for example "a/b.Csv" gives ".csv". A name without a dot gives "".
	 */
	public String getExtension(String uri)
	{
		String ext = "";

		try
		{
			if (uri.lastIndexOf(".") == -1)
			{
				return(ext);
			}
			else
			{
				ext = uri.substring(uri.lastIndexOf("."), uri.length());
			}
		}
		catch (Exception e)
		{ }
		return ext.toLowerCase(Locale.US);
	}


	/**
	 * Discards the dictionary without saving (callers ask first when it is modified) and clears
	 * the init flag, so the next onCreate starts fresh.
	 */
	private void ExitDictionary()
	{
		NewDictionary();								// clear dictionary and reset program state
		m_tApp.m_bMainInitiated = false;

		// finish program
		finish();										// return to activity, previous app, launcher etc.
	}


	/**
	 * Fills the shared chooser settings before launch; the chosen path comes back in m_sFileName,
	 * which is cleared here so an OK without a choice loads nothing.
	 */
	private void OpenFile()
	{
		Intent DialogIntent = new Intent(this, FileChooserActivity.class);

		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_OPENDIALOG;
		m_tApp.m_tFileChooserSettings.m_bIsOpenDialog = true;
		m_tApp.m_tFileChooserSettings.m_sFolder = m_tApp.m_sCurrentFolder;
		m_tApp.m_tFileChooserSettings.m_sExtension = BaseApplication.m_csDictionaryExt;
		m_tApp.m_tFileChooserSettings.m_sFileName = "";
		StartActivity.launch(DialogIntent);
	}


	/**
	 * Same as OpenFile but in save mode, with the current file name preset as the suggestion.
	 */
	private void SaveFile()
	{
		Intent DialogIntent = new Intent(this, FileChooserActivity.class);

		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_SAVEASDIALOG;
		m_tApp.m_tFileChooserSettings.m_bIsOpenDialog = false;
		m_tApp.m_tFileChooserSettings.m_sFolder = m_tApp.m_sCurrentFolder;
		m_tApp.m_tFileChooserSettings.m_sExtension = BaseApplication.m_csDictionaryExt;
		m_tApp.m_tFileChooserSettings.m_sFileName = m_tApp.m_sDictionaryFileName;
		StartActivity.launch(DialogIntent);
	}


	/**
	 * Rereads the settings file on every call, so values written by the options screen take
	 * effect, then applies language texts, field visibility and dictionary search options. The
	 * language defaults to "EN". It also sets the startup dictionary and current folder that other
	 * methods read.
	 */
	private void ChangeDisplay()
	{
		Context Context = getApplicationContext();
		m_tApp.m_tSettings.LoadFromFile2(Context.getFilesDir() + BaseApplication.m_csSettingsFile);
		// read language from settings file
		String Language = m_tApp.m_tSettings.GetParameter("Language", "EN");					// set default language to "en[glish]" if no language is given
		m_tApp.m_tLanguage.SetLanguageByAbbreviation(Language);

		m_lblTerm.setText(m_tApp.m_tLanguage.GetResourceString("lblTerm"));
		m_lblExplanation.setText(m_tApp.m_tLanguage.GetResourceString("lblExplanation"));
		m_lblCategory.setText(m_tApp.m_tLanguage.GetResourceString("lblCategory"));
		m_lblDate.setText(m_tApp.m_tLanguage.GetResourceString("lblDate"));
		m_btnSearch.setText(m_tApp.m_tLanguage.GetResourceString("btnSearch"));

		m_sMsgUnnamed = m_tApp.m_tLanguage.GetResourceString("msgUnnamed");
		m_sMsgErrorLoad = m_tApp.m_tLanguage.GetResourceString("msgErrorLoad");
		m_sMsgErrorSave = m_tApp.m_tLanguage.GetResourceString("msgErrorSave");
		m_sMsgModified = m_tApp.m_tLanguage.GetResourceString("msgModified");
		m_sMsgErrorEntries = m_tApp.m_tLanguage.GetResourceString("msgErrorEntries");
		m_sMsgStartupDictionaryChanged = m_tApp.m_tLanguage.GetResourceString("msgStartupDictionaryChanged");
		m_sMsgConfirmSearchResult = m_tApp.m_tLanguage.GetResourceString("msgConfirmSearchResult");
		m_sMsgBtnOK = m_tApp.m_tLanguage.GetResourceString("msgBtnOK");
		m_sMsgBtnCancel = m_tApp.m_tLanguage.GetResourceString("msgBtnCancel");

		if (m_menNew != null)
		{
			m_menNew.setTitle(m_tApp.m_tLanguage.GetResourceString("menNew"));
			m_menOpen.setTitle(m_tApp.m_tLanguage.GetResourceString("menOpen"));
			m_menSave.setTitle(m_tApp.m_tLanguage.GetResourceString("menSave"));
			m_menSaveAs.setTitle(m_tApp.m_tLanguage.GetResourceString("menSaveAs"));
			m_menOptions.setTitle(m_tApp.m_tLanguage.GetResourceString("menOptions"));
			m_menSort.setTitle(m_tApp.m_tLanguage.GetResourceString("menSort"));
			m_menTraining.setTitle(m_tApp.m_tLanguage.GetResourceString("menTraining"));
			m_menInfo.setTitle(m_tApp.m_tLanguage.GetResourceString("menInfo"));
			m_menExit.setTitle(m_tApp.m_tLanguage.GetResourceString("menExit"));
		}
		m_tApp.m_sStartupDictionary = m_tApp.m_tSettings.GetParameter("StartupDictionary", "");
		m_tApp.m_sCurrentFolder = m_tApp.m_tSettings.GetParameter("CurrentFolder", "");
		// A stored folder that no longer exists is replaced by "", so the chooser does not open in
		// a missing folder.
		File FileObj = new File(m_tApp.m_sCurrentFolder);
		if (FileObj.exists() == false)
		{
			m_tApp.m_sCurrentFolder = "";
		}
		m_tApp.m_tDictMain.SetNoSubStringSearch(m_tApp.m_tSettings.GetParameterAsBoolean("NoSubstringSearch", false));
		m_tApp.m_tDictMain.SetNoViceVersaSearch(m_tApp.m_tSettings.GetParameterAsBoolean("NoViceVersaSearch", false));
		m_tApp.m_bClearAfterAdding = m_tApp.m_tSettings.GetParameterAsBoolean("ClearAfterAdding", true);
		m_tApp.m_bAutoSave = m_tApp.m_tSettings.GetParameterAsBoolean("AutoSave", false);
		m_tApp.m_bShowCategory = m_tApp.m_tSettings.GetParameterAsBoolean("ShowCategory", false);
		if (m_tApp.m_bShowCategory == true)
		{
			m_lblCategory.setVisibility(View.VISIBLE);
			m_edtCategory.setVisibility(View.VISIBLE);
		}
		else
		{
			m_lblCategory.setVisibility(View.GONE);
			m_edtCategory.setVisibility(View.GONE);
		}
		m_tApp.m_bShowDate = m_tApp.m_tSettings.GetParameterAsBoolean("ShowDate", false);
		if (m_tApp.m_bShowDate == true)
		{
			m_lblDate.setVisibility(View.VISIBLE);
			m_lblDateValue.setVisibility(View.VISIBLE);
		}
		else
		{
			m_lblDate.setVisibility(View.GONE);
			m_lblDateValue.setVisibility(View.GONE);
		}
		m_tApp.m_bShowDateCategoryInSearchResult = m_tApp.m_tSettings.GetParameterAsBoolean("ShowDateCategoryInSearchResult", true);
		// With result limiting off the limit is set to 0; with it on, the stored count is used,
		// defaulting to the application's m_iMaxResults.
		if (m_tApp.m_tSettings.GetParameterAsBoolean("MaxResults", true) == true)
		{
			m_tApp.m_tDictMain.SetMaxResults(m_tApp.m_tSettings.GetParameterAsInteger("MaxResultsCount", m_tApp.m_iMaxResults));
		}
		else
		{
			m_tApp.m_tDictMain.SetMaxResults(0);
		}
		m_tApp.m_tDictMain.SetWildcard(m_tApp.m_tSettings.GetParameter("Wildcard", ClassDictionary.csWildcardDef));	// set default wildcard to "*"
		m_tApp.m_bUpdateIndexOnSearch = m_tApp.m_tSettings.GetParameterAsBoolean("UpdateIndexOnSearch", true);
		m_tApp.m_bUpdateIndexFirstRowFound = m_tApp.m_tSettings.GetParameterAsBoolean("UpdateIndexFirstRowFound", true);
		m_tApp.m_tDictMain.SetCharset(m_tApp.m_tSettings.GetParameter("Charset", BaseApplication.m_csDefaultCharset));	// set default code page to "UTF-8"
		// Swapping is a one-shot request: the flag is cleared and written back at once.
		// ChangeDisplay runs several times, and a flag left set would swap the columns again on
		// each call.
		if (m_tApp.m_tSettings.GetParameterAsBoolean("SwapColumns", false) == true)
		{
			m_tApp.m_tDictMain.SwapColumns();
			m_tApp.m_tSettings.SetParameter("SwapColumns", false);
			m_tApp.m_tSettings.SaveToFile2(Context.getFilesDir() + BaseApplication.m_csSettingsFile);
		}
	}


	/**
	 * A folder that does not exist is stored as "". The settings file is written immediately, and
	 * the method returns whether that write succeeded.
	 */
	private boolean SetCurrentFolder(String sFolder)
	{
		Context Context = getApplicationContext();

		File FileObj = new File(sFolder);
		if (FileObj.exists() == false)
		{
			sFolder = "";
		}
		m_tApp.m_sCurrentFolder = sFolder;
		m_tApp.m_tSettings.SetParameter("CurrentFolder", sFolder);
		return(m_tApp.m_tSettings.SaveToFile2(Context.getFilesDir() + BaseApplication.m_csSettingsFile));
	}
}
