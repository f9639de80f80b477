/*
 * Hosts a payment web page in a full-screen WebView and reports back to Preview_Activity through
 * static flags and an activity result with code 1001 and a "type" extra of "Paytm". onCreate
 * starts a ten-minute network watch timer, builds the layout and loads Preview_Activity.PAY_URL.
 * Browser_home then swaps between a "Loading..." text and the page, hides some page elements once
 * loaded, and two seconds later searches the page for qptpjueacb_paytm. A match raises a one-time
 * success dialog whose OK button sets successful_paytm and finishes. Losing the network,
 * confirming the back button, or pressing Cancel on the SSL dialog each set
 * Preview_Activity.isCanceled_paytm and mode_paytm.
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
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class PayTm_View extends Activity {
    /**
     * Shown while a page loads and dismissed when it finishes; every show or dismiss is skipped
     * once fnish is true.
     */
    private ProgressDialog progressDialog2;
    private WebView webview1;
    private LinearLayout main_layout;
    TextView textView1;
    /**
     * Set when a network loss has already finished the activity or the countdown has run out; the
     * next tick that sees it cancels the timer.
     */
    private boolean clock_stop = false;
    CountDownTimer timer;
    /**
     * Guards the success dialog so it is raised at most once per activity instance, even though
     * find results can be reported several times and every finished page runs the search again;
     * onCreate resets it to true.
     */
    private boolean done = true;
    /**
     * Text searched for on each finished page two seconds after it loads; while it equals "" no
     * search runs.
     */
    public static String qptpjueacb_paytm = "";
    public static int amount;
    /**
     * Becomes true only when the user presses OK on the success dialog; onCreate resets it to
     * false, so the static value reflects the current visit only.
     */
    public static boolean successful_paytm;
    /**
     * Cleared when the search finds a match; reset to true by onCreate.
     */
    public static boolean invalid = true;
    /**
     * Makes the network-loss exit run once, because onTick keeps firing until the cancel takes
     * effect.
     */
    private boolean onetime = true;
    /**
     * Set by the back-button confirmation; afterwards the progress dialog and the success dialog
     * are no longer shown.
     */
    public boolean fnish = false ;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fnish = false;
        progressDialog2 = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog2.setMessage("Please wait ...");
        // The timer starts before any view exists; its ticks only use isNetworkConnected and
        // activity methods, so the order is safe for it.
        StartTimer();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        main_layout = new LinearLayout(getApplicationContext());
        main_layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(main_layout);
        main_layout.setOrientation(LinearLayout.VERTICAL);
        main_layout.setGravity(Gravity.CENTER);
        main_layout.setBackgroundColor(Color.WHITE);

        textView1 = new TextView(this);
        textView1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        textView1.setHorizontallyScrolling(true);
        textView1.setTextSize(20F);
        textView1.setTextColor(Color.BLACK);
        textView1.setGravity(Gravity.CENTER);
        textView1.setBackgroundColor(Color.WHITE);

        // Built with the activity context, unlike main_layout, so the popup WebViews and dialogs
        // tied to PayTm_View.this share the same context.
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
        // Popup windows opened by the page are handled by WebView_Popup; page load callbacks go to
        // Browser_home.
        WebView_Popup(webview1);
        webview1.setWebViewClient(new Browser_home());

        // Offline, only the "No Internet" text is added and the WebView is never attached; online,
        // the WebView is added with the text below it and the progress dialog is shown. If
        // Preview_Activity.isCanceled_paytm is already true, neither branch adds anything and the
        // layout stays empty.
        if (!isNetworkConnected()) {
            if (!Preview_Activity.isCanceled_paytm) {
                main_layout.addView(textView1);
                textView1.setText("No Internet");
                if (progressDialog2 != null && !fnish) {
                    progressDialog2.dismiss();
                }
            }
        } else {
            if (!Preview_Activity.isCanceled_paytm) {
                main_layout.addView(webview1);
                main_layout.addView(textView1);
                if (progressDialog2 != null && !fnish) {
                    progressDialog2.show();
                }
            }
        }
        // These flags are static, so without this reset the values from a previous visit would
        // carry over; they are reset after the layout is built.
        done = true;
        successful_paytm = false;
        invalid = true;
        amount = 0;
    }

    /**
     * When the page opens a new window, a child WebView is created, added inside the calling view
     * and handed back through the WebViewTransport in resultMsg. Its own client loads every
     * further navigation inside that child.
     */
    public void WebView_Popup(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView pop = new WebView(PayTm_View.this);
                pop.getSettings().setJavaScriptEnabled(true);
                pop.getSettings().setSupportZoom(true);
                pop.getSettings().setBuiltInZoomControls(true);
                pop.getSettings().setPluginState(WebSettings.PluginState.ON);
                pop.getSettings().setSupportMultipleWindows(true);
                view.addView(pop);
                // resultMsg.obj holds the transport supplied by WebView; sendToTarget completes
                // the handshake so the new window's content loads into pop.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(pop);
                resultMsg.sendToTarget();
                pop.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                // Returning true tells WebView that a window was supplied.
                return true;
            }
        });
    }

    /**
     * Client for the main WebView; it keeps the loading text, the progress dialog and the success
     * search in step with page loads.
     */
    class Browser_home extends WebViewClient {
        /**
         * Shows a non-cancelable dialog naming the primary SSL error, and both buttons cancel the
         * load. For example, SSL_EXPIRED gives "The certificate has expired. The page can't be
         * loaded safely."; unmatched codes keep the generic first sentence.
         */
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog dialog = new AlertDialog.Builder(PayTm_View.this).create();
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " The page can't be loaded safely.";

            dialog.setTitle("SSL Certificate Error");
            dialog.setMessage(message);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            // Calls Activity's own onBackPressed, skipping this class's "Are you
                            // sure" confirmation; no result intent is set on this path.
                            PayTm_View.super.onBackPressed();
                            Preview_Activity.isCanceled_paytm = true;
                            Preview_Activity.mode_paytm = true;
                        }
                    });
            dialog.setCancelable(false); // Disable canceling of dialog
            dialog.show();
        }

        /**
         * Records the URL in Preview_Activity, hides the WebView and shows "Loading..." with the
         * progress dialog, but only while online and not cancelled.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Preview_Activity.URL = url;
            super.onPageStarted(view, url, favicon);
            if (isNetworkConnected()) {
                if (!Preview_Activity.isCanceled_paytm) {
                    webview1.setVisibility(View.GONE);
                    textView1.setVisibility(View.VISIBLE);
                    textView1.setText("Loading...");
                    if (progressDialog2 != null && !fnish) {
                        progressDialog2.show();
                    }
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each script hides the first element with the given class; every script is a separate
            // loadUrl, so if one class is absent and its script throws in the page, the others
            // still run.
            view.loadUrl("javascript:(function() { " +
                    "document.getElementsByClassName('overlayBox')[0].style.display='none'; })()");
            view.loadUrl("javascript:(function() { " +
                    "document.getElementsByClassName('_2pIX')[0].style.display='none'; })()");
            view.loadUrl("javascript:(function() { " +
                    "document.getElementsByClassName('_3JUw footer')[0].style.display='none'; })()");
            Preview_Activity.URL = url;
            super.onPageFinished(view, url);
            // Reverses onPageStarted: the page becomes visible and the loading text and dialog go
            // away, under the same online and not-cancelled conditions.
            if (isNetworkConnected()) {
                if (!Preview_Activity.isCanceled_paytm) {
                    webview1.setVisibility(View.VISIBLE);
                    textView1.setVisibility(View.GONE);
                    textView1.setText("Loading...");
                    if (progressDialog2 != null && !fnish) {
                        progressDialog2.dismiss();
                    }
                }
            }
            // The Handler is created on the UI thread in this callback, so the search runs there
            // 2000 ms after each finished page.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    // findAllAsync reports its matches through the find listener; any callback
                    // with total greater than 0 counts as success.
                    if (!qptpjueacb_paytm.equals("")) {
                        webview1.findAllAsync(qptpjueacb_paytm);
                        webview1.setFindListener(new WebView.FindListener() {
                            @Override
                            public void onFindResultReceived(int pos, int total, boolean end) {
                                if (total > 0) {
                                    // done is cleared before the dialog is built, so repeated find
                                    // callbacks or later page loads cannot raise a second dialog.
                                    if (done) {
                                        done = false;
                                        invalid = false;
                                        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(PayTm_View.this, 5).create();
                                        alertDialog.setTitle("Payment Successful");
                                        alertDialog.setCancelable(false); // Disable canceling of dialog
                                        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The OK button sets the success and cancel flags,
                                                        // returns result 1001 with type "Paytm" and finishes
                                                        // the activity.
                                                        successful_paytm = true;
                                                        Preview_Activity.isCanceled_paytm = true;
                                                        Preview_Activity.mode_paytm = true;
                                                        dialog.dismiss();
                                                        Intent intent = new Intent(getApplicationContext(), Preview_Activity.class);
                                                        intent.putExtra("type", "Paytm");
                                                        setResult(1001, intent);
                                                        finish();
                                                    }
                                                });
                                        // If the user has already confirmed exit, the dialog is
                                        // not shown, and because done is already false it never
                                        // appears later.
                                        if (!fnish) {
                                            alertDialog.show();
                                        }
                                    }

                                }

                            }
                        });
                    }

                }
            }, 2000);
        }
    }

    /**
     * Returns true whenever the system reports an active network; it does not test whether a
     * server can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Replaces any earlier timer with one lasting 600000 ms that ticks every 1000 ms, which gives
     * up to 600 ticks over ten minutes. On the first tick that finds no network, it returns result
     * 1001, finishes the activity and sets the cancel flags, and clock_stop then cancels the
     * timer. onFinish only sets clock_stop, so nothing happens when the ten minutes run out.
     */
    public void StartTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(600000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (!isNetworkConnected()) {
                    if (onetime) {
                        Intent intent = new Intent(getApplicationContext(), Preview_Activity.class);
                        intent.putExtra("type", "Paytm");
                        setResult(1001, intent);
                        finish();
                        Preview_Activity.isCanceled_paytm = true;
                        Preview_Activity.mode_paytm = true;
                        clock_stop = true;
                        onetime = false;
                    }
                }
                // Checked on every tick after the network test, so the cancel happens on the same
                // tick that triggered the exit.
                if (clock_stop) {
                    this.cancel();
                }
            }

            public void onFinish() {
                clock_stop = true;
            }
        }.start();
    }

    /**
     * Replaces the default back action with a confirmation dialog. Yes sets fnish first, so
     * pending page callbacks no longer show dialogs, then sets the cancel flags, returns result
     * 1001 and finishes; No just closes the dialog.
     */
    public void onBackPressed() {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("Are you sure you want to exit ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        fnish = true ;
                        Preview_Activity.isCanceled_paytm = true;
                        Preview_Activity.mode_paytm = true;
                        Intent intent = new Intent(getApplicationContext(), Preview_Activity.class);
                        intent.putExtra("type", "Paytm");
                        setResult(1001, intent);
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks, which would otherwise keep polling the network after the activity is
        // gone; timer is set by onCreate through StartTimer.
        timer.cancel();
    }

}
