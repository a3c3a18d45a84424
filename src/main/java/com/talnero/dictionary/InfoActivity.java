/*
 * Shows the program's info texts and finishes with RESULT_OK when OK is pressed.
 */
package com.talnero.dictionary;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Info screen: the program's name and a short description; OK returns to the main screen.
 */
public class InfoActivity extends AppCompatActivity implements View.OnClickListener
{
  private BaseApplication m_tApp;
  private TextView m_lblName;
  private TextView m_lblDescription;
  private Button m_btnOK;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info);

    m_lblName = findViewById(R.id.inf_lblName);
    m_lblDescription = findViewById(R.id.inf_lblDescription);
    m_btnOK = findViewById(R.id.inf_btnOK);
    m_btnOK.setOnClickListener(this);

    m_tApp = (BaseApplication)getApplication();
    ChangeDisplay();
  }

  @Override
  public void onClick(View view)
  {
    if (view == m_btnOK)
    {
      setResult(RESULT_OK);
      finish();
    }
  }

  private void ChangeDisplay()
  {
    // Every visible text, the title included, comes from m_tLanguage by key, so the screen follows
    // the language set in the application.
    setTitle(m_tApp.m_tLanguage.GetResourceString("inf_title"));
    m_lblName.setText(m_tApp.m_tLanguage.GetResourceString("inf_lblName"));
    m_lblDescription.setText(m_tApp.m_tLanguage.GetResourceString("inf_lblDescription"));
    m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("inf_btnOK"));
  }
}
