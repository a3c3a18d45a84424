/*
 * Android screen that gathers training options: swapped columns, both directions, random order,
 * and a filter kind with its text. It turns them into a training list held on the shared
 * application object. Start or AutoPlay rebuilds that list from the main dictionary through
 * FillVocabulary. If the list has more than one row, the button resets the shared training
 * progress and opens the drill or autoplay screen; otherwise it shows an error dialog.
 * ChangeDisplay sets all texts from the application's language object and must run after onCreate
 * has found the views and set m_tApp.
 */
package com.talnero.dictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own listener for the three buttons and the filter spinner, so each handler
 * tells the sources apart by comparing view references.
 */
public class TrainingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private BaseApplication m_tApp;
	
	private CheckBox m_chkSwapColumns;
	private CheckBox m_chkBothDirections;
	private CheckBox m_chkRandomOrder;
	private Spinner m_spinFilter;
	private EditText m_edtFilter;
	
	private Button m_btnStart;
	private Button m_btnAutoPlay;
	private Button m_btnCancel;
	
	/**
	 * Language-specific texts for the too-few-entries dialog; they stay null until ChangeDisplay
	 * has run.
	 */
	private String m_msgErrorEntries;
	private String m_msgBtnOK;
	
	//==================================================================================================================
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        
        m_chkSwapColumns = findViewById(R.id.trn_chkSwapColumns);
        m_chkBothDirections = findViewById(R.id.trn_chkBothDirections);
        m_chkRandomOrder = findViewById(R.id.trn_chkRandomOrder);
        m_spinFilter = findViewById(R.id.trn_spinFilter);
        m_edtFilter = findViewById(R.id.trn_edtFilter);
        // The field starts disabled and onItemSelected enables it once a filter other than none is
        // chosen.
        m_edtFilter.setEnabled(false);

        m_btnStart = findViewById(R.id.trn_btnStart);
        m_btnAutoPlay = findViewById(R.id.trn_btnAutoPlay);
        m_btnCancel = findViewById(R.id.trn_btnCancelTrain);
        m_btnStart.setOnClickListener(this);
        m_btnAutoPlay.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        // This adapter is replaced at the end of onCreate, when ChangeDisplay installs one taken
        // from the language object.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.trn_Filter,
                android.R.layout.simple_spinner_item);
        m_spinFilter.setOnItemSelectedListener(this);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinFilter.setAdapter(adapter);
        
	    m_tApp = (BaseApplication)this.getApplication();

        // This runs last because it needs m_tApp and every view found above.
        ChangeDisplay();
    }
    
	//==================================================================================================================
	// Handler for OnClick of several buttons: Cancel, Start, or AutoPlay

    @Override
	public void onClick(View v)
	{
		if(v == m_btnCancel)
		{
			finish();
		}
		else if (v == m_btnStart || v == m_btnAutoPlay)
		{
		    FillVocabulary();
		    
		    // Make sure we have at least two entries
		    if(m_tApp.m_tTrainMain.GetRows() > 1)
		    {
	            // Stores on the shared training object whether this run is autoplay, based on
	            // which button was pressed.
	            m_tApp.m_tTrainMain.SetAutoPlay(v == m_btnAutoPlay);
            	Intent intent;
            	if(v == m_btnAutoPlay)
            		intent = new Intent(this, DoAutoPlayActivity.class);
            	else
            		intent = new Intent(this, DoTrainingActivity.class);

            	// Resets the progress fields shared through the application object before each
            	// start, so the new screen does not continue a previous run.
            	m_tApp.m_iTrainingCurrentTerm = -1;
            	m_tApp.m_bTrainingInitiated = false;
            	m_tApp.m_sTrainingLastTerm = "<N/A>";
            	startActivityForResult(intent, 0);
		    }
		    else
		    {
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	builder.setMessage(m_msgErrorEntries);
            	builder.setNeutralButton(m_msgBtnOK, null);
            	builder.show();
		    }
		}
	}

	//==================================================================================================================
	// Handler for OnItemSelected of spinner, enabling or disabling the filter text edit

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int iPos, long id)
    {
		if(parent == m_spinFilter)
		{
			String sFilter;
			
			// The spinner position is compared directly with ClassTraining's filter constants, so
			// the order of the filter array must match those values.
			int iLevel = m_spinFilter.getSelectedItemPosition();
			if(iLevel == ClassTraining.m_ciTrainingFilter_None)
			{
				m_edtFilter.setEnabled(false);
			}
			else
			{
				m_edtFilter.setEnabled(true);

				sFilter = m_edtFilter.getText().toString();
				// Only an empty field gets a default, so text the user typed is kept when they
				// switch between filter kinds. For example, choosing a date filter with an empty
				// field fills in the current time in ClassDictionary's date pattern with the US
				// locale.
				if(sFilter == null || sFilter.length() == 0)
				{
					if(iLevel == ClassTraining.m_ciTrainingFilter_DateGreaterThan || iLevel == ClassTraining.m_ciTrainingFilter_DateLessThan) // Date-based filters default to the current time
			    	{
			            SimpleDateFormat format = new SimpleDateFormat(ClassDictionary.csDateFormatDef, Locale.US);
			            sFilter = format.format(new Date());
			    	}
					else
					{
						sFilter = "A"; // Avoid the empty string
					}
				    
					m_edtFilter.setText(sFilter);
				}
			}
		}
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

	//==================================================================================================================
	// Fill vocabulary according to current dictionary content and dialog settings
	
    void FillVocabulary()
    {
        // Clears the previous list first, so pressing Start again does not add the dictionary
        // entries a second time.
        m_tApp.m_tTrainMain.DeleteAllEntries();

        int iLevel = m_spinFilter.getSelectedItemPosition();
        // The text is read even when the field is disabled and the filter is none; the level is
        // passed alongside it.
        String sFilter = m_edtFilter.getText().toString();
    	m_tApp.m_tTrainMain.AddAllEntriesFromDictionaryEx(m_tApp.m_tDictMain,
    			m_chkBothDirections.isChecked(), m_chkSwapColumns.isChecked(), iLevel, sFilter);
    	
    	// Random order is applied after the list is filled, from the checkbox state at the moment
    	// of the press.
    	m_tApp.m_tTrainMain.SetRandomOrder(m_chkRandomOrder.isChecked());
    }

    //==================================================================================================================
	// Change language

    private void ChangeDisplay()
    {
        setTitle(m_tApp.m_tLanguage.GetResourceString("trn_title")); 
        m_chkSwapColumns.setText(m_tApp.m_tLanguage.GetResourceString("trn_chkSwapColumns")); 
        m_chkBothDirections.setText(m_tApp.m_tLanguage.GetResourceString("trn_chkBothDirections")); 
        m_chkRandomOrder.setText(m_tApp.m_tLanguage.GetResourceString("trn_chkRandomOrder")); 
        {
	        // The array is looked up by name through the language object, so the filter choices
	        // follow the chosen language rather than the default resource.
	        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
	        		m_tApp.m_tLanguage.GetResourceValue("trn_Filter", "array"), android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        m_spinFilter.setAdapter(adapter);
        }
        m_btnStart.setText(m_tApp.m_tLanguage.GetResourceString("trn_btnStart"));
        m_btnAutoPlay.setText(m_tApp.m_tLanguage.GetResourceString("trn_btnAutoPlay"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("trn_btnCancel"));
        m_msgErrorEntries = m_tApp.m_tLanguage.GetResourceString("msgErrorEntries"); 
        m_msgBtnOK = m_tApp.m_tLanguage.GetResourceString("trn_btnOK"); 
    }
	
}
