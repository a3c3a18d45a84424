/*
 * Runs a screen that steps through training entries on a timer. Each step shows a term, its
 * explanation and a done/total progress line. The handler, runnable and playing flag live on the
 * application object, so they outlast a single instance of this screen. StartAutoPlay posts a
 * runnable that calls TimerFunction, and TimerFunction posts itself again after each interval
 * while the shared flag stays set. StopAutoPlay removes the pending callback and clears that
 * shared state. ChangeDisplay has to run before the first start.
 */
package com.talnero.dictionary;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DoAutoPlayActivity extends AppCompatActivity implements View.OnClickListener {

    private BaseApplication m_tApp;
    private Button m_btnStartStop;
    private Button m_btnCancel;
    private TextView m_lblInfo;
    private TextView m_lblExplanation;
    private TextView m_lblTerm;
    private String m_msgBtnStart;
    private String m_msgBtnStop;
    /**
     * When true, TimerFunction reads the Plain variants of term and explanation from the
     * dictionary instead of the full ones.
     */
    private boolean m_bTrainingCutAddExpls;
    /**
     * Delay between entries, passed straight to postDelayed, so it is in milliseconds.
     */
    private int m_iInterval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doautoplay);

        m_lblInfo        = findViewById(R.id.dap_lblInfo);
        m_lblTerm        = findViewById(R.id.dap_lblTerm);
        m_lblExplanation = findViewById(R.id.dap_lblExplanation);
        m_btnStartStop   = findViewById(R.id.dap_btnStartStop);
        m_btnCancel      = findViewById(R.id.dap_btnCancel);
        m_tApp           = (BaseApplication)getApplication();
        m_btnStartStop.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        // This must come before starting, because StartAutoPlay sets the button caption from
        // m_msgBtnStop and the loop reschedules with m_iInterval.
        ChangeDisplay();

        // The initiated flag stays set on the application, so a recreated activity takes the else
        // branch. There StopAutoPlay drops a callback posted by an earlier instance whose views
        // are gone, and a new loop is bound to this instance.
        if (!m_tApp.m_bTrainingInitiated) {
            StartAutoPlay();
            m_tApp.m_bTrainingInitiated = true;
        }
        else {
            StopAutoPlay();
            StartAutoPlay();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving by the back button stops autoplay too, so no callback stays posted on the
        // application-held handler; onCreate starts it again when the activity is recreated.
        StopAutoPlay();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == m_btnCancel) {
            StopAutoPlay();
            finish();
        }
        else if (v == m_btnStartStop) {
            // The shared playing flag, not the button caption, decides which way the toggle goes.
            if (m_tApp.m_bAutoplayPlaying) { StopAutoPlay(); }
            else { StartAutoPlay(); }
        }
    }

    //------------------------------------------------------------------------------------
    // Starts autoplay.
    //------------------------------------------------------------------------------------
    void StartAutoPlay() {
        if (m_tApp.m_bAutoplayPlaying) { StopAutoPlay(); }
        m_btnStartStop.setText(m_msgBtnStop);
        // A Handler made with no arguments uses the calling thread's looper, here the main thread,
        // so TimerFunction may update the views.
        m_tApp.m_tAutoplayHandler = new Handler();
        m_tApp.m_tAutoplayRunnable = new Runnable() {
            @Override
            public void run() {
                TimerFunction();
            }
        };
        // A 10 ms delay shows the first entry almost at once rather than after a full interval.
        m_tApp.m_tAutoplayHandler.postDelayed(m_tApp.m_tAutoplayRunnable, 10);
        m_tApp.m_bAutoplayPlaying = true;
    }

    //------------------------------------------------------------------------------------
    // Stops autoplay.
    //------------------------------------------------------------------------------------
    void StopAutoPlay() {
        // With this guard a second call does nothing, for example onDestroy running after Cancel
        // already stopped the loop.
        if (!m_tApp.m_bAutoplayPlaying) { return; }
        m_btnStartStop.setText(m_msgBtnStart);
        m_tApp.m_tAutoplayHandler.removeCallbacks(m_tApp.m_tAutoplayRunnable);
        // Clearing these stops a later start from using a handler or runnable that belonged to an
        // older instance.
        m_tApp.m_tAutoplayHandler = null;
        m_tApp.m_tAutoplayRunnable = null;
        m_tApp.m_bAutoplayPlaying = false;
    }

    //------------------------------------------------------------------------------------
    // Shows the next training entry and reschedules itself while autoplay is running.
    //------------------------------------------------------------------------------------
    void TimerFunction() {
        String sTerm, sExplanation;
        int iRow;
        int iMaxNo;
        int iDoneEntries;

        //--- Get next term, restart training when finished --------------------------------
        m_tApp.m_iTrainingCurrentTerm = m_tApp.m_tTrainMain.GetNextTerm(true);
        iMaxNo = m_tApp.m_tTrainMain.GetTermCount();
        // When every entry is done, all entries are reset and a fresh term is drawn, so autoplay
        // loops without end.
        if (m_tApp.m_tTrainMain.IsTrainingFinished()) {
            m_tApp.m_tTrainMain.ResetAllEntries();
            m_tApp.m_iTrainingCurrentTerm = m_tApp.m_tTrainMain.GetNextTerm(true);
        }

        //--- Display entry info -----------------------------------------------------------
        iDoneEntries = m_tApp.m_tTrainMain.GetDoneCount();
        // Adding one counts the entry about to be shown. With 4 of 20 done, the label reads
        // "[5/20] (25%)".
        iDoneEntries++;
        iRow = m_tApp.m_tTrainMain.GetEntryRow(m_tApp.m_iTrainingCurrentTerm);
        m_tApp.m_tTrainMain.SetCurrentEntryDone(true);
        // A negative row means the entry is asked in reverse (explanation first)
        if (iRow < 0) {
            if (m_bTrainingCutAddExpls) {
                // Rows are 1-based and the sign gives the direction. Row -3 becomes index 2, and
                // that entry's explanation is shown as the prompt.
                sTerm = m_tApp.m_tDictMain.GetExplanationPlain((iRow * (-1)) - 1);
                sExplanation = m_tApp.m_tDictMain.GetTermPlain((iRow * (-1)) - 1);
            }
            else {
                sTerm = m_tApp.m_tDictMain.GetExplanation((iRow * (-1)) - 1);
                sExplanation = m_tApp.m_tDictMain.GetTerm((iRow * (-1)) - 1);
            }
        }
        else {
            if (m_bTrainingCutAddExpls) {
                // For a forward entry, row 3 becomes dictionary index 2, and the term is shown
                // first.
                sTerm = m_tApp.m_tDictMain.GetTermPlain(iRow - 1);
                sExplanation = m_tApp.m_tDictMain.GetExplanationPlain(iRow - 1);
            }
            else {
                sTerm = m_tApp.m_tDictMain.GetTerm(iRow - 1);
                sExplanation = m_tApp.m_tDictMain.GetExplanation(iRow - 1);
            }
        }
        m_lblTerm.setText(sTerm);
        m_lblExplanation.setText("= " + sExplanation);
        m_lblInfo.setText("[" + String.valueOf(iDoneEntries) + "/" + String.valueOf(iMaxNo) + "] (" + String.valueOf((int)(iDoneEntries*100.0/iMaxNo)) + "%)");

        //--- Restart timer ----------------------------------------------------------------
        if (m_tApp.m_bAutoplayPlaying) {
            // The loop reposts only while the flag is set. Once StopAutoPlay clears it, a tick
            // already running schedules no further tick.
            m_tApp.m_tAutoplayHandler.postDelayed(m_tApp.m_tAutoplayRunnable, m_iInterval);
        }

    }

    //------------------------------------------------------------------------------------
    // Applies language strings and loads autoplay settings.
    //------------------------------------------------------------------------------------
    private void ChangeDisplay() {
        setTitle(m_tApp.m_tLanguage.GetResourceString("dap_title"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("dap_btnCancel"));
        m_msgBtnStart = m_tApp.m_tLanguage.GetResourceString("dap_btnStart");
        m_msgBtnStop = m_tApp.m_tLanguage.GetResourceString("dap_btnStop");
        m_iInterval = m_tApp.m_tSettings.GetParameterAsInteger("AutoPlayInterval", Integer.valueOf(BaseApplication.m_csDefaultInterval));
        // Both settings are read here once per onCreate, so changes made while autoplay runs take
        // effect only when the screen is recreated.
        m_bTrainingCutAddExpls = m_tApp.m_tSettings.GetParameterAsBoolean("TrainingCutAddExpls", BaseApplication.m_cbTrainingDefaultCutAddExpls);
    }

}
