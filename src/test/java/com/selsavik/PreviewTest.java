/*
 * Tests Preview_Activity under Robolectric: which item it shows, whether it offers a download or
 * payment buttons, and how a payment result unlocks the download. Each test builds the preview
 * from a list tap through ListsTest.tap or from Authentication.redirect_url, then drives it with
 * clicks. pay, answer and returnTo carry out by hand the start-for-result round trip that
 * Robolectric does not run. pay starts the payment screen, answer clicks a dialog button and idles
 * the main looper, and returnTo hands the finished page's result back. ShadowTitledWebView
 * supplies page titles, and setUp resets the statics these tests share.
 */
package com.selsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewTest.ShadowTitledWebView.class)
public class PreviewTest {

    /** A page's title, which Robolectric's WebView does not keep apart from the last URL loaded. */
    @Implements(WebView.class)
    public static class ShadowTitledWebView extends ShadowWebView {
        /**
         * The field is static so the test can set the title that every shadowed WebView reports;
         * setUp clears it.
         */
        static String title = "";

        @Implementation
        protected String getTitle() {
            return title;
        }
    }

    @Before
    public void setUp() {
        // These statics outlive a single test, so each test resets them to the same values. With
        // install false, a paid item shows the web payment buttons.
        Authentication.redirect_url = "";
        Authentication.install = false;
        ShadowTitledWebView.title = "";
    }

    static Preview_Activity preview(Intent intent) {
        return Robolectric.buildActivity(Preview_Activity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static DownloadManager.Request lastDownload(int count) {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // This checks the exact number of requests queued with the application's DownloadManager,
        // then returns the last one, at index count - 1.
        assertEquals(count, shadowOf(manager).getRequestCount());
        return shadowOf(manager).getRequest(count - 1);
    }

    /** Presses a payment button and starts the payment screen that it asks for. */
    static Activity pay(Preview_Activity preview, int button, Class<? extends Activity> screen) {
        preview.findViewById(button).performClick();
        // This takes the next activity started for a result off the preview's queue. Robolectric
        // does not launch it, so it is built here from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // The idle ensures that whatever the button's listener posted to the main looper has run
        // before the test looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void returnTo(Preview_Activity preview, Activity page) {
        assertTrue(page.isFinishing());
        // A page that has finished itself passes its result code and data to the preview's
        // onActivityResult, matched to the request through the page's intent.
        shadowOf(preview).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void showsTheTappedItemOrTheItemThatALinkNames() throws Exception {
        // The preview is built from the intent that a tap on project item 1 starts, so it shows
        // that item.
        Preview_Activity preview = preview(ListsTest.tap(Project_Activity.class, R.id.recycler_project, 1));
        assertEquals("Chat App", text(preview, R.id.preview_tittle));
        assertEquals("Version 1", text(preview, R.id.preview_version));
        assertEquals("₹ 199", text(preview, R.id.preview_price));
        assertEquals("A chat with rooms and private messages.", text(preview, R.id.preview_info));

        Authentication.redirect_url = "https://selsavik.in/aix/3";
        // With no tapped item, the preview loads the item that the link names. Its title is filled
        // in later, so the test polls for it.
        final Preview_Activity linked = preview(new Intent().putExtra("screen", "extension"));
        ListsTest.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(linked, R.id.preview_tittle).equals("File Picker ");
            }
        });
        assertEquals("45 Downloads", text(linked, R.id.preview_downloads));
        assertEquals("Faster search", text(linked, R.id.preview_update));

        Authentication.redirect_url = "https://selsavik.in/aia/9";
        // For this link the preview finishes itself; awaitMain fails the test after 5 s if it does
        // not.
        final Preview_Activity unknown = preview(new Intent().putExtra("screen", "project"));
        ListsTest.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unknown.isFinishing();
            }
        });
    }

    @Test
    public void freeItemDownloadsAtOnceIntoTheSelsaVikFolder() throws Exception {
        Preview_Activity preview = preview(ListsTest.tap(Extension_Activity.class, R.id.recycler_extension, 0));
        // A free item shows the download button and hides the payment buttons.
        assertEquals(View.VISIBLE, shown(preview, R.id.btn_download));
        assertEquals(View.GONE, shown(preview, R.id.btn_instamojo));
        preview.findViewById(R.id.btn_download).performClick();
        DownloadManager.Request request = lastDownload(1);
        assertEquals("https://selsavik.in/download/toast_maker.aix", shadowOf(request).getUri().toString());
        // The file goes into the SelsaVik folder under Download and is named by title and file
        // type; the title's trailing space stays in the name.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/SelsaVik/Toast Maker .aix"));
    }

    @Test
    public void webPaymentUnlocksTheDownload() throws Exception {
        Preview_Activity preview = preview(ListsTest.tap(Project_Activity.class, R.id.recycler_project, 1));
        assertEquals(View.GONE, shown(preview, R.id.btn_download));
        // With install false, a paid item offers the web payment buttons instead of Google Play,
        // and no download until it is paid for.
        assertEquals(View.GONE, shown(preview, R.id.btn_googlepay));
        assertEquals(View.VISIBLE, shown(preview, R.id.btn_paytm));
        Activity page = pay(preview, R.id.btn_instamojo, Instamojo_View.class);
        // The payment click sets the static PAY_URL to the item's page, and the payment screen
        // then loads that page.
        assertEquals("https://selsavik.in/pay/instamojo/chat_app", Preview_Activity.PAY_URL);

        // The WebView is reached as the first child of the content view's first child, so a change
        // in that layout nesting breaks this line.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(Preview_Activity.PAY_URL, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads no page, so the test sets the title that the client will
        // read and calls onPageFinished itself.
        ShadowTitledWebView.title = "Payment Successful | Instamojo";
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://selsavik.in/pay/instamojo/chat_app/done");
        assertEquals("Payment Successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        // The page must have finished after the answer. Its result then shows the download button
        // and hides the payment button.
        returnTo(preview, page);
        assertEquals(View.VISIBLE, shown(preview, R.id.btn_download));
        assertEquals(View.GONE, shown(preview, R.id.btn_instamojo));

        preview.findViewById(R.id.btn_download).performClick();
        // The request count is one because each test gets a fresh application with no queued
        // downloads.
        assertTrue(shadowOf(lastDownload(1)).getDestination().getPath().endsWith("/Download/SelsaVik/Chat App.aia"));
    }

    @Test
    public void leavingOrLosingThePaymentPageLeavesTheItemLocked() throws Exception {
        Preview_Activity preview = preview(ListsTest.tap(Extension_Activity.class, R.id.recycler_extension, 1));
        // Both web payment buttons go through the same round, and each maps to its own screen
        // class.
        for (int button : new int[]{R.id.btn_instamojo, R.id.btn_paytm}) {
            Activity page = pay(preview, button, button == R.id.btn_paytm ? PayTm_View.class : Instamojo_View.class);
            // Back asks for confirmation. The positive answer leaves the page, and the result it
            // leaves keeps the download hidden.
            page.onBackPressed();
            assertEquals("Are you sure you want to exit ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            answer(AlertDialog.BUTTON_POSITIVE);
            returnTo(preview, page);
            assertEquals(View.GONE, shown(preview, R.id.btn_download));
        }
        // PAY_URL holds the page of the last payment click, which is the second button's.
        assertEquals("https://selsavik.in/pay/paytm/camera_plus", Preview_Activity.PAY_URL);

        // A certificate error on the payment page never lets the page load, whatever the answer.
        Activity paytm = pay(preview, R.id.btn_paytm, PayTm_View.class);
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) paytm.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The flag is set only if the page's client calls proceed on the handler.
        final boolean[] proceeded = new boolean[1];
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("pay", "unknown", "", ""), Preview_Activity.PAY_URL));
        // Even the positive answer leaves proceed uncalled.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(proceeded[0]);

        Activity page = pay(preview, R.id.btn_instamojo, Instamojo_View.class);
        // With no active network, idling one second of main-looper time must let the page finish,
        // as returnTo asserts, and the item stays locked.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        returnTo(preview, page);
        assertEquals(View.GONE, shown(preview, R.id.btn_download));
        assertEquals(View.VISIBLE, shown(preview, R.id.btn_instamojo));
    }

    @Test
    public void googlePlayIsCanceledUntilTheSkuIsBought() throws Exception {
        // With install true, the preview offers Google Play in place of the web payment buttons.
        Authentication.install = true;
        Preview_Activity preview = preview(ListsTest.tap(Extension_Activity.class, R.id.recycler_extension, 1));
        assertEquals(View.VISIBLE, shown(preview, R.id.btn_googlepay));
        assertEquals(View.GONE, shown(preview, R.id.btn_instamojo));
        preview.findViewById(R.id.btn_googlepay).performClick();
        // The billing listeners are called from the main looper, so it is idled before the toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has been marked bought yet, so the flow reports USER_CANCELED and the download
        // stays hidden.
        assertEquals("Payment Canceled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown(preview, R.id.btn_download));

        // This marks only the next flow for this sku as paid; that purchase then makes the
        // download appear.
        BillingClient.markBought("camera_plus");
        preview.findViewById(R.id.btn_googlepay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shown(preview, R.id.btn_download));
    }
}
