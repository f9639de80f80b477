/*
 * Exercises the Authentication screen under Robolectric: splash timing, the offline exit, number
 * and code checks, the waits before resend and change number, link rewriting and routing, disabled
 * accounts, installer detection and the push id. Helpers launch the activity with or without a
 * link, type into the form, click, and read the last sent code from the FirebaseAuth log tag. Each
 * helper idles the main looper so posted work runs before the asserts. setUp resets the static
 * fields and signs out, since both outlive a single activity.
 */
package com.selsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;


import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    /**
     * Ten digits; the screen sends it with a +1 prefix, as "+1" + NUMBER in the asserts shows.
     */
    static final String NUMBER = "2015550123";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Authentication.install = false;
        Authentication.player_id = "";
        // With no signed-in user, launch shows the form instead of routing a returning user.
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    static void idle() {
        // Runs only tasks already due. Delayed posts such as the splash timer need idleFor, which
        // moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Authentication launch(String link) {
        // A null link gives a plain MAIN intent with no category; otherwise it gives a VIEW intent
        // whose data is the link.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClassName("com.selsavik", Authentication.class.getName());
        Authentication activity = Robolectric.buildActivity(Authentication.class, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends View> T view(Authentication activity, int id) {
        return activity.findViewById(id);
    }

    static String lastCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        // Takes the latest send, so a message ending in 123456 gives "123456". This needs a
        // message ending in the six code digits, and it throws if nothing was logged.
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    static void askForCode(Authentication activity, String number) {
        ((EditText) view(activity, R.id.et_phone)).setText(number);
        view(activity, R.id.btn_getotp).performClick();
        idle();
    }

    static void enterCode(Authentication activity, String code) {
        ((EditText) view(activity, R.id.otp_code)).setText(code);
        view(activity, R.id.btn_otpcheck).performClick();
        idle();
    }

    /** Signs the number in through the screen, then leaves it, as a user who comes back later. */
    static void signInAndLeave(String number) {
        // Built without an intent, like a plain launch. Destroying it does not sign out, so the
        // next launch in the same test meets a signed-in user.
        ActivityController<Authentication> controller = Robolectric.buildActivity(Authentication.class).setup();
        askForCode(controller.get(), number);
        enterCode(controller.get(), lastCode());
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void launchShowsSplashThenLoginForm() {
        Authentication activity = launch(null);
        TextView appName = view(activity, R.id.app_name);
        // A typeface other than the default shows that the app name font was applied.
        assertNotEquals(Typeface.DEFAULT, appName.getTypeface());
        assertEquals(View.VISIBLE, view(activity, R.id.layout_louncer).getVisibility());
        // At 1.9 s the form is still hidden. The next 100 ms reaches the 2 s switch that hides the
        // splash and shows the toolbar and form.
        idleFor(1900);
        assertEquals(View.GONE, view(activity, R.id.layout_login).getVisibility());
        idleFor(100);
        assertEquals(View.GONE, view(activity, R.id.layout_louncer).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.layout_toolbar).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.layout_login).getVisibility());
        assertEquals("Deep Host", ((Toolbar) view(activity, R.id.toolbar1)).getTitle());
    }

    @Test
    public void offlineLaunchAsksToExit() {
        // A null active network makes the launch count as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Authentication activity = launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void askForCodeChecksTheNumberThenSendsIt() {
        Authentication activity = launch(null);
        EditText phone = view(activity, R.id.et_phone);
        askForCode(activity, "");
        assertEquals("Enter Mobile Number", phone.getError().toString());
        // Letters, nine digits and sixteen digits fail, while ten digits (NUMBER) and fifteen
        // digits pass. setError(null) makes each assert see a fresh error.
        for (String invalid : new String[]{"20155501ab", "201555012", "2015550123456789"}) {
            phone.setError(null);
            askForCode(activity, invalid);
            assertEquals(invalid, "Invalid Mobile Number", String.valueOf(phone.getError()));
        }
        // Rejected numbers log no SMS.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());

        askForCode(activity, "201555012345678");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").get(0).msg.startsWith("SMS to +1201555012345678:"));
        assertEquals(View.VISIBLE, view(activity, R.id.layout_checkotp).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.layout_getotp).getVisibility());
        assertEquals("+1201555012345678", ((TextView) view(activity, R.id.text_show)).getText().toString());
        assertFalse(view(activity, R.id.btn_resend).isEnabled());
        idleFor(1000);
        // One second into the first wait the countdown reads 0 min and some fifty seconds. This
        // fits the one-minute wait that resendSendsThreeTimesWithGrowingWaits idles past.
        assertTrue(((TextView) view(activity, R.id.timershow2)).getText().toString().startsWith("Resend OTP Again 0 min, 5"));
    }

    @Test
    public void keyboardActionOnTheNumberSendsTheCode() {
        Authentication activity = launch(null);
        EditText phone = view(activity, R.id.et_phone);
        phone.setText(NUMBER);
        phone.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").get(0).msg.startsWith("SMS to +1" + NUMBER));
        assertEquals(View.VISIBLE, view(activity, R.id.layout_checkotp).getVisibility());
        assertFalse(view(activity, R.id.btn_resend).isEnabled());

        // While the change timer keeps "Get OTP" disabled, the keyboard sends nothing either.
        view(activity, R.id.btn_change).performClick();
        phone.onEditorAction(EditorInfo.IME_ACTION_SEND);
        view(activity, R.id.btn_change).performClick();
        phone.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        // The first change has no wait, so the next keyboard send goes out and makes two logs. The
        // second change starts the two-minute wait, so the last send is dropped.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAuth").size());
    }

    @Test
    public void verifyCodeSignsInStoresTheNumberAndOpensTheExtensions() {
        Authentication activity = launch(null);
        askForCode(activity, NUMBER);
        EditText code = view(activity, R.id.otp_code);
        enterCode(activity, "");
        assertEquals("Enter OTP", code.getError().toString());
        enterCode(activity, "12345");
        assertEquals("Enter 6 Digit OTP", code.getError().toString());
        String right = lastCode();
        // The right code plus one, wrapped and zero-padded, always differs from the right code and
        // stays six digits; for example, 999999 gives 000000.
        enterCode(activity, String.format("%06d", (Integer.parseInt(right) + 1) % 1000000));
        assertEquals("Invalid OTP", code.getError().toString());
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        enterCode(activity, right);
        // The signed-in number is stored under New_Tag/value with its +1 prefix.
        assertEquals("+1" + NUMBER, app.getSharedPreferences("New_Tag", Context.MODE_PRIVATE).getString("value", ""));
        assertEquals(Extension_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeNumberWaitsLongerEachTimeThenStops() {
        Authentication activity = launch(null);
        View change = view(activity, R.id.btn_change);
        View getOtp = view(activity, R.id.btn_getotp);
        askForCode(activity, NUMBER);
        change.performClick();
        assertEquals(View.VISIBLE, view(activity, R.id.layout_getotp).getVisibility());
        assertTrue(getOtp.isEnabled());
        // The first change costs nothing; later ones wait 2, then 10, then 30 minutes. One second
        // in, the timer shows one minute less than the wait, such as "Try Again 1 min" for 2. Then
        // 1000 ms plus minutes*60000-1000 re-enables Get OTP at exactly the wait.
        for (int minutes : new int[]{2, 10, 30}) {
            askForCode(activity, NUMBER);
            change.performClick();
            idleFor(1000);
            assertFalse(getOtp.isEnabled());
            assertTrue(((TextView) view(activity, R.id.timershow1)).getText().toString().startsWith("Try Again " + (minutes - 1) + " min"));
            idleFor(minutes * 60000L - 1000);
            assertTrue(getOtp.isEnabled());
        }
        // After the third wait, a change no longer leaves the code step.
        askForCode(activity, NUMBER);
        change.performClick();
        assertEquals(View.VISIBLE, view(activity, R.id.layout_checkotp).getVisibility());
    }

    @Test
    public void resendSendsThreeTimesWithGrowingWaits() {
        Authentication activity = launch(null);
        View resend = view(activity, R.id.btn_resend);
        askForCode(activity, NUMBER);
        // Lets the first one-minute wait after sending pass, so resend is enabled.
        idleFor(60000);
        for (int minutes : new int[]{2, 10, 30}) {
            int sent = ShadowLog.getLogsForTag("FirebaseAuth").size();
            resend.performClick();
            idleFor(1000);
            assertEquals(sent + 1, ShadowLog.getLogsForTag("FirebaseAuth").size());
            assertFalse(resend.isEnabled());
            idleFor(minutes * 60000L - 1000);
            assertTrue(resend.isEnabled());
        }
        // A fourth resend sends nothing.
        int sent = ShadowLog.getLogsForTag("FirebaseAuth").size();
        resend.performClick();
        idle();
        assertEquals(sent, ShadowLog.getLogsForTag("FirebaseAuth").size());
    }

    @Test
    public void linksOpenThePreviewOfTheirKind() {
        Authentication activity = launch("https://selsavik.in/aix=3?ref=share");
        // The query is dropped and = becomes /, the form from which Preview_Activity's
        // (aix|aia)/(digits) pattern reads position 3.
        assertEquals("https://selsavik.in/aix/3", Authentication.redirect_url);
        askForCode(activity, NUMBER);
        enterCode(activity, lastCode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preview_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("extension", next.getStringExtra("screen"));

        // No sign-in step here: the user from the first part is still signed in, so the link
        // routes at once. The inner url is used, and the letters after the digits are dropped.
        activity = launch("https://selsavik.in/open?url=https://selsavik.in/aia=2abc");
        assertEquals("https://selsavik.in/aia/2", Authentication.redirect_url);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("project", next.getStringExtra("screen"));

        activity = launch("https://selsavik.in/about");
        // A selsavik.in link without aix or aia starts nothing, even with a user signed in.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void returningUserIsRoutedWithoutTheForm() {
        signInAndLeave(NUMBER);
        Authentication activity = launch(null);
        assertEquals(Extension_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        idleFor(2000);
        assertEquals(View.GONE, view(activity, R.id.layout_login).getVisibility());
    }

    @Test
    public void disabledReturningUserWithStorageGrantedIsClosed() {
        // Accounts marked in the stand-in stay marked for the whole run: each test marks its own.
        signInAndLeave("2015550111");
        FirebaseAuth.getInstance().markAccount("+12015550111", "ERROR_USER_DISABLED");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // mkdirs returning true shows the folder is new, so the disabled launch finds it present.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/SelsaVik").mkdirs());
        Authentication activity = launch(null);
        assertEquals("Account Disable", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A reload that fails for another reason is no disabled account: the screen stays.
        signInAndLeave("2015550144");
        FirebaseAuth.getInstance().markAccount("+12015550144", "ERROR_USER_NOT_FOUND");
        assertFalse(launch(null).isFinishing());
    }

    @Test
    public void signInOfABlockedAccountFails() {
        // Marked before any sign-in, so this launch shows the form and the failure appears only
        // when the code is entered.
        FirebaseAuth.getInstance().markAccount("+12015550122", "ERROR_USER_DISABLED");
        Authentication activity = launch(null);
        askForCode(activity, "2015550122");
        enterCode(activity, lastCode());
        // The error text toast comes first and a Permission Denied toast last. The screen stays,
        // and nothing is started.
        assertTrue(ShadowToast.showedToast("User account has been disabled"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same activity is reused, and a not-found account leaves its message as the latest
        // toast.
        FirebaseAuth.getInstance().markAccount("+12015550133", "ERROR_USER_NOT_FOUND");
        askForCode(activity, "2015550133");
        enterCode(activity, lastCode());
        assertEquals("No matching account found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installIsTrueTwoSecondsAfterLaunchOnlyFromThePlayStore() {
        // com.android.vending is the Play Store's installer name; install turns true only at the 2
        // s mark.
        app.getPackageManager().setInstallerPackageName("com.selsavik", "com.android.vending");
        launch(null);
        idleFor(1900);
        assertFalse(Authentication.install);
        idleFor(100);
        assertTrue(Authentication.install);

        // Any other installer leaves install false even after the 2 s mark.
        app.getPackageManager().setInstallerPackageName("com.selsavik", "com.example.store");
        launch(null);
        idleFor(2000);
        assertFalse(Authentication.install);
    }

    @Test
    public void pushIdLandsInPlayerId() {
        final String[] id = new String[1];
        // Registered before launch; the asserts need the handler to have run during launch and
        // compare its id with what Authentication stored.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                id[0] = userId;
            }
        });
        launch(null);
        assertEquals(id[0], Authentication.player_id);
        assertFalse(id[0].isEmpty());
    }
}
