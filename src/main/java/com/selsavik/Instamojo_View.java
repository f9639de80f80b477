/*
 * Shows a payment page in a WebView, watches the network, and copies the payment status, id and
 * amount from the loaded page into Config before reporting back to Preview_Activity. onCreate
 * builds the layout, starts a ten-minute connectivity timer and loads Preview_Activity.PAY_URL.
 * Browser_home hides each page behind a loading label while it loads, then starts the get_payment,
 * get_id, get_amount chain, in which each step polls its page element every 100 ms until it yields
 * a value. A success dialog can come from the page title, the scraped amount or find_text, and the
 * done flag lets only the first of these show. Its OK button sets shared static flags and finishes
 * with result 0x3E8 and a "type" extra of "Instamojo".
 */
package com.selsavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class Instamojo_View extends Activity {

    private LinearLayout main_layout;
    private WebView webview1;
    TextView textView1;
    private ProgressDialog progressDialog2;
    /**
     * Once true, the next timer tick cancels the countdown; set on network loss and when the
     * countdown ends.
     */
    private boolean clock_stop = false;
    private Handler handler;
    private int end;
    private int start;
    private Runnable runnable;
    CountDownTimer timer;
    CountDownTimer check_timer;
    public static String other_id;
    /**
     * Static, so it outlives this activity; reset to 0 on each onCreate.
     */
    public static int amount;
    /**
     * Reset to false on each onCreate and set true only by the OK button of a success dialog.
     */
    public static boolean successful_instamojo;
    /**
     * One-shot guard for the success dialog, shared by onPageFinished, get_amount and find_text;
     * onCreate re-arms it.
     */
    private boolean done = true;
    /**
     * Makes the offline exit in onTick run once, since ticks keep arriving until the timer is
     * cancelled.
     */
    private boolean onetime = true;
    /**
     * Set true on each onCreate and false as soon as a success dialog is built.
     */
    public static boolean invalid=true;
    /**
     * Text that find_text searches for in the page; while it is empty, find_text does nothing.
     */
    public static String qptpjueacb_instamojo = "";
    /**
     * Set when the user confirms leaving, so later callbacks stop showing dialogs on a finishing
     * activity.
     */
    public boolean fnish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so this instance may show the progress and success dialogs.
        fnish=false;
        handler = new Handler();
        // One progress dialog is shared by onCreate, both page callbacks and get_amount: shown
        // while a page loads, dismissed when it finishes or when the amount is read.
        progressDialog2 = new ProgressDialog(Instamojo_View.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog2.setMessage("Please wait ...");

        // The timer starts before the layout exists, so a tick can finish the activity even before
        // the first page has loaded.
        StartTimer();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        main_layout = new LinearLayout(getApplicationContext());
        main_layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(main_layout);

        main_layout.setOrientation(LinearLayout.VERTICAL);
        main_layout.setGravity(Gravity.CENTER);
        main_layout.setBackgroundColor(Color.WHITE);


        // The label doubles as the status line: "No Internet" when offline and "Loading..." while
        // a page loads.
        textView1 = new TextView(this);
        textView1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView1.setHorizontallyScrolling(true);
        textView1.setTextSize(20);
        textView1.setTextColor(Color.BLACK);
        textView1.setGravity(Gravity.CENTER);
        textView1.setBackgroundColor(Color.WHITE);

        webview1 = new WebView(this);
        webview1.loadUrl(Preview_Activity.PAY_URL);
        webview1.setLayoutParams(params);
        WebSettings settings = webview1.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);

        webview1.getSettings().setBuiltInZoomControls(true);
        webview1.getSettings().setDisplayZoomControls(false);

        settings.setAllowContentAccess(true);

        settings.setAllowUniversalAccessFromFileURLs(true);
        webview1.requestFocus();
        registerForContextMenu(webview1);
        // Browser_home drives the loading label and the scraping, and WebView_Popup handles pages
        // that open new windows.
        webview1.setWebViewClient(new Browser_home());
        WebView_Popup(webview1);

        // When offline, the WebView is never added to the layout, so only the "No Internet" label
        // is visible.
        if (!isNetworkConnected()) {
            // If Preview_Activity already marked the payment cancelled, neither view is added and
            // the screen stays blank white.
            if (!Preview_Activity.isCanceled_instamojo) {
                main_layout.addView(textView1);
                textView1.setText("No Internet");
                if (progressDialog2 != null) {
                    if (!fnish) {
                        progressDialog2.dismiss();
                    }
                }
            }

        } else {
            if (!Preview_Activity.isCanceled_instamojo) {
                main_layout.addView(webview1);
                main_layout.addView(textView1);
                if (progressDialog2 != null) {
                    if (!fnish) {
                        progressDialog2.show();
                    }
                }
            }
        }
        // Resets the shared outcome for a new attempt; page callbacks run later, so they see these
        // values.
        done = true;
        successful_instamojo = false;
        invalid = true;
        amount = 0;
    }

    /**
     * Serves window-open requests: it builds a child WebView, adds it inside the calling view and
     * returns it through the WebViewTransport carried by resultMsg. Sending the message lets
     * WebView load the new window there, and returning true reports the window as created.
     */
    public void WebView_Popup(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(Instamojo_View.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                newWebView.getSettings().setSupportMultipleWindows(true);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                // Links clicked inside the popup load in that same popup instead of being handed
                // elsewhere.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                return true;
            }
        });
    }

    /**
     * Counts any active network as connected, even one without internet access; a null active
     * network means offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    public void StartTimer() {
        // Cancels an earlier countdown so only one timer ticks at a time.
        if(timer != null)
            timer.cancel();
        // 600000 ms with a 1000 ms interval gives one connectivity check per second for ten
        // minutes.
        timer = new CountDownTimer(600000, 1000) {
            public void onTick(long millisUntilFinished) {
                // On the first offline tick it marks the payment cancelled, returns result 0x3E8
                // to Preview_Activity and finishes. finish is not immediate, so onetime stops the
                // same steps from repeating on later ticks.
                if (!isNetworkConnected() && onetime) {
                    Preview_Activity.isCanceled_instamojo = true;
                    Preview_Activity.mode_instamojo = true;
                    clock_stop = true;
                    Intent intent = new Intent(getApplicationContext(),Preview_Activity.class);
                    intent.putExtra("type","Instamojo");
                    setResult(0x3E8,intent);
                    finish();
                    onetime = false;
                }
                // On the offline tick clock_stop was just set, so the countdown is cancelled
                // within that same tick.
                if (clock_stop) {
                    cancel();

                }
            }

            // After ten minutes the page stays open; the only effect is that no further checks
            // run.
            public void onFinish() {
                clock_stop = true;
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; a non-cancellable dialog makes the user choose, and "No"
        // only closes it.
        new AlertDialog.Builder(Instamojo_View.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("Are you sure you want to exit ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Set before finish so callbacks still pending do not show dialogs on the
                        // closing screen.
                        fnish = true;
                        Preview_Activity.isCanceled_instamojo = true;
                        Preview_Activity.mode_instamojo = true;
                        Intent intent = new Intent(getApplicationContext(),Preview_Activity.class);
                        intent.putExtra("type","Instamojo");
                        setResult(0x3E8,intent);
                        finish();

                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ((handler != null) & (runnable != null)) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from calling setResult and finish on an activity that is already destroyed.
        timer.cancel();
    }

    /**
     * Client for the main WebView: records each URL in Preview_Activity.URL, swaps between the
     * loading label and the page, and starts scraping when a page finishes.
     */
    class Browser_home extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

                Preview_Activity.URL = url;
                super.onPageStarted(view, url, favicon);

                // Skipped when offline or after cancellation, so a screen that is closing is left
                // untouched.
                if (isNetworkConnected() && !Preview_Activity.isCanceled_instamojo) {
                    webview1.setVisibility(View.GONE);
                    textView1.setVisibility(View.VISIBLE);
                    textView1.setText("Loading...");
                    if (progressDialog2 != null) {
                        if (!fnish) {
                            progressDialog2.show();
                        }
                    }

                }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Scraping starts on every finished page, redirects included; get_payment only
            // schedules its first try 100 ms later.
            if (isNetworkConnected() && !Preview_Activity.isCanceled_instamojo) {
                get_payment();
            }
            // The script hiding the first element of that class runs now, before the first
            // scraping attempt.
            String customCss = "javascript:(function() { document.getElementsByClassName('text-center soft-one-half--ends text-black')[0].style.display='none'; })()";
            view.loadUrl(customCss);

            String title = view.getTitle();
            // The page title is the quickest success signal; done makes the dialog one-shot across
            // all three success paths.
            if (title.contains( "Payment Successful") && done) {
                done = false;
                invalid = false;
                AlertDialog dialog= new android.app.AlertDialog.Builder(Instamojo_View.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                dialog.setTitle("Payment Successful");
                dialog.setCancelable(false);
                // OK is the only way out of this dialog; it sets the shared flags, then returns
                // result 0x3E8 and finishes.
                dialog.setButton(AlertDialog. BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        successful_instamojo = true;
                        Preview_Activity.isCanceled_instamojo = true;
                        Preview_Activity.mode_instamojo = true;
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(),Preview_Activity.class);
                        intent.putExtra("type","Instamojo");
                        setResult(0x3E8,intent);
                        finish();
                    }
                });
                if (!fnish) {
                    dialog.show();
                }
            }
                Preview_Activity.URL = url;
                super.onPageFinished(view, url);

                // Reveals the finished page and hides the progress dialog, unless offline or
                // cancelled.
                if (isNetworkConnected() && !Preview_Activity.isCanceled_instamojo) {
                    webview1.setVisibility(View.VISIBLE);
                    textView1.setVisibility(View.GONE);
                    textView1.setText("Loading...");
                    if (progressDialog2 != null) {
                        if (!fnish) {
                            progressDialog2.dismiss();
                        }
                    }
                }

        }

    }
    /**
     * First step of the scraping chain. Every 100 ms it runs a script on the main thread that
     * returns an h3's inner HTML, and the result comes back as a JSON-encoded string.
     */
    public void get_payment()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            String script = "(function() { return document.querySelector('h3[class=\"text-green font-rc\"]').innerHTML; })();";
            webview1.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // A Java null ends the chain silently with no retry.
                    if (value != null) {
                        // The text "null" means nothing usable came back, so the step retries
                        // after another 100 ms for as long as the device is online and the payment
                        // is not cancelled.
                        if (value.equals("null")) {
                            if (isNetworkConnected() && !Preview_Activity.isCanceled_instamojo) {
                                get_payment();
                            }
                        } else {
                            // Only the JSON quotes are removed: a result of "\"abc\"" is stored as
                            // abc, and other escapes stay.
                            Config.get_payment = value.replace("\"", "");
                            get_id();
                        }
                    }

                }
            });

            }
        }, 100);

    }
    /**
     * Second step: it polls a table cell the same way, stores it in Config.get_id, then starts
     * get_amount.
     */
    public void get_id()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String script = "(function() { return document.querySelector('td[class=\"float--right\"]').innerHTML; })();";
                webview1.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value != null) {
                            // Same retry rule as get_payment: the text "null" retries while online
                            // and not cancelled.
                            if (value.equals("null")) {
                                if (isNetworkConnected() && !Preview_Activity.isCanceled_instamojo) {
                                    get_id();
                                }

                            } else {
                                Config.get_id = value.replace("\"", "");
                                get_amount();
                            }
                        }

                    }
                });
            }
        }, 100);

    }
    /**
     * Last step: it polls the amount span, stores it in Config.get_amount, then may show the
     * success dialog.
     */
    public void get_amount()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String script = "(function() { return document.querySelector('span[class=\"rupee-container \"]').innerHTML; })();";
                webview1.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value != null) {
                            if (value.equals("null")) {
                                if (isNetworkConnected() && !Preview_Activity.isCanceled_instamojo) {
                                    get_amount();
                                }

                            } else {
                                Config.get_amount = value.replace("\"", "");
                                // The dialog work happens only while online and not cancelled;
                                // otherwise only the amount is stored.
                                if (isNetworkConnected() && !Preview_Activity.isCanceled_instamojo) {
                                    if (progressDialog2 != null) {
                                        progressDialog2.dismiss();
                                    }
                                    // Config.one_time is cleared after the first amount even when
                                    // done was already false, so later pages never show the dialog
                                    // from here until something else sets it again.
                                    if(Config.one_time)
                                    {
                                        if (done) {
                                            done = false;
                                            invalid = false;
                                            AlertDialog dialog = new android.app.AlertDialog.Builder(Instamojo_View.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                                            dialog.setTitle("Payment Successful");
                                            dialog.setCancelable(false);
                                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    successful_instamojo = true;
                                                    Preview_Activity.isCanceled_instamojo = true;
                                                    Preview_Activity.mode_instamojo = true;
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(getApplicationContext(),Preview_Activity.class);
                                                    intent.putExtra("type","Instamojo");
                                                    setResult(0x3E8,intent);
                                                    finish();

                                                }
                                            });
                                            if (!fnish) {
                                                dialog.show();
                                            }

                                        }
                                        Config.one_time=false;
                                    }
                                }

                            }

                        }
                    }
                });
            }
        }, 100);

    }
    /**
     * Success check by page text: it searches the visible page for qptpjueacb_instamojo, and any
     * match shows the success dialog.
     */
    public void find_text()
    {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty search text schedules nothing, so this polling ends.
                if(!qptpjueacb_instamojo.equals(""))
                {
                    webview1.findAllAsync(qptpjueacb_instamojo);
                    // The listener is set after the search starts; results still reach it because
                    // findAllAsync reports asynchronously.
                    webview1.setFindListener(new WebView.FindListener() {
                        @Override
                        public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                            // Results may arrive several times while counting, and done stops a
                            // second dialog. Each report of zero matches schedules another search
                            // after 100 ms while online and not cancelled.
                            if(numberOfMatches>0) {
                                if (done) {
                                    done = false;
                                    invalid = false;
                                    AlertDialog dialog = new android.app.AlertDialog.Builder(Instamojo_View.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                                    dialog.setTitle("Payment Successful");
                                    dialog.setCancelable(false);
                                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            successful_instamojo = true;
                                            Preview_Activity.isCanceled_instamojo = true;
                                            Preview_Activity.mode_instamojo = true;
                                            dialog.dismiss();
                                            Intent intent = new Intent(getApplicationContext(),Preview_Activity.class);
                                            intent.putExtra("type","Instamojo");
                                            setResult(0x3E8,intent);
                                            finish();
                                        }

                                    });
                                    if (!fnish) {
                                        dialog.show();
                                    }
                                }
                            }
                            else{
                                if (isNetworkConnected() && !Preview_Activity.isCanceled_instamojo) {
                                    find_text();
                                }
                            }
                        }

                    });
                }

            }
        }, 100);

    }
}
