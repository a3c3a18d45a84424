/*
 * Shows and edits the program's stored settings. onCreate binds the views and fills the language
 * and charset pickers, then ChangeDisplay writes localized captions and calls GetSettings to load
 * values from the settings object held by the application. OK copies every field back into that
 * object in StoreSettings and writes it to a file in the app's files directory before closing,
 * while Cancel closes without writing. The startup dictionary path is picked in
 * FileChooserActivity, with request and answer passed through the application's file-chooser
 * settings rather than through intent extras.
 */
package com.talnero.dictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class OptionsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
  //Variablen, die das App-Objekt, welches im Besitz des Hauptfensters ist, ansprechen
  private BaseApplication m_tApp;

  //Variablen, die zum DesignerFenster gehören
  private TextView m_lblLanguage;
  private Spinner m_spinLanguage;
  private TextView m_lblStartupDictionary;
  private EditText m_edtStartupDictionary;
  private Button m_btnSelectDictionary;
  private CheckBox m_chkNoSubStringSearch;
  private CheckBox m_chkNoViceVersaSearch;
  private CheckBox m_chkClearAfterAdding;
  private CheckBox m_chkAutoSave;
  private CheckBox m_chkShowCategory;
  private CheckBox m_chkShowDate;
  private CheckBox m_chkShowDateCategoryInSearchResult;
  private CheckBox m_chkMaxResults;
  private EditText m_edtMaxResults;
  private TextView m_lblWildcard;
  private EditText m_edtWildcard;
  private CheckBox m_chkUpdateIndexOnSearch;
  private CheckBox m_chkUpdateIndexFirstRowFound;
  private TextView m_lblAutoPlayInterval;
  private EditText m_edtAutoPlayInterval;
  private TextView m_lblTrainingCheckboxCount;
  private EditText m_edtTrainingCheckboxCount;
  private TextView m_lblCharset;
  private AutoCompleteTextView m_edtCharset;
  private Button m_btnOK;
  private Button m_btnCancel;

  //Variablen, die Zeichenketten speichern
  private String m_sLanguageTrail;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_options);

    //Bezug der Objekte zum Layout herstellen
    m_lblLanguage = findViewById(R.id.opt_lblLanguage);
    m_spinLanguage = findViewById(R.id.opt_spinLanguage);
    m_lblStartupDictionary = findViewById(R.id.opt_lblStartupDictionary);
    m_edtStartupDictionary = findViewById(R.id.opt_edtStartupDictionary);
    // The path field cannot be typed into. It is filled by GetSettings, by a successful file pick,
    // or blanked by a cancelled pick, so StoreSettings only sees one of those values.
    m_edtStartupDictionary.setEnabled(false);
    m_btnSelectDictionary = findViewById(R.id.opt_btnSelectDictionary);
    m_chkNoSubStringSearch = findViewById(R.id.opt_chkNoSubstringSearch);
    m_chkNoViceVersaSearch = findViewById(R.id.opt_chkNoViceVersaSearch);
    m_chkClearAfterAdding = findViewById(R.id.opt_chkClearAfterAdding);
    m_chkAutoSave = findViewById(R.id.opt_chkAutoSave);
    m_chkShowCategory = findViewById(R.id.opt_chkShowCategory);
    m_chkShowDate = findViewById(R.id.opt_chkShowDate);
    m_chkShowDateCategoryInSearchResult = findViewById(R.id.opt_chkShowDateCategoryInSearchResult);
    m_chkMaxResults = findViewById(R.id.opt_chkMaxResults);
    m_edtMaxResults = findViewById(R.id.opt_edtMaxResults);
    m_lblWildcard = findViewById(R.id.opt_lblWildcard);
    m_edtWildcard = findViewById(R.id.opt_edtWildcard);
    m_chkUpdateIndexOnSearch = findViewById(R.id.opt_chkUpdateIndexOnSearch);
    m_chkUpdateIndexFirstRowFound = findViewById(R.id.opt_chkUpdateIndexFirstRowFound);
    m_lblAutoPlayInterval = findViewById(R.id.opt_lblAutoPlayInterval);
    m_edtAutoPlayInterval = findViewById(R.id.opt_edtAutoPlayInterval);
    m_lblTrainingCheckboxCount = findViewById(R.id.opt_lblTrainingCheckboxCount);
    m_edtTrainingCheckboxCount = findViewById(R.id.opt_edtTrainingCheckboxCount);
    m_lblCharset = findViewById(R.id.opt_lblCharset);
    m_edtCharset = findViewById(R.id.opt_edtCharset);
    m_btnOK  = findViewById(R.id.opt_btnOK);
    m_btnCancel  = findViewById(R.id.opt_btnCancel);

    //Klicken der Buttons verfolgen
    m_btnOK.setOnClickListener(this);
    m_btnCancel.setOnClickListener(this);
    m_btnSelectDictionary.setOnClickListener(this);
    // The max-results checkbox also goes through onClick, so toggling it enables or disables the
    // count field at once.
    m_chkMaxResults.setOnClickListener(this);

    //Kombinationsfeld Language initialisieren
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.opt_Languages, android.R.layout.simple_spinner_item);
    m_spinLanguage.setOnItemSelectedListener(this);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    m_spinLanguage.setAdapter(adapter);

    //Kombinationsfeld Charset initialisieren
    String[] sCharsets = getResources().getStringArray(R.array.opt_edtCharset);
    // The charset field offers these names as suggestions but still accepts any typed text;
    // StoreSettings checks it before storing.
    ArrayAdapter<String> charsetAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sCharsets);
    m_edtCharset.setAdapter(charsetAdapter);

    //App-Objekt des Hauptfensters ist Besitzer der globalen Daten
    m_tApp = (BaseApplication)getApplication();

    //DialogBox mit der richtigen Sprache zeichnen
    ChangeDisplay();

    //richtige Sprache im Spinner auswählen
    int iCurrentLanguageIndex = m_tApp.m_tLanguage.GetCurrentIndex();
    // The spinner is positioned after the screen is filled, using the index the language object
    // reports as current; m_tApp must already be set here, as ChangeDisplay above also requires.
    m_spinLanguage.setSelection(iCurrentLanguageIndex);
  }
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (parent==m_spinLanguage)
    //Hier wird eine andere Sprache ausgewählt oder die aktuelle Sprache wird neu eingelesen
    {
    
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {

  }

  @Override
  public void onClick(View view)
  //Klicken der Buttons verfolgen
  {
    if (view==m_btnOK)
      {
        setResult(RESULT_OK);
        // StoreSettings updates the in-memory settings and writes the settings file before finish
        // closes the screen.
        StoreSettings();
        finish();
      }
    else
    {
      if (view==m_btnCancel)
      {
        // Nothing is copied into the settings object, so it keeps the values GetSettings showed
        // when the screen opened.
        setResult(RESULT_CANCELED);
        finish();
      }
      else
      {
        if (view==m_btnSelectDictionary)
        //Das Button "Select Startup Dictionary" wurde gedrückt.
        {
          OpenFile();
        }
        else
        {
          if (view==m_chkMaxResults)
          //das Auswählen/Abwählen des Checkboxes führt auch dazu, dass das Edit-Field die Enabled-Einstellung bekommt
          {
            // Keeps the count field's enabled state in step with the checkbox; GetSettings sets
            // the matching state when the screen opens.
            m_edtMaxResults.setEnabled(m_chkMaxResults.isChecked());
          }

        }
      }
    }
  }
  /**
   * Copies each field into the shared settings object under its key, adjusting three values on the
   * way. The startup path is kept only if it exists on disk, the max-results count becomes "0"
   * when the checkbox is off, and the charset falls back to ClassTable.TAB_ENCODINGCHARSET when it
   * is blank or unknown. It returns what SaveToFile2 reports for writing the file.
   */
  private boolean StoreSettings()
  //sämtliche modifizierten Daten werden gespeichert
  {
    Context c = getApplicationContext();

    //Sprache einlesen
    String sLanguageLong = m_spinLanguage.getItemAtPosition(m_spinLanguage.getSelectedItemPosition()).toString();
    String sLanguageShort = m_tApp.m_tLanguage.GetAbbreviationByName(sLanguageLong);
    m_tApp.m_tSettings.SetParameter("Language", sLanguageShort);

    //Dateiname prüfen+einlesen
    String sFileName = m_edtStartupDictionary.getText().toString();
    File fTempFile = new File(sFileName);
    // A path that names no existing file or folder on disk is stored as an empty string instead of
    // the text shown.
    if (fTempFile.exists())
    {
      m_tApp.m_tSettings.SetParameter("StartupDictionary", sFileName);
    }
    else
    {
      m_tApp.m_tSettings.SetParameter("StartupDictionary", "");
    }

    //alle anderen Felder einlesen
    m_tApp.m_tSettings.SetParameter("NoSubstringSearch", m_chkNoSubStringSearch.isChecked());
    m_tApp.m_tSettings.SetParameter("NoViceVersaSearch", m_chkNoViceVersaSearch.isChecked());
    m_tApp.m_tSettings.SetParameter("ClearAfterAdding", m_chkClearAfterAdding.isChecked());
    m_tApp.m_tSettings.SetParameter("AutoSave", m_chkAutoSave.isChecked());
    m_tApp.m_tSettings.SetParameter("ShowCategory", m_chkShowCategory.isChecked());
    m_tApp.m_tSettings.SetParameter("ShowDate", m_chkShowDate.isChecked());
    m_tApp.m_tSettings.SetParameter("ShowDateCategoryInSearchResult", m_chkShowDateCategoryInSearchResult.isChecked());
    m_tApp.m_tSettings.SetParameter("MaxResults", m_chkMaxResults.isChecked());
    // Example: with the checkbox on and "25" typed, "25" is stored; with it off, "0" is stored
    // whatever the field shows, while the MaxResults flag above records the checkbox itself.
    if (m_chkMaxResults.isChecked()==true)
    {
      m_tApp.m_tSettings.SetParameter("MaxResultsCount", m_edtMaxResults.getText().toString());
    }
    else
    {
      m_tApp.m_tSettings.SetParameter("MaxResultsCount", "0");
    }
    m_tApp.m_tSettings.SetParameter("Wildcard", m_edtWildcard.getText().toString());
    m_tApp.m_tSettings.SetParameter("UpdateIndexOnSearch", m_chkUpdateIndexOnSearch.isChecked());
    m_tApp.m_tSettings.SetParameter("UpdateIndexFirstRowFound", m_chkUpdateIndexFirstRowFound.isChecked());
    // The interval and checkbox count are stored as typed text with no numeric check here;
    // GetSettings reads the count back through GetParameterAsInteger.
    m_tApp.m_tSettings.SetParameter("AutoPlayInterval",m_edtAutoPlayInterval.getText().toString());
    m_tApp.m_tSettings.SetParameter("TrainingCheckboxCount",m_edtTrainingCheckboxCount.getText().toString());
    // The folder comes from the application, not from a field on this screen, so it is saved as it
    // currently stands.
    m_tApp.m_tSettings.SetParameter("CurrentFolder", m_tApp.m_sCurrentFolder);

    //selektiertes encoding, default=ClassTable.TAB_ENCODINGCHARSET
    String encoding=m_edtCharset.getText().toString();
    if ((encoding==null) || (encoding.length()==0))
    {
      encoding=ClassTable.TAB_ENCODINGCHARSET;
    }

    //Testen ob hier sinnvolle Daten gelandet sind
    try
    {
      // Charset.forName throws for an illegal or unsupported name, which sends control to the
      // catch branch and back to the default; for example a typo such as "UTF-88" is replaced by
      // ClassTable.TAB_ENCODINGCHARSET. The decoder built here serves only this check.
      Charset.forName(encoding).newDecoder().onMalformedInput(CodingErrorAction.REPORT);
    }
    catch (Exception e)
    {
      encoding=ClassTable.TAB_ENCODINGCHARSET;
    }

    m_tApp.m_tSettings.SetParameter("Charset",encoding);

    // The files directory and m_csSettingsFile are joined by plain string concatenation, so any
    // path separator has to come from the constant.
    return (m_tApp.m_tSettings.SaveToFile2(c.getFilesDir() + BaseApplication.m_csSettingsFile));
  }
  /**
   * Each control gets its stored value, or the default given here when none is stored; for example
   * ClearAfterAdding and both index options then start checked. The language spinner is not set
   * here, because onCreate selects it separately.
   */
  private void GetSettings(ClassSettings tSettings)
  //gespeicherte Einstellungen werden ins Panel eingetragen
  {
    m_edtStartupDictionary.setText(tSettings.GetParameter("StartupDictionary", ""));
    m_chkNoSubStringSearch.setChecked(tSettings.GetParameterAsBoolean("NoSubstringSearch", false));
    m_chkNoViceVersaSearch.setChecked(tSettings.GetParameterAsBoolean("NoViceVersaSearch", false));
    m_chkClearAfterAdding.setChecked(tSettings.GetParameterAsBoolean("ClearAfterAdding", true));
    m_chkAutoSave.setChecked(tSettings.GetParameterAsBoolean("AutoSave", false));
    m_chkShowCategory.setChecked(tSettings.GetParameterAsBoolean("ShowCategory",false));
    m_chkShowDate.setChecked(tSettings.GetParameterAsBoolean("ShowDate",false));
    m_chkShowDateCategoryInSearchResult.setChecked(tSettings.GetParameterAsBoolean("ShowDateCategoryInSearchResult",true));
    m_chkMaxResults.setChecked(tSettings.GetParameterAsBoolean("MaxResults",false));
    // Only the unchecked case is handled: the field is disabled, but its stored count is still
    // filled in below and shows greyed out.
    if (m_chkMaxResults.isChecked()==false)
    {
      m_edtMaxResults.setEnabled(false);
    }
    m_edtMaxResults.setText(tSettings.GetParameter("MaxResultsCount", ""));
    m_edtWildcard.setText(tSettings.GetParameter("Wildcard",ClassDictionary.csWildcardDef));
    m_chkUpdateIndexOnSearch.setChecked(tSettings.GetParameterAsBoolean("UpdateIndexOnSearch",true));
    m_chkUpdateIndexFirstRowFound.setChecked(tSettings.GetParameterAsBoolean("UpdateIndexFirstRowFound",true));
    m_edtAutoPlayInterval.setText(tSettings.GetParameter("AutoPlayInterval",BaseApplication.m_csDefaultInterval));
    // The count goes through GetParameterAsInteger and back to text, so the field shows a whole
    // number, m_ciTrainingDefaultCheckboxCount when none is stored.
    m_edtTrainingCheckboxCount.setText(String.valueOf(tSettings.GetParameterAsInteger("TrainingCheckboxCount",BaseApplication.m_ciTrainingDefaultCheckboxCount)));
    // The fallback here is BaseApplication.m_csDefaultCharset, while StoreSettings falls back to
    // ClassTable.TAB_ENCODINGCHARSET.
    m_edtCharset.setText(tSettings.GetParameter("Charset",BaseApplication.m_csDefaultCharset));
  }
  /**
   * Sets up the shared file-chooser settings for an open dialog limited to the dictionary
   * extension and starting in the current folder, then launches the chooser, whose answer arrives
   * through StartActivity. m_sFileName is cleared first so StartActivityResultOK can tell whether
   * a file was picked.
   */
  private void OpenFile()
  //es wird ein File-Dialog aufgerufen
  {
    Intent i = new Intent(OptionsActivity.this, FileChooserActivity.class);

    //Einstellungen für den File-Dialog im App-Objekt setzen
    m_tApp.m_tFileChooserSettings.m_bIsOpenDialog=true;
    m_tApp.m_tFileChooserSettings.m_sFolder=m_tApp.m_sCurrentFolder;
    m_tApp.m_tFileChooserSettings.m_sExtension=BaseApplication.m_csDictionaryExt;
    m_tApp.m_tFileChooserSettings.m_sFileName="";
    StartActivity.launch(i);
  }

  //!!!!!!!!!!!!!! Hier erfolgt die Übergabe der abgespeicherten Daten !!!!!!!!!!!!!!!!
  protected ActivityResultLauncher<Intent> StartActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
  {
    // The launcher is created in a field initializer, so it is registered while the activity is
    // built and before it starts, as the Activity Result API requires. Result codes other than OK
    // and CANCELED are ignored.
    @Override
    public void onActivityResult(ActivityResult result)
    {
      if (result.getResultCode() == RESULT_OK)
      {
        StartActivityResultOK();
      }
      else
      {
        if (result.getResultCode() == RESULT_CANCELED)
        {
          StartActivityResultCancel();
        }
      }
    }
  });

  protected void StartActivityResultOK()
  //Speichern der modifizierten Werte
  {
    // Only a non-empty name from the chooser replaces the field; an OK without a name leaves the
    // previous path in place.
    if (m_tApp.m_tFileChooserSettings.m_sFileName != null && m_tApp.m_tFileChooserSettings.m_sFileName.length() > 0)
    {
      m_edtStartupDictionary.setText(m_tApp.m_tFileChooserSettings.m_sFileName);
    }
  }
  protected void StartActivityResultCancel()
  //keine Übernahme der modifizierten Werte
  {
    // A cancelled pick blanks the field instead of keeping the earlier path, and that blank is
    // what StoreSettings later checks.
    m_edtStartupDictionary.setText("");
  }
  /**
   * Captions come from the language object by key, such as "opt_title" for the window title; the
   * entries of the language spinner are not replaced. It ends by loading the stored values, which
   * is why onCreate makes no separate GetSettings call.
   */
  private void ChangeDisplay()
  {
    //Ausgabetexte in neuer Sprache anzeigen
    setTitle(m_tApp.m_tLanguage.GetResourceString("opt_title"));
    m_lblLanguage.setText(m_tApp.m_tLanguage.GetResourceString("opt_lblLanguage"));
    //Sprache ausgewählt
    m_lblStartupDictionary.setText(m_tApp.m_tLanguage.GetResourceString("opt_lblStartupDictionary"));
    //StartupDictionary
    m_chkNoSubStringSearch.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkNoSubStringSearch"));
    //NoSubstringsearch
    m_chkNoViceVersaSearch.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkNoViceVersaSearch"));
    //NoViceVersaSearch
    m_chkClearAfterAdding.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkClearAfterAdding"));
    //ClearAfterAdding
    m_chkAutoSave.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkAutoSave"));
    //Autosave
    m_chkShowCategory.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkShowCategory"));
    //ShowCategory
    m_chkShowDate.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkShowDate"));
    //Show Date
    m_chkShowDateCategoryInSearchResult.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkShowDateCategoryInSearchResult"));
    //Show Date & Category in Search Result
    m_chkMaxResults.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkMaxResults"));
    //Max Results
    m_lblWildcard.setText(m_tApp.m_tLanguage.GetResourceString("opt_lblWildcard"));
    //Wildcard
    m_chkUpdateIndexOnSearch.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkUpdateIndexOnSearch"));
    //Update Index On Search
    m_chkUpdateIndexFirstRowFound.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkUpdateIndexFirstRowFound"));
    //Update Index With First Row Found
    m_lblAutoPlayInterval.setText(m_tApp.m_tLanguage.GetResourceString("opt_lblAutoPlayInterval"));
    //Autoplay Interval
    m_lblTrainingCheckboxCount.setText(m_tApp.m_tLanguage.GetResourceString("opt_lblTrainingCheckboxCount"));
    //Anzahl der Checkboxes im Training
    m_lblCharset.setText(m_tApp.m_tLanguage.GetResourceString("opt_lblCharset"));
    //Encoding Charset
    m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("opt_btnOK"));
    //OK
    m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("opt_btnCancel"));
    //Cancel

    //Daten aus der ClassSetting ins Panel eintragen
    GetSettings(m_tApp.m_tSettings);
  }
}
