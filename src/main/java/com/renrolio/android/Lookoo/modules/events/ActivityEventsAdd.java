/*
 * Lets the user submit an event or an event vendor to the server from a four-tab screen. onCreate
 * adds the tabs in a fixed order (manual, fbevent, fbvendor, sources), so indexes 1 and 2 are what
 * SubmitClickListener and SubmitTask switch on, and reordering the tabs changes which input is
 * read and which message is shown. A submit click reads the trimmed input of the current tab,
 * disables it and starts a SubmitTask. The task sends an EventXml command through the application
 * off the main thread and shows the response in that tab's result view. The progress indicator is
 * shared activity state, toggled through setLoading from both threads.
 */
package com.renrolio.android.Lookoo.modules.events;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import unnamed.DoneResponse;
import unnamed.ErrorResponse;
import unnamed.EventItem;
import unnamed.EventXml;
import unnamed.UserSystemCommandResponse;
import unnamed.XmlWritable;

public class ActivityEventsAdd extends FragmentActivity implements TabHost.OnTabChangeListener {


    private HorizontalScrollView scroller;
    private TabHost tabHost;
    private final SubmitClickListener execClickListener = new SubmitClickListener();
    private final FacebookClickListener facebookClickListener = new FacebookClickListener();

    /**
     * Called from the worker thread in SubmitTask as well, so the visibility change is posted to
     * the UI thread.
     */
    private void setLoading(final boolean loading) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressBarIndeterminateVisibility(loading);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_eventsadd);

        //activate the tabs
        scroller = (HorizontalScrollView) findViewById(R.id.activity_eventsadd_scroller);

        tabHost = (TabHost) findViewById(R.id.activity_eventsadd_tab);

        // A TabHost looked up by id must be set up before tabs are added to it.
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);

        // Index 0; the next three tabs get indexes 1, 2 and 3 in the order they are added.
        TabHost.TabSpec spec = tabHost.newTabSpec("tab_manual");
        spec.setIndicator(getResources().getString(R.string.activity_eventsadd_manual_tabtitle));
        spec.setContent(R.id.activity_eventsadd_manual_tab);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tab_fbevent");
        spec.setIndicator(getResources().getString(R.string.activity_eventsadd_fbevent_tabtitle));
        spec.setContent(R.id.activity_eventsadd_fbevent_tab);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tab_fbvendor");
        spec.setIndicator(getResources().getString(R.string.activity_eventsadd_fbvendor_tabtitle));
        spec.setContent(R.id.activity_eventsadd_fbvendor_tab);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tab_sources");
        spec.setIndicator(getResources().getString(R.string.activity_eventsadd_sources_tabtitle));
        spec.setContent(R.id.activity_eventsadd_sources_tab);
        tabHost.addTab(spec);

        // Both link images share one listener, as do both exec buttons below, so which input is
        // submitted depends on the current tab, not on the view that was tapped.
        ImageView fbLink = (ImageView) findViewById(R.id.activity_eventsadd_fbevent_image);
        fbLink.setOnClickListener(facebookClickListener);
        fbLink = (ImageView) findViewById(R.id.activity_eventsadd_fbvendor_image);
        fbLink.setOnClickListener(facebookClickListener);


        fbLink = (ImageView) findViewById(R.id.activity_eventsadd_fbevent_exec);
        fbLink.setOnClickListener(execClickListener);
        fbLink = (ImageView) findViewById(R.id.activity_eventsadd_fbvendor_exec);
        fbLink.setOnClickListener(execClickListener);
    }


    @Override
    public void onTabChanged(String arg0) {
        View view;
        // The tag argument is ignored; the current index locates the indicator view.
        int tab = tabHost.getCurrentTab();
        view = tabHost.getTabWidget().getChildAt(tab);
        if (view == null) return;

        // Scroll so that the selected tab is centered in the scroller.
        final int scroll_x = view.getLeft() - (scroller.getWidth() >> 1) + (view.getWidth() >> 1);
        // Example: a tab at left 300 and width 100 in a 400-wide scroller gives 300 - 200 + 50 =
        // 150; the >> 1 shifts halve the widths.
        final int scroll_y = view.getTop();
        scroller.smoothScrollTo(scroll_x, scroll_y);
    }

    class FacebookClickListener implements View.OnClickListener {
        private FacebookClickListener() {}

        @Override
        public void onClick(View v) {
            // Opens a fixed web page in an external browser; the application id extra lets the
            // browser reuse one window for this app, and the flag starts it in its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.facebook.com"));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    class SubmitClickListener implements View.OnClickListener {
        private SubmitClickListener() {}

        @Override
        public void onClick(View v) {
            // Only the Facebook tabs 1 and 2 submit; any other tab returns without doing anything.
            int tab = tabHost.getCurrentTab();
            // Each click creates a new task; AsyncTask instances cannot be executed twice.
            SubmitTask task = null;
            switch (tab) {
                case 1: //fbevent
                    View fbEvent = findViewById(R.id.activity_eventsadd_fbevent_tab);
                    EditText etxt = (EditText) fbEvent.findViewById(R.id.activity_eventsadd_fbevent_input);
                    String eventId = etxt.getText().toString().trim();
                    // Empty or whitespace-only input returns before the field is disabled or a
                    // task starts.
                    if ("".equals(eventId)) {
                        return;
                    }
                    // The field stays disabled until showResult re-enables it, which blocks a
                    // second submit from this tab while the task runs.
                    etxt.setEnabled(false);
                    TextView txtResult = (TextView) fbEvent.findViewById(R.id.activity_eventsadd_fbevent_result);
                    txtResult.setText("");

                    EventItem event = new EventItem();
                    // The fbevent tab puts its input into the key, while the fbvendor tab below
                    // puts its input into the place.
                    event.setKey(eventId);
                    new EventXml(event);
                    task = new SubmitTask(event, etxt, txtResult, tab);
                    // The string argument is not read by doInBackground.
                    task.execute("");
                    break;

                case 2: //fbvendor
                    View fbVendor = findViewById(R.id.activity_eventsadd_fbvendor_tab);
                    etxt = (EditText) fbVendor.findViewById(R.id.activity_eventsadd_fbvendor_input);
                    String eventVendor = etxt.getText().toString().trim();
                    if ("".equals(eventVendor)) {
                        return;
                    }
                    etxt.setEnabled(false);
                    txtResult = (TextView) fbVendor.findViewById(R.id.activity_eventsadd_fbvendor_result);
                    txtResult.setText("");

                    event = new EventItem();
                    event.setPlace(eventVendor);
                    new EventXml(event);
                    task = new SubmitTask(event, etxt, txtResult, tab);
                    task.execute("");
                    break;

                default:
                    return;
            }
        }
    }

    /**
     * Runs one submission: the constructor turns progress on, doInBackground sends the command,
     * and onPostExecute passes the response to showResult on the UI thread. Each task holds the
     * views and tab index captured at click time, so switching tabs while it runs does not change
     * where the result is shown.
     */
    class SubmitTask extends AsyncTask<String, Integer, XmlWritable> {

        private final TextView result;
        private final EditText input;
        private final EventItem event;
        private final int tab;

        public SubmitTask(EventItem event, EditText input, TextView result, int tab) {
            this.event = event;
            this.input = input;
            this.result = result;
            this.tab = tab;

            // The constructor runs in the click handler on the UI thread, so progress shows before
            // execute is called.
            setLoading(true);
        }

        //runs on the background
        @Override
        protected XmlWritable doInBackground(String... arg0) {
            try {
                LookooApplication app = (LookooApplication) getApplication();
                // Any exception, including a failed send, becomes a null result, which showResult
                // handles in its last branch.
                return app.sendCommand(new EventXml(event));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally clears progress on success and failure alike, before onPostExecute
                // runs.
                setLoading(false);
            }
        }

        //runs on the GUI thread after doInBackground is executed
        protected void showResult(XmlWritable result) {
            // The input is re-enabled and cleared whatever the outcome, so after a failure the
            // text must be typed again.
            input.setEnabled(true);
            input.setText("");
            // Dispatches on the response type: a command response shows its label (null becomes
            // empty), a done response shows a fixed confirmation for the tab, an error shows the
            // server's text, and anything else, null included, ends in a toast.
            if (result instanceof UserSystemCommandResponse) {
                UserSystemCommandResponse cr = (UserSystemCommandResponse) result;
                this.result.setText(cr.getResponseLabel() == null ? "" : cr.getResponseLabel());
            } else if (result instanceof DoneResponse) {
                DoneResponse dr = (DoneResponse) result;

                // The message depends on the tab the task was created for; a tab other than 1 or 2
                // leaves the text empty.
                if (tab == 1) {
                    this.result.setText("Die Veranstaltung wurde übermittelt. Die Darstellung kann um einige Stunden verzögert sein.");
                }
                if (tab == 2) {
                    this.result.setText("Der Veranstalter wurde übermittelt. Die öffentlichen Veranstaltungen werden regelmäßig übernommen. Die Darstellung kann um einige Stunden verzögert sein.");
                }

            } else if (result instanceof ErrorResponse) {
                ErrorResponse er = (ErrorResponse) result;
                this.result.setText(er.getErrorText());
            } else {
                // Null or an unknown response type gets a short failure toast for tab 1 or 2 and
                // leaves the result view empty.
                if (tab == 1) {
                    Toast.makeText(ActivityEventsAdd.this, "Die Veranstaltung konnte nicht gesendet werden.", Toast.LENGTH_SHORT).show();
                }
                if (tab == 2) {
                    Toast.makeText(ActivityEventsAdd.this, "Der Veranstalter konnte nicht gesendet werden.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPostExecute(XmlWritable result) {
            showResult(result);
        }

    }

}
