/*
 * Browses folders and picks a file name or takes a typed one, using the shared settings on
 * BaseApplication as both input and output. onCreate reads the start folder, the name and the
 * dialog kind, and FillList then rebuilds m_tlEntries and a fresh list adapter from m_tFolder.
 * onItemClick either moves m_tFolder and refills the list or copies a file name into the edit
 * field. OK joins that field to m_tFolder, stores the path and finishes; Cancel finishes without
 * touching the settings.
 */
package com.talnero.dictionary;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Open and save dialog. It is set up and answered through m_tApp.m_tFileChooserSettings: it
 * starts in m_sFolder, lists a way up, the sub-folders and the files ending with m_sExtension,
 * and on OK leaves the full path of the chosen or typed name in m_sFileName.
 */
public class FileChooserActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
  private static final String m_csFolderUp = "..";

  private BaseApplication m_tApp;
  private TextView m_lblFolder;
  private ListView m_lstFiles;
  private TextView m_lblFileName;
  private EditText m_edtFileName;
  private Button m_btnOK;
  private Button m_btnCancel;
  private File m_tFolder;
  private List<String> m_tlEntries = new ArrayList<String>();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filechooser);

    m_lblFolder = findViewById(R.id.fch_lblFolder);
    m_lstFiles = findViewById(R.id.fch_lstFiles);
    m_lblFileName = findViewById(R.id.fch_lblFileName);
    m_edtFileName = findViewById(R.id.fch_edtFileName);
    m_btnOK = findViewById(R.id.fch_btnOK);
    m_btnCancel = findViewById(R.id.fch_btnCancel);
    m_lstFiles.setOnItemClickListener(this);
    m_btnOK.setOnClickListener(this);
    m_btnCancel.setOnClickListener(this);

    m_tApp = (BaseApplication)getApplication();
    BaseApplication.ClassFileChooserSettings tSettings = m_tApp.m_tFileChooserSettings;

    // an empty or vanished folder starts in the external storage folder
    m_tFolder = new File(tSettings.m_sFolder);
    if ((tSettings.m_sFolder.length() == 0) || (!m_tFolder.isDirectory()))
    {
      m_tFolder = Environment.getExternalStorageDirectory();
    }
    // only a save dialog takes a typed name
    if (tSettings.m_sFileName != null)
    {
      // Only the name part is shown; the folder lives in m_tFolder and is joined again on OK.
      m_edtFileName.setText(new File(tSettings.m_sFileName).getName());
    }
    // An open dialog cannot be typed into, so its name comes only from clicking a file in the
    // list.
    m_edtFileName.setEnabled(!tSettings.m_bIsOpenDialog);

    ChangeDisplay();
    FillList();
  }

  private void FillList()
  {
    List<String> tlFiles = new ArrayList<String>();
    // listFiles gives null for a folder that cannot be read, so the list then holds at most the
    // way up.
    File[] tFiles = m_tFolder.listFiles();

    m_tlEntries.clear();
    // The way up is offered only when the folder has a parent, so onItemClick never moves above
    // the root.
    if (m_tFolder.getParentFile() != null)
    {
      m_tlEntries.add(m_csFolderUp);
    }
    if (tFiles != null)
    {
      // Files are sorted by path, and folders are added at once while matching files wait in
      // tlFiles, so all folders come before all files.
      Arrays.sort(tFiles);
      for (File tFile : tFiles)
      {
        // Folders get a trailing separator, which onItemClick uses to tell them from files. Other
        // files are kept only when their name ends with m_sExtension, compared in lowercase, so
        // WORDS.ADC matches ".adc".
        if (tFile.isDirectory())
        {
          m_tlEntries.add(tFile.getName() + File.separator);
        }
        else if (tFile.getName().toLowerCase(Locale.US).endsWith(m_tApp.m_tFileChooserSettings.m_sExtension.toLowerCase(Locale.US)))
        {
          tlFiles.add(tFile.getName());
        }
      }
    }
    m_tlEntries.addAll(tlFiles);
    m_lblFolder.setText(m_tFolder.getPath());
    m_lstFiles.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_tlEntries));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The position indexes m_tlEntries directly because the adapter was built from that same list.
    String sEntry = m_tlEntries.get(position);

    if (sEntry.equals(m_csFolderUp))
    {
      m_tFolder = m_tFolder.getParentFile();
      FillList();
    }
    else if (sEntry.endsWith(File.separator))
    {
      // File drops the trailing separator, so entering "sub/" sets the folder path to end in sub.
      m_tFolder = new File(m_tFolder, sEntry);
      FillList();
    }
    else
    {
      m_edtFileName.setText(sEntry);
    }
  }

  @Override
  public void onClick(View view)
  {
    if (view == m_btnOK)
    {
      String sName = m_edtFileName.getText().toString();
      if (sName.length() == 0) return;
      // The result travels through the shared settings, and the caller sees it once it gets
      // RESULT_OK; an empty name keeps the dialog open.
      m_tApp.m_tFileChooserSettings.m_sFileName = new File(m_tFolder, sName).getPath();
      setResult(RESULT_OK);
      finish();
    }
    else if (view == m_btnCancel)
    {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  private void ChangeDisplay()
  {
    if (m_tApp.m_tFileChooserSettings.m_bIsOpenDialog) setTitle(m_tApp.m_tLanguage.GetResourceString("fch_titleOpen"));
    else setTitle(m_tApp.m_tLanguage.GetResourceString("fch_titleSave"));
    m_lblFileName.setText(m_tApp.m_tLanguage.GetResourceString("fch_lblFileName"));
    m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("fch_btnOK"));
    m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("fch_btnCancel"));
  }
}
