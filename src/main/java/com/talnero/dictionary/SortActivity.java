/*
 * Applies one-shot edits to the main dictionary held by the application: swapping columns, sorting
 * by a chosen column, and clearing or resetting dates and categories. onCreate binds the views,
 * and UpdateDisplay sets localized captions and a localized sort list. OK runs DoActions directly
 * on m_tApp.m_tDictMain before closing, so no data travels back in the result; Cancel closes with
 * no change.
 */
package com.talnero.dictionary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class SortActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
  //Variablen, die das App-Objekt, welches im Besitz des Hauptfensters ist, ansprechen
  private BaseApplication m_tApp;

  //Variablen, die zum DesignerFenster gehören
  private CheckBox m_chkSort;
  private Spinner m_spinSort;
  private CheckBox m_chkSwap;
  private CheckBox m_chkRemoveDate;
  private CheckBox m_chkSetDateNow;
  private CheckBox m_chkRemoveCategory;
  private Button m_btnOK;
  private Button m_btnCancel;

  //zusätzliche Variablen
  int m_iSortMode;//SortierModus

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sort);

    //Bezug der Objekte zum Layout herstellen
    m_chkSort = findViewById(R.id.srt_chkSort);
    m_spinSort = findViewById(R.id.srt_spinSort);
    m_chkSwap  = findViewById(R.id.srt_chkSwap);
    m_chkRemoveDate  = findViewById(R.id.srt_chkRemoveDate);
    m_chkSetDateNow  = findViewById(R.id.srt_chkSetDateNow);
    m_chkRemoveCategory  = findViewById(R.id.srt_chkRemoveCategory);
    m_btnOK  = findViewById(R.id.srt_btnOK);
    m_btnCancel  = findViewById(R.id.srt_btnCancel);

    //Klicken der Buttons verfolgen
    m_btnOK.setOnClickListener(this);
    m_btnCancel.setOnClickListener(this);

    //Kombinationsfeld Sort initialisieren
    m_spinSort.setOnItemSelectedListener(this);
    // UpdateDisplay later replaces this adapter with one whose array is chosen through the
    // language object.
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.srt_Sort, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    m_spinSort.setAdapter(adapter);

    //Sorting auf Default setzen
    m_iSortMode=0;

    //App-Objekt des Hauptfensters ist Besitzer der globalen Daten
    m_tApp = (BaseApplication)getApplication();

    //Oberfläche initialisieren
    UpdateDisplay();
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (parent==m_spinSort)
    //Sortiermodus setzen (dh. Welches Feld wird bei der Sortierung verwendet)
    {
      // Stores the position shifted up by one, so the first entry gives 1.
      m_iSortMode=position+1;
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
      // The dictionary is changed in place before finish, and the result code only tells the
      // caller whether that happened.
      setResult(RESULT_OK);
      DoActions();
      finish();
    }
    if (view==m_btnCancel)
    {
      setResult(RESULT_CANCELED);
      finish();
    }
  }
  private void DoActions()
  //Modify ausführen
  {
    // The zero-based spinner position picks the sort below.
    int iSortMode=m_spinSort.getSelectedItemPosition();

    // Swapping runs first, so a sort chosen in the same pass works on the columns as they are
    // after the swap.
    if(m_chkSwap.isChecked()==true)
    {
      m_tApp.m_tDictMain.SwapColumns();
    }

    if (m_chkSort.isChecked()==true)
    {
      //Spinner-Position auf Sortierfeld und Sortierflag abbilden
      switch (iSortMode)
      {
        case 1:
          m_tApp.m_tDictMain.SortDictionary(ClassDictionary.ciColumnTerm, false);
          break;
        case 2:
          m_tApp.m_tDictMain.SortDictionary(ClassDictionary.ciColumnExplanation, true);
          break;
        case 3:
          m_tApp.m_tDictMain.SortDictionary(ClassDictionary.ciColumnExplanation, false);
          break;
        case 4:
          m_tApp.m_tDictMain.SortDictionary(ClassDictionary.ciColumnDate, true);
          break;
        case 5:
          m_tApp.m_tDictMain.SortDictionary(ClassDictionary.ciColumnDate, false);
          break;
        case 6:
          m_tApp.m_tDictMain.SortDictionary(ClassDictionary.ciColumnCategory, true);
          break;
        case 7:
          m_tApp.m_tDictMain.SortDictionary(ClassDictionary.ciColumnCategory, false);
          break;
        default:
          m_tApp.m_tDictMain.SortDictionary(ClassDictionary.ciColumnTerm, true);
          break;
      }
    }
    if (m_chkRemoveDate.isChecked()==true)
    {
      m_tApp.m_tDictMain.RemoveDates();
    }
    // Runs after RemoveDates, so with both boxes checked SetDatesNow acts on the dictionary after
    // its dates were removed.
    if (m_chkSetDateNow.isChecked()==true)
    {
      m_tApp.m_tDictMain.SetDatesNow();
    }
    if (m_chkRemoveCategory.isChecked()==true)
    {
      m_tApp.m_tDictMain.RemoveCategories();
    }
  }
  /**
   * Redraws the captions in the current language and rebuilds the sort spinner from the array
   * resource id that GetResourceValue returns for "srt_Sort"; setting a new adapter moves the
   * selection back to the first entry.
   */
  private void UpdateDisplay()
  //wird verwendet, um MultilanguageDisplay sowie Redraw
  {
    //Ausgabetexte in neuer Sprache anzeigen
    setTitle(m_tApp.m_tLanguage.GetResourceString("srt_title"));
    m_chkSort.setText(m_tApp.m_tLanguage.GetResourceString("srt_chkSort"));
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,m_tApp.m_tLanguage.GetResourceValue("srt_Sort","array"), android.R.layout.simple_spinner_item);
    m_spinSort.setOnItemSelectedListener(this);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    m_spinSort.setAdapter(adapter);
    m_chkSwap.setText(m_tApp.m_tLanguage.GetResourceString("srt_chkSwap"));
    m_chkRemoveDate.setText(m_tApp.m_tLanguage.GetResourceString("srt_chkRemoveDate"));
    m_chkSetDateNow.setText(m_tApp.m_tLanguage.GetResourceString("srt_chkSetDateNow"));
    m_chkRemoveCategory.setText(m_tApp.m_tLanguage.GetResourceString("srt_chkRemoveCategory"));
    m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("srt_btnOK"));
    m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("srt_btnCancel"));
  }
}
