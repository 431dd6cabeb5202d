/*
 * Debug log viewer whose text buffer survives restarts in private SharedPreferences. onResume
 * reloads the saved buffer into the text view. Update appends the current QLog output and Clear
 * empties the buffer, and both save it and show it again. Send shares the buffer as plain text
 * through an ACTION_SEND intent.
 */
package com.zalvevo.park.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvevo.park.R;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.util.QLog;
import com.squareup.otto.Bus;

import java.util.List;

public class LogFragment extends Fragment implements View.OnClickListener
{
    public static final String TAG = "LogFragment";
    public static List<String> enabledFilters = null;
    /**
     * In-memory copy of the saved buffer; updateLogBuffer keeps the two in step.
     */
    private String mLogBuffer = "";

    Bus mBus = BusProvider.getInstance();

    /**
     * Root view kept so populateTextView can find the text view; it is set in onCreateView and
     * must exist before any display call.
     */
    private View mView = null;

    public LogFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflate the fragment view
        mView = inflater.inflate(R.layout.fragment_log, container, false);
        setHasOptionsMenu(true);

        //  setup click events for the buttons
        int[] btns =
            {
                    R.id.fragment_log_updateButton,
                    R.id.fragment_log_sendButton,
                    R.id.fragment_log_clearButton                       };
        Button b;
        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // id.
        for (int id : btns)
        {
            b = (Button) mView.findViewById(id);
            b.setOnClickListener(this);
        }

        return mView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem logItem = menu.findItem(R.id.action_log);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem favoriteItem = menu.findItem(R.id.action_favorites);
        MenuItem feedbackItem = menu.findItem(R.id.action_feedback);

        // Hidden so this screen offers none of the host's actions; all four items must exist in
        // the menu.
        logItem.setVisible(false);
        searchItem.setVisible(false);
        favoriteItem.setVisible(false);
        feedbackItem.setVisible(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //  load the saved log buffer from shared prefs
        SharedPreferences sp = getActivity().getSharedPreferences("ZalveVo::LogFragment", Context.MODE_PRIVATE);
        mLogBuffer = sp.getString("DEBUG_LOG_BUFFER", "");

        populateTextView(mLogBuffer);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mBus.register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mBus.unregister(this);
    }

    private void updateLogBuffer(String s)
    {
        //  update the log buffer
        mLogBuffer = s;
        //  save everything out to the Shared Prefs for later use
        SharedPreferences sp = getActivity().getSharedPreferences("ZalveVo::LogFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("DEBUG_LOG_BUFFER", mLogBuffer);
        // commit writes synchronously, so the buffer is stored before the method returns; its
        // boolean result is not checked.
        spe.commit();
    }

    private void appendLog(View v)
    {
        String currentText = mLogBuffer;
        String appendText= QLog.GetLogs();
        String sep = "\r\n";
        // System.lineSeparator exists from KitKat on, and earlier versions use CRLF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            sep = System.lineSeparator();
        // The separator is added even to an empty buffer, so the first update starts with a blank
        // line. For example, buffer "a" and logs "b" give "a", then the separator, then "b".
        updateLogBuffer(currentText + sep + appendText);
        populateTextView(mLogBuffer);
    }

    private void populateTextView(String s)
    {
        TextView textView = (TextView) mView.findViewById(R.id.fragment_log_textView);
        textView.setText(s);
    }

    private void clearLog(View v)
    {
        updateLogBuffer("");
        populateTextView(mLogBuffer);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.fragment_log_updateButton:
                appendLog(mView);
                break;
            case R.id.fragment_log_clearButton:
                clearLog(mView);
                break;
            case R.id.fragment_log_sendButton:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The whole buffer goes as the message text, and the system picks the app that
                // receives it.
                sendIntent.putExtra(Intent.EXTRA_TEXT, mLogBuffer);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            default:
        }
    }
}
