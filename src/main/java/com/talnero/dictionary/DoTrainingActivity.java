/*
 * Runs a multiple-choice vocabulary drill. Each screen shows one dictionary entry as the question
 * and fills up to six check boxes with candidate answers, one of which is correct. Progress lives
 * in the application object: its trainer picks terms, records right and wrong answers and reports
 * counts, and its dictionary supplies the text. Because of this, a recreated activity resumes at
 * the stored term. Navigation goes through GetVocab, which asks the trainer for an index and
 * passes it to DisplayVocab and FillMultiChoices. After each answer, ContinueTraining either moves
 * on or, once the trainer reports the round finished, shows the score and offers to repeat the
 * wrong ones.
 */
package com.talnero.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

//-----------------------------------------------------------------------------

public class DoTrainingActivity extends AppCompatActivity implements View.OnClickListener
{
  /**
   * Shared application object holding the trainer, dictionary, language and settings, plus the
   * current term index and last-term text that outlive this activity.
   */
  private BaseApplication m_tApp;
  private TextView m_lblCorrect, m_lblFalse, m_lblTotal, m_lblQuestion, m_lblLastTerm, m_lblLastTermValue;
  private CheckBox m_chkAnswer1, m_chkAnswer2, m_chkAnswer3, m_chkAnswer4, m_chkAnswer5, m_chkAnswer6;
  private Button m_btnPrevious, m_btnAnswer, m_btnNext, m_btnExit;
  private String m_msgCorrect, m_msgWrong, m_msgTotal;
  private String m_msgRepeatWrongs, m_msgBtnOK, m_msgBtnYes, m_msgBtnNo;
  /**
   * Read once in ChangeDisplay. When true, questions and choices use the plain forms, and
   * additional explanations of the correct entry serve as wrong choices.
   */
  private boolean m_bTrainingCutAddExpls;
  /**
   * Number of visible answer boxes, validated in ChangeDisplay.
   */
  private int m_iTrainingCheckboxCount;
  private String m_sCurrentTerm;
  /**
   * m_sCorrectExplanation is the exact text put in the correct box and is what CheckAnswer
   * compares against; the Orig value is the full form, used only to look up additional
   * explanations.
   */
  private String m_sCorrectExplanation, m_sCorrectExplanationOrig;

  //---------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dotraining);

    m_lblCorrect = findViewById(R.id.dtr_lblTrainingCorrect);
    m_lblFalse = findViewById(R.id.dtr_lblTrainingFalse);
    m_lblTotal = findViewById(R.id.dtr_lblTrainingTotal);
    m_lblQuestion = findViewById(R.id.dtr_lblTrainingQuestion);
    m_chkAnswer1 = findViewById(R.id.dtr_chkTrainingAnswer1); m_chkAnswer1.setOnClickListener(this);
    m_chkAnswer2 = findViewById(R.id.dtr_chkTrainingAnswer2); m_chkAnswer2.setOnClickListener(this);
    m_chkAnswer3 = findViewById(R.id.dtr_chkTrainingAnswer3); m_chkAnswer3.setOnClickListener(this);
    m_chkAnswer4 = findViewById(R.id.dtr_chkTrainingAnswer4); m_chkAnswer4.setOnClickListener(this);
    m_chkAnswer5 = findViewById(R.id.dtr_chkTrainingAnswer5); m_chkAnswer5.setOnClickListener(this);
    m_chkAnswer6 = findViewById(R.id.dtr_chkTrainingAnswer6); m_chkAnswer6.setOnClickListener(this);
    m_lblLastTerm = findViewById(R.id.dtr_lblTrainingLastTerm);
    m_lblLastTermValue = findViewById(R.id.dtr_lblTrainingLastTermValue);
    m_btnPrevious = findViewById(R.id.dtr_btnTrainingPrevious); m_btnPrevious.setOnClickListener(this);
    m_btnAnswer = findViewById(R.id.dtr_btnTrainingAnswer); m_btnAnswer.setOnClickListener(this);
    m_btnNext = findViewById(R.id.dtr_btnTrainingNext); m_btnNext.setOnClickListener(this);
    m_btnExit = findViewById(R.id.dtr_btnTrainingExit); m_btnExit.setOnClickListener(this);

    // The application must be fetched before ChangeDisplay, which reads its language and settings.
    // ChangeDisplay must in turn run before the hiding below, because it sets the checkbox count.
    m_tApp = (BaseApplication) this.getApplication();
    ChangeDisplay();

    // Boxes 1 and 2 are never hidden; boxes above the configured count are removed from the
    // layout, e.g. a count of 4 hides boxes 5 and 6.
    if (m_iTrainingCheckboxCount < 6) m_chkAnswer6.setVisibility(View.GONE);
    if (m_iTrainingCheckboxCount < 5) m_chkAnswer5.setVisibility(View.GONE);
    if (m_iTrainingCheckboxCount < 4) m_chkAnswer4.setVisibility(View.GONE);
    if (m_iTrainingCheckboxCount < 3) m_chkAnswer3.setVisibility(View.GONE);

    // The flag lives in the application, so on recreation the stored term is redrawn instead of
    // advancing the trainer another step.
    if (! m_tApp.m_bTrainingInitiated)
    {
      GetVocab(true);
      m_tApp.m_bTrainingInitiated = true;
    } else
    {
      DisplayVocab(m_tApp.m_iTrainingCurrentTerm);
    }
  }

  //---------------------------------------------------------------------------

  public void onClick(View view)
  {
    // Dispatches by view identity; every button and check box registered in onCreate routes here.
    if (view == m_btnExit)
    {
      finish();
    } else
    if (view == m_btnPrevious)
    {
      GetVocab(false);
    } else
    if (view == m_btnNext)
    {
      GetVocab(true);
    } else
    if (view == m_btnAnswer)
    {
      CheckAnswer();
    } else
    if (view == m_chkAnswer1)
    {
      // The click has already toggled this box; SetCheckBoxes clears the others so at most one
      // stays checked.
      SetCheckBoxes(1);
    } else
    if (view == m_chkAnswer2)
    {
      SetCheckBoxes(2);
    } else
    if (view == m_chkAnswer3)
    {
      SetCheckBoxes(3);
    } else
    if (view == m_chkAnswer4)
    {
      SetCheckBoxes(4);
    } else
    if (view == m_chkAnswer5)
    {
      SetCheckBoxes(5);
    } else
    if (view == m_chkAnswer6)
    {
      SetCheckBoxes(6);
    }
  }

  //---------------------------------------------------------------------------

  private void CheckAnswer()
  {
    // Nothing is graded until some box is checked.
    if ((! m_chkAnswer1.isChecked()) && (! m_chkAnswer2.isChecked()) && (! m_chkAnswer3.isChecked()) && (! m_chkAnswer4.isChecked()) &&
        (! m_chkAnswer5.isChecked()) &&(! m_chkAnswer6.isChecked())) return;

    // Takes the text of the first checked box; SetCheckBoxes keeps at most one checked.
    String sAnswer = m_chkAnswer1.isChecked() ? m_chkAnswer1.getText().toString() : m_chkAnswer2.isChecked() ? m_chkAnswer2.getText().toString() :
        m_chkAnswer3.isChecked() ? m_chkAnswer3.getText().toString() : m_chkAnswer4.isChecked() ? m_chkAnswer4.getText().toString() :
        m_chkAnswer5.isChecked() ? m_chkAnswer5.getText().toString() : m_chkAnswer6.getText().toString();

    // Stored in the application so UpdateStatistic can show it again after the activity is
    // recreated.
    m_tApp.m_sTrainingLastTerm = m_sCurrentTerm + " = " + m_sCorrectExplanation;
    m_lblLastTermValue.setText(m_tApp.m_sTrainingLastTerm);

    // Compared as text, so a wrong box that shows the same text as the correct one also counts as
    // right.
    if (sAnswer.equals(m_sCorrectExplanation))
    {
      m_tApp.m_tTrainMain.SetCurrentEntryDone(true);
      ContinueTraining();
    } else
    {
      m_tApp.m_tTrainMain.SetCurrentEntryDone(false);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(m_sCurrentTerm + " = " + m_sCorrectExplanation);
      // The drill only moves on when OK is pressed, so the correct pair stays visible until then.
      builder.setNeutralButton(m_msgBtnOK, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int id)
            {
              ContinueTraining();
            }
          });
      builder.show();
    }
  }

  //---------------------------------------------------------------------------

  private void ContinueTraining()
  {
    // While the trainer reports unfinished entries, the next term is fetched forward without a
    // dialog.
    if (! m_tApp.m_tTrainMain.IsTrainingFinished())
    {
      GetVocab(true);
    } else
    {
      // The labels are refreshed first because the summary message below is built from their text.
      UpdateStatistic();
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      if (m_tApp.m_tTrainMain.IsTrainingTotallyCorrect())
      {
        builder.setMessage(m_lblCorrect.getText().toString() + ", " + m_lblFalse.getText().toString());
        builder.setNeutralButton(m_msgBtnOK, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {
                EndTraining();
              }
            });
        builder.show();
      } else
      {
        // With wrong answers left, Yes repeats them via RepeatTraining and No closes the activity.
        builder.setMessage(m_lblCorrect.getText().toString() + ", " + m_lblFalse.getText().toString() + ". " + m_msgRepeatWrongs + "?");
        builder.setPositiveButton(m_msgBtnYes, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {
                RepeatTraining();
              }
            });
        builder.setNeutralButton(m_msgBtnNo, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {
                EndTraining();
              }
            });
        builder.show();
      }
    }
  }

  //---------------------------------------------------------------------------

  private void EndTraining()
  {
    finish();
  }

  //---------------------------------------------------------------------------

  private void RepeatTraining()
  {
    // Order matters: the trainer's reset runs before GetVocab asks it for the next term.
    m_tApp.m_tTrainMain.ResetWrongs();
    GetVocab(true);
  }

  //---------------------------------------------------------------------------

  private void GetVocab(boolean bForward)
  {
    // The index is stored in the application, which onCreate uses to redraw the same term after
    // recreation.
    int i = m_tApp.m_tTrainMain.GetNextTerm(bForward);
    m_tApp.m_iTrainingCurrentTerm = i;
    DisplayVocab(i);
  }

  //---------------------------------------------------------------------------

  private void DisplayVocab(int i)
  {
    // Clears any check left from the previous term.
    SetCheckBoxes(0);
    // The sign of the row chooses the direction. A negative row r shows the explanation at
    // dictionary index -r - 1 and asks for its term, e.g. -3 gives index 2. A positive r shows the
    // term at index r - 1, e.g. 1 gives index 0.
    int row = m_tApp.m_tTrainMain.GetEntryRow(i);
    if (row < 0)
    {
      if (m_bTrainingCutAddExpls) m_sCurrentTerm = m_tApp.m_tDictMain.GetExplanationPlain(((row * (-1)) - 1));
                             else m_sCurrentTerm = m_tApp.m_tDictMain.GetExplanation(((row * (-1)) - 1));
    } else
    {
      if (m_bTrainingCutAddExpls) m_sCurrentTerm = m_tApp.m_tDictMain.GetTermPlain(row - 1);
                             else m_sCurrentTerm = m_tApp.m_tDictMain.GetTerm(row - 1);
    }

    // The question text is what CheckAnswer later pairs with the correct answer for the last-term
    // label.
    m_lblQuestion.setText(m_sCurrentTerm + "= ?");
    FillMultiChoices(i);
    UpdateStatistic();
  }

  //---------------------------------------------------------------------------

  private void FillMultiChoices(int iTerm)
  {
    int row, i, rnd;
    String sValue;
    // One column with one row per visible box, filled in box order.
    ClassTable tbwAnswer = new ClassTable(1, m_iTrainingCheckboxCount);
    ClassTable tbwAdditional = new ClassTable(1, 0);

    // Math.random is in [0, 1), so the position is 0 to count - 1; e.g. 0.7 with 4 boxes gives 2,
    // the third box.
    int iCorrectPos = (int) (Math.random() * m_iTrainingCheckboxCount);
    row = m_tApp.m_tTrainMain.GetEntryRow(iTerm);
    // Always the full form, not the plain one, because it is the key for the
    // additional-explanation lookup below.
    if (row < 0) m_sCorrectExplanationOrig = m_tApp.m_tDictMain.GetTerm( ((row * (-1)) - 1) );
                 else m_sCorrectExplanationOrig = m_tApp.m_tDictMain.GetExplanation(row - 1);

    // When cutting is on, the correct answer's additional explanations fill the wrong slots first,
    // in their table order, before random entries are used.
    if ((m_bTrainingCutAddExpls) && (m_tApp.m_tDictMain.HasAdditionalExplanations(m_sCorrectExplanationOrig)))
    {
      m_tApp.m_tDictMain.GetAdditionalExplanations(m_sCorrectExplanationOrig, false, tbwAdditional);
    }

    int iCurrentAdd = 0;

    for (i = 0; i < m_iTrainingCheckboxCount; i++)
    {
      if (i != iCorrectPos)
      {
        if (tbwAdditional.GetRows() > iCurrentAdd) { sValue = tbwAdditional.GetValue(0, iCurrentAdd); iCurrentAdd++; }
        else
        {
          // Any other trainer index may serve as a distractor; the loop draws again only when it
          // hits the question's own index.
          do { rnd = (int) (Math.random() * m_tApp.m_tTrainMain.GetTermCount()); } while (rnd == iTerm);
          row = m_tApp.m_tTrainMain.GetEntryRow(rnd);

          // The distractor is taken from the same side as the correct answer, term or explanation,
          // by the same sign rule as in DisplayVocab.
          if (row < 0)
          {
            if (m_bTrainingCutAddExpls) sValue = m_tApp.m_tDictMain.GetTermPlain(((row * (-1)) - 1));
                                   else sValue = m_tApp.m_tDictMain.GetTerm(((row * (-1)) - 1));
          } else
          {
            if (m_bTrainingCutAddExpls) sValue = m_tApp.m_tDictMain.GetExplanationPlain(row - 1);
                                   else sValue = m_tApp.m_tDictMain.GetExplanation(row - 1);
          }
        }
      } else
      {
        row = m_tApp.m_tTrainMain.GetEntryRow(iTerm);
        if (row < 0)
        {
          if (m_bTrainingCutAddExpls) sValue = m_tApp.m_tDictMain.GetTermPlain(((row * (-1)) - 1));
                                 else sValue = m_tApp.m_tDictMain.GetTerm(((row * (-1)) - 1));
        } else
        {
          if (m_bTrainingCutAddExpls) sValue = m_tApp.m_tDictMain.GetExplanationPlain(row - 1);
                                 else sValue = m_tApp.m_tDictMain.GetExplanation(row - 1);
        }

        // Saved exactly as shown, plain or full, so the text comparison in CheckAnswer matches the
        // displayed box.
        m_sCorrectExplanation = sValue;
      }

      tbwAnswer.SetValue(0, i, sValue);
    }

    m_chkAnswer1.setText(tbwAnswer.GetValue(0, 0));
    m_chkAnswer2.setText(tbwAnswer.GetValue(0, 1));
    // Boxes above the configured count are hidden and keep their old text.
    if (m_iTrainingCheckboxCount > 2) m_chkAnswer3.setText(tbwAnswer.GetValue(0, 2));
    if (m_iTrainingCheckboxCount > 3) m_chkAnswer4.setText(tbwAnswer.GetValue(0, 3));
    if (m_iTrainingCheckboxCount > 4) m_chkAnswer5.setText(tbwAnswer.GetValue(0, 4));
    if (m_iTrainingCheckboxCount > 5) m_chkAnswer6.setText(tbwAnswer.GetValue(0, 5));

    // An entry already answered, such as one reached again with Previous, shows its correct answer
    // pre-checked and is locked below.
    if (m_tApp.m_tTrainMain.IsEntryDone(iTerm))
    {
      if (iCorrectPos == 0) m_chkAnswer1.setChecked(true); else
      if (iCorrectPos == 1) m_chkAnswer2.setChecked(true); else
      if (iCorrectPos == 2) m_chkAnswer3.setChecked(true); else
      if (iCorrectPos == 3) m_chkAnswer4.setChecked(true); else
      if (iCorrectPos == 4) m_chkAnswer5.setChecked(true); else
      if (iCorrectPos == 5) m_chkAnswer6.setChecked(true);
    }

    // Locks both the boxes and the answer button for a finished entry, so it cannot be graded
    // twice.
    EnableCheckBoxes(! m_tApp.m_tTrainMain.IsEntryDone(iTerm));
  }

  //---------------------------------------------------------------------------

  private void SetCheckBoxes(int iNum)
  {
    // An iNum of 0 clears every box. setChecked does not fire the click listener, so this causes
    // no recursion into onClick.
    if (iNum != 1) m_chkAnswer1.setChecked(false);
    if (iNum != 2) m_chkAnswer2.setChecked(false);
    if (iNum != 3) m_chkAnswer3.setChecked(false);
    if (iNum != 4) m_chkAnswer4.setChecked(false);
    if (iNum != 5) m_chkAnswer5.setChecked(false);
    if (iNum != 6) m_chkAnswer6.setChecked(false);
  }

  //---------------------------------------------------------------------------

  private void EnableCheckBoxes(boolean bEnable)
  {
    m_chkAnswer1.setEnabled(bEnable);
    m_chkAnswer2.setEnabled(bEnable);
    m_chkAnswer3.setEnabled(bEnable);
    m_chkAnswer4.setEnabled(bEnable);
    m_chkAnswer5.setEnabled(bEnable);
    m_chkAnswer6.setEnabled(bEnable);

    // The answer button follows the boxes, so a locked entry cannot be submitted.
    m_btnAnswer.setEnabled(bEnable);
  }

  //---------------------------------------------------------------------------

  private void UpdateStatistic()
  {
    int iCorrect = m_tApp.m_tTrainMain.GetCorrectCount();
    int iFalse = m_tApp.m_tTrainMain.GetFalseCount();
    int iDone = m_tApp.m_tTrainMain.GetDoneCount();
    int iTerms = m_tApp.m_tTrainMain.GetTermCount();

    // Percentages are relative to all terms, not just those answered, and the int cast truncates,
    // e.g. 2 correct of 3 terms shows 66%.
    m_lblCorrect.setText(m_msgCorrect + "\t" + String.valueOf(iCorrect) + " (" + String.valueOf( (int) (iCorrect * 100.0 / iTerms) ) + "%)");
    m_lblFalse.setText(m_msgWrong + "\t" + String.valueOf(iFalse) + " (" + String.valueOf( (int) (iFalse * 100.0 / iTerms) ) + "%)");
    m_lblTotal.setText(m_msgTotal + "\t" + String.valueOf(iDone) + "/" + String.valueOf(iTerms) + " (" + String.valueOf( (int) (iDone * 100.0 / iTerms) ) + "%)");
    // Refreshes the last answered pair from the application, keeping it visible across recreation.
    m_lblLastTermValue.setText(m_tApp.m_sTrainingLastTerm);
  }

  //---------------------------------------------------------------------------

  private void ChangeDisplay()
  {
    // All visible texts come from the application's language object by key, not from Android
    // string resources.
    this.setTitle(m_tApp.m_tLanguage.GetResourceString("dtr_title"));
    m_lblLastTerm.setText(m_tApp.m_tLanguage.GetResourceString("dtr_lblLastTerm"));
    m_btnExit.setText(m_tApp.m_tLanguage.GetResourceString("dtr_btnExit"));
    m_btnAnswer.setText(m_tApp.m_tLanguage.GetResourceString("dtr_btnAnswer"));

    m_msgCorrect = m_tApp.m_tLanguage.GetResourceString("dtr_msgCorrect");
    m_msgWrong = m_tApp.m_tLanguage.GetResourceString("dtr_msgWrong");
    m_msgTotal = m_tApp.m_tLanguage.GetResourceString("dtr_msgTotal");
    m_msgRepeatWrongs = m_tApp.m_tLanguage.GetResourceString("dtr_msgRepeatWrongs");
    m_msgBtnOK = m_tApp.m_tLanguage.GetResourceString("dtr_msgBtnOK");
    m_msgBtnYes = m_tApp.m_tLanguage.GetResourceString("dtr_msgBtnYes");
    m_msgBtnNo = m_tApp.m_tLanguage.GetResourceString("dtr_msgBtnNo");

    // Settings are read here once per activity creation, so a change takes effect only in a new
    // instance.
    m_bTrainingCutAddExpls = m_tApp.m_tSettings.GetParameterAsBoolean("TrainingCutAddExpls", BaseApplication.m_cbTrainingDefaultCutAddExpls);
    m_iTrainingCheckboxCount = m_tApp.m_tSettings.GetParameterAsInteger("TrainingCheckboxCount", BaseApplication.m_ciTrainingDefaultCheckboxCount);
    // A stored count outside the min to max range is replaced by the default, not by the nearest
    // bound.
    if ((m_iTrainingCheckboxCount < BaseApplication.m_ciTrainingMinCheckboxCount) || (m_iTrainingCheckboxCount > BaseApplication.m_ciTrainingMaxCheckboxCount)) m_iTrainingCheckboxCount = BaseApplication.m_ciTrainingDefaultCheckboxCount;
  }

  //---------------------------------------------------------------------------
}

//-----------------------------------------------------------------------------
