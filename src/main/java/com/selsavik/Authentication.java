/*
 * Drives phone-number sign-in with the platform's phone auth, then routes a signed-in user to
 * another screen based on the deep link that opened the activity. onCreate reads the link into the
 * static redirect_url, wires the views and builds an auth state listener that onStart registers.
 * Sending a code goes through sendVerificationCode and mCallbacks, and checking it goes through
 * verifySignInCode and signInWithPhoneAuthCredential, which saves the number to SharedPreferences
 * so later launches route at once. Two CountDownTimers throttle resends and number changes, and
 * the shared isCanceled_resend and isCanceled_change flags let each timer stop itself on its next
 * tick. A disabled account clears a download folder and exits.
 */
package com.selsavik;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.hbb20.CountryCodePicker;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Authentication extends AppCompatActivity {

    Typeface typeface;
    TextView textView;

    RelativeLayout layout_getotp, layout_checkotp;
    TextView text_number, tv_change, tv_resend, btn_change;
    CountryCodePicker countryCodePicker;
    Button btn_getotp, btn_otpcheck, btn_resend;
    EditText etPhone, editTextCode;
    Toolbar toolbar;
    ProgressDialog progressDialog;

    public FirebaseAuth mAuth;
   public FirebaseAuth.AuthStateListener authStateListener;
   public LinearLayout layout_louncer,layout_login;
   public AppBarLayout layout_toolbar;

    /**
     * Polled by the resend and change timers on every tick; setting one to true makes that timer
     * cancel itself and clear its label within about a second.
     */
    private boolean isCanceled_resend = false;
    private boolean isCanceled_change = false;

    /**
     * These statics outlive this activity instance and can be read from other classes, so values
     * from an earlier launch in the same process persist until overwritten.
     */
    public static boolean install=false;
    public static String android_id,show_number="";
    public static String installer="";
    FirebaseAnalytics mFirebaseAnalytics;

    CountDownTimer countDownTimer_change,countDownTimer_resend;
    String codeSent;
    public static String redirect_url ="";
    public String get_number="";

    public static String new_tag = "New_Tag";
    public static String Value = "value";
    public static SharedPreferences sharedpreferences;
    public static boolean ads_show=true;
    public static boolean new_user=false;
    public static String player_id="";
    public static boolean finish=false;

    /**
     * Press counters for btn_resend and btn_change; they only ever grow within this instance, so
     * each press picks a longer throttle until the branches run out.
     */
    int resend = 0;
    int change = 0;
    /**
     * Holds the number saved after a successful sign-in, or "" if none was ever saved; the auth
     * listener routes only when it is non-empty.
     */
    public String onetime = "";
    PhoneAuthCredential credential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Cleared first because the field is static and could still hold a link from a previous
        // launch in the same process.
        redirect_url="";

        // Runs before the listener is registered in onStart, so routing always sees this launch's
        // link.
        Redirect_Link();

        // The handler may fire later; player_id stays "" until a non-null id arrives.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                if(playerId!=null) {
                    player_id=playerId;
                }
            }
        });

        layout_louncer=(LinearLayout)findViewById(R.id.layout_louncer);
        layout_login=(LinearLayout)findViewById(R.id.layout_login);
        layout_toolbar=(AppBarLayout)findViewById(R.id.layout_toolbar);

        typeface = Typeface.createFromAsset(getAssets(), "gotham.otf");
        textView = findViewById(R.id.app_name);
        textView.setTypeface(typeface);

        sharedpreferences = getSharedPreferences(new_tag, Context.MODE_PRIVATE);
        // Read once here; a sign-in later in this instance does not update this field.
        onetime = sharedpreferences.getString(Value, "");

        if (isNetworkConnected()) {

            // mAuth and authStateListener are only created when a network is present, so with no
            // network both stay null.
            mAuth = FirebaseAuth.getInstance();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

                authStateListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                        final FirebaseUser currentUser = firebaseAuth.getCurrentUser();

                        if (currentUser != null) {

                            // Reloading fetches the user from the server, which is how a disabled
                            // account shows up as a failed task with ERROR_USER_DISABLED.
                            currentUser.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {

                                        // A signed-in user with no stored number gets no routing
                                        // here, and the login layout is not shown either.
                                        if(!onetime.equals("")) {
                                        // Only selsavik.in links containing "aix" or "aia" open
                                        // Preview_Activity. Any other selsavik.in link leads
                                        // nowhere, and a non-selsavik link goes to
                                        // Extension_Activity.
                                        if(redirect_url.contains("selsavik.in")) {
                                            if (redirect_url.contains("aix")) {
                                                Intent intent = new Intent(Authentication.this, Preview_Activity.class);
                                                intent.putExtra("screen", "extension");
                                                // When the static finish flag is set, this activity
                                                // closes instead of opening the preview, and the
                                                // flag is reset so the next pass routes normally.
                                                if (finish) {
                                                    finish=false;
                                                    finish();
                                                } else {
                                                    layout_login.setVisibility(View.GONE);
                                                    layout_louncer.setVisibility(View.VISIBLE);
                                                    startActivity(intent);
                                                }
                                            } else if (redirect_url.contains("aia")) {
                                                Intent intent = new Intent(Authentication.this, Preview_Activity.class);
                                                intent.putExtra("screen", "project");
                                                if (finish) {
                                                    finish=false;
                                                    finish();
                                                } else {
                                                    layout_login.setVisibility(View.GONE);
                                                    layout_louncer.setVisibility(View.VISIBLE);
                                                    startActivity(intent);
                                                }
                                            }
                                        }else{
                                            Intent intent = new Intent(Authentication.this, Extension_Activity.class);
                                            startActivity(intent);
                                       }
                                        }
                                    } else if (task.getException() instanceof FirebaseAuthInvalidUserException
                                            && ((FirebaseAuthInvalidUserException) task.getException()).getErrorCode().equals("ERROR_USER_DISABLED")) {
                                        // From API 23 the storage permissions must be granted at
                                        // runtime, so the deletion is deferred to
                                        // permissionlistener.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            New_Permission();
                                        } else {
                                            File folderpath = new File(Environment.getExternalStorageDirectory() + "/Download/SelsaVik");
                                            if (folderpath.isDirectory()) {
                                                String filedata[] = folderpath.list();
                                                // Deletes each entry, and after the last one sends
                                                // the user to the home screen and ends the process,
                                                // so nothing after the loop runs for a non-empty
                                                // folder.
                                                for (int j = 0; j < filedata.length; j++) {
                                                    new File(folderpath, filedata[j]).delete();
                                                    if (j == filedata.length-1) {
                                                        Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                                                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                        startMain.addCategory(Intent.CATEGORY_HOME);
                                                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(startMain);
                                                        finish();
                                                        System.exit(0);
                                                    }
                                                }

                                                // Reached only when the folder held no entries,
                                                // because a non-empty listing ends the process
                                                // inside the loop.
                                                if(folderpath.list()==null) {
                                                    Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }else if(folderpath.list().length == 0) {
                                                    Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        }

                                    }
                                }
                            });
                        } else {
                            // No user signed in: the launcher layout stays up for 2 seconds before
                            // the toolbar and login layout replace it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    layout_louncer.setVisibility(View.GONE);
                                    layout_toolbar.setVisibility(View.VISIBLE);
                                    layout_login.setVisibility(View.VISIBLE);
                                }
                            }, 2000);
                        }
                    }
                };
            } else {
            // The view setup below still runs without a network so the layout is complete behind
            // the dialog, but mAuth stays null.
            No_Internet();
        }
        install();

        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setTitle("Deep Host");

        layout_getotp = (RelativeLayout) findViewById(R.id.layout_getotp);
        layout_checkotp = (RelativeLayout) findViewById(R.id.layout_checkotp);
        // Only the phone-entry layout is visible at start; onCodeSent swaps it for the code-entry
        // layout.
        layout_checkotp.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please wait ...");

        text_number = (TextView) findViewById(R.id.text_show);
        btn_change = (TextView) findViewById(R.id.btn_change);
        text_number.setGravity(Gravity.CENTER);

        btn_otpcheck = (Button) findViewById(R.id.btn_otpcheck);

        tv_change = (TextView) findViewById(R.id.timershow1);
        tv_resend = (TextView) findViewById(R.id.timershow2);

        btn_resend = (Button) findViewById(R.id.btn_resend);
        btn_getotp = (Button) findViewById(R.id.btn_getotp);

        etPhone = (EditText) findViewById(R.id.et_phone);
        editTextCode = (EditText) findViewById(R.id.otp_code);

        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        countryCodePicker.setHintExampleNumberType(CountryCodePicker.PhoneNumberType.MOBILE);
        // Links the picker to etPhone so getFullNumber returns the country code followed by the
        // typed digits, without a leading "+".
        countryCodePicker.registerCarrierNumberEditText(etPhone);
        // Only a start value; both send paths overwrite get_number with the full number before
        // sending.
        get_number = etPhone.getText().toString();

        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Presses 1 to 4 map to no wait, 2, 10 and 30 minutes before a new code can be
                // requested; a fifth press and later match no branch and do nothing.
                change++;

                if (change == 1) {
                    //no Timer
                    isCanceled_resend = true;
                    isCanceled_change = true;
                    btn_change.setVisibility(View.GONE);
                    text_number.setGravity(Gravity.CENTER);
                    text_number.setText(getString(R.string.registerd_number));
                    layout_getotp.setVisibility(View.VISIBLE);
                    layout_checkotp.setVisibility(View.GONE);
                } else if (change == 2) {
                    //2 min Timer
                    isCanceled_resend = true;
                    isCanceled_change = true;
                    // Change_Timer disables btn_getotp, and only that timer's onFinish enables it
                    // again.
                    Change_Timer(120000);
                    btn_getotp.setEnabled(false);
                    btn_change.setVisibility(View.GONE);
                    text_number.setGravity(Gravity.CENTER);
                    text_number.setText(getString(R.string.registerd_number));
                    layout_getotp.setVisibility(View.VISIBLE);
                    layout_checkotp.setVisibility(View.GONE);
                } else if (change == 3) {
                    //10 min Timer
                    isCanceled_resend = true;
                    isCanceled_change = true;
                    Change_Timer(600000);
                    btn_getotp.setEnabled(false);
                    btn_change.setVisibility(View.GONE);
                    text_number.setText(getString(R.string.registerd_number));
                    text_number.setGravity(Gravity.CENTER);
                    layout_getotp.setVisibility(View.VISIBLE);
                    layout_checkotp.setVisibility(View.GONE);
                } else if (change == 4) {
                    //30 min Timer
                    isCanceled_resend = true;
                    isCanceled_change = true;
                    Change_Timer(1800000);
                    btn_getotp.setEnabled(false);
                    btn_change.setVisibility(View.GONE);
                    text_number.setText(getString(R.string.registerd_number));
                    text_number.setGravity(Gravity.CENTER);
                    layout_getotp.setVisibility(View.VISIBLE);
                    layout_checkotp.setVisibility(View.GONE);
                }
            }
        });

        btn_getotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field is rejected before the full number is read; the keyboard action
                // path skips this check.
                if (etPhone.getText().toString().equals("")) {
                    etPhone.setError("Enter Mobile Number");

                } else {
                    // Validation below uses the raw typed text, while the code is sent to this
                    // full number with the country code.
                    get_number = countryCodePicker.getFullNumber();
                    if (isValidMobile(etPhone.getText().toString())) {

                        sendVerificationCode();

                        // Both flags stop any running timers; Resend_Timer then sets the resend
                        // flag back to false for its own countdown.
                        isCanceled_resend = true;
                        isCanceled_change = true;
                        Resend_Timer(60000);

                    } else {
                        etPhone.setError("Invalid Mobile Number");
                    }
                }
            }
        });

        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A hardware Enter key gives both a down and an up event; only the down event is
                // handled, so the number is sent once.
                if (i == EditorInfo.IME_NULL && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Unlike the button, this path skips the empty check. Like it, it sends nothing
                // while the change timer keeps the button disabled, and starts the resend timer.
                if (!btn_getotp.isEnabled()) {
                    return true;
                }
                get_number = countryCodePicker.getFullNumber();
                if (isValidMobile(etPhone.getText().toString())) {
                    sendVerificationCode();
                    isCanceled_resend = true;
                    isCanceled_change = true;
                    Resend_Timer(60000);
                } else {
                    etPhone.setError("Invalid Mobile Number");
                }
                return true;
            }
        });

        editTextCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Same key filter as the phone field, so a hardware Enter submits the code only
                // once.
                if (i == EditorInfo.IME_NULL && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                String code = editTextCode.getText().toString();
                if (code.equals("")) {
                    editTextCode.setError("Enter OTP");
                } else if (code.length() < 6) {
                    editTextCode.setError("Enter 6 Digit OTP");
                } else {
                    verifySignInCode();
                }
                return true;
            }
        });

        btn_otpcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = editTextCode.getText().toString();
                if (code.equals("")) {
                    editTextCode.setError("Enter OTP");
                } else if (code.length() < 6) {
                    editTextCode.setError("Enter 6 Digit OTP");
                } else {
                    verifySignInCode();
                }
            }
        });

        btn_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each press waits longer than the last (2, 10, then 30 minutes) and sends a new
                // code to the last get_number; from the fourth press on nothing happens.
                resend++;
                if (resend == 1) {
                    //2 min Timer
                    isCanceled_resend = true;
                    isCanceled_change = true;
                    // The timer starts before sending so btn_resend is disabled before the request
                    // goes out.
                    Resend_Timer(120000);
                    sendVerificationCode();
                } else if (resend == 2) {
                    //10 min Timer
                    isCanceled_resend = true;
                    isCanceled_change = true;
                    Resend_Timer(600000);
                    sendVerificationCode();
                } else if (resend == 3) {
                    //30 min Timer
                    isCanceled_resend = true;
                    isCanceled_change = true;
                    Resend_Timer(1800000);
                    sendVerificationCode();
                }
            }
        });
    }
    /**
     * Disables btn_resend for millis milliseconds and shows the time left; a running resend timer
     * is cancelled and replaced, and the change flag is set so a running change timer stops on its
     * next tick.
     */
    private void Resend_Timer(int millis) {

        isCanceled_resend = false;
        isCanceled_change = true;
        btn_resend.setEnabled(false);

        if (countDownTimer_resend != null)
            countDownTimer_resend.cancel();

        // Ticks every 1000 ms; a tick that finds isCanceled_resend set cancels the timer, so
        // onFinish never runs and btn_resend stays disabled.
        countDownTimer_resend = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                if (isCanceled_resend) {
                    cancel();
                    tv_resend.setText("");
                    return;
                }
                // Minutes are whole minutes left and seconds are the remainder: for 125000 ms,
                // toMinutes gives 2 and 125 - 120 gives 5, so the label reads "2 min, 5 sec".
                tv_resend.setText("Resend OTP Again " + String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            }
            // The only place that enables btn_resend again after a countdown.
            public void onFinish() {
                tv_resend.setText("");
                btn_resend.setEnabled(true);
            }
        }.start();
    }
    /**
     * Disables btn_getotp for millis milliseconds and shows the wait; it mirrors Resend_Timer with
     * the flags reversed, so starting it stops a running resend countdown.
     */
    private void Change_Timer(int millis) {

        isCanceled_resend = true;
        isCanceled_change = false;
        btn_getotp.setEnabled(false);

        if (countDownTimer_change != null)
            countDownTimer_change.cancel();

        countDownTimer_change = new CountDownTimer(millis, 1000) {
            // A tick that finds isCanceled_change set cancels the timer, which skips onFinish, so
            // btn_getotp is not enabled again by this timer.
            public void onTick(long millisUntilFinished) {
                if (isCanceled_change) {
                    cancel();
                    tv_change.setText("");
                    return;
                }
                tv_change.setText("Try Again " + String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }
            // The only place that enables btn_getotp again after a number-change wait.
            public void onFinish() {
                tv_change.setText("");
                btn_getotp.setEnabled(true);
            }
        }.start();
    }
    /**
     * Receives the results of verifyPhoneNumber: an automatic verification signs in straight away,
     * a failure only hides the progress dialog, and a sent code switches the screen to code entry.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // The credential arrives without the user typing a code, so it takes the same sign-in
            // path as a typed one.
            signInWithPhoneAuthCredential(phoneAuthCredential);
        }
        @Override
        public void onVerificationFailed(FirebaseException e) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Verification Failed", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // The verification id from the provider; verifySignInCode pairs it with the typed
            // code, so it must be set before the code can be checked.
            codeSent = s;
            progressDialog.dismiss();
            if (codeSent != null) {
                layout_getotp.setVisibility(View.GONE);
                layout_checkotp.setVisibility(View.VISIBLE);
                // Built from the picker at this moment, so the shown number matches the one just
                // sent as long as the picker was not changed in between.
                show_number= "+"+countryCodePicker.getFullNumber();
                text_number.setGravity(Gravity.START);
                text_number.setText(show_number);
                btn_change.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Hides the keyboard, shows the progress dialog, and builds a credential from the stored
     * verification id and the typed code before signing in with it.
     */
    private void verifySignInCode() {
        Hide_Key(editTextCode);
        progressDialog.show();
        String code = editTextCode.getText().toString();
        credential = PhoneAuthProvider.getCredential(codeSent, code);
        signInWithPhoneAuthCredential(credential);
    }
    /**
     * Signs in and, on success, saves the number and routes on redirect_url; failures hide the
     * dialog and show a message that depends on the exception type and error code.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential).addOnCompleteListener(Authentication.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    progressDialog.dismiss();
                    // Recomputed from the picker rather than taken from the credential, then
                    // stored below under the Value key.
                    show_number="+"+countryCodePicker.getFullNumber();
                    isCanceled_resend = true;
                    isCanceled_change = true;

                    // Once saved, a later launch reads it into onetime, and the auth listener
                    // routes a signed-in user without going through login.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(Value, show_number);
                    editor.apply();
                    // Static, so it stays true for other classes for the rest of the process.
                    new_user=true;

                    // The same routing rules as in the auth state listener: "aix" before "aia",
                    // and selsavik.in links matching neither start nothing.
                    if(redirect_url.contains("selsavik.in")) {
                        if (redirect_url.contains("aix")) {

                            Intent intent = new Intent(Authentication.this, Preview_Activity.class);
                            intent.putExtra("screen", "extension");
                            if (finish) {
                                finish=false;
                                finish();
                            } else {
                                layout_login.setVisibility(View.GONE);
                                layout_louncer.setVisibility(View.VISIBLE);
                                startActivity(intent);
                            }
                        } else if (redirect_url.contains("aia")) {

                            Intent intent = new Intent(Authentication.this, Preview_Activity.class);
                            intent.putExtra("screen", "project");
                            if (finish) {
                                finish=false;
                                finish();
                            } else {
                                layout_login.setVisibility(View.GONE);
                                layout_louncer.setVisibility(View.VISIBLE);
                                startActivity(intent);
                            }
                        }
                    }else{

                            Intent intent = new Intent(Authentication.this, Extension_Activity.class);
                            startActivity(intent);

                    }
                } else {
                       // For a failed task this branch and the onFailure listener below both run,
                       // so an invalid code sets the field error and also shows a toast.
                       if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        progressDialog.dismiss();
                        editTextCode.setError("Invalid OTP");
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // Dismissing again is harmless if the dialog was already hidden by the completion
                // listener.
                progressDialog.dismiss();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    notifyUser("Invalid OTP");
                } else if (e instanceof FirebaseAuthInvalidUserException) {
                    String errorCode =
                            ((FirebaseAuthInvalidUserException) e).getErrorCode();

                    // Only two error codes get a message; any other user error just closes the
                    // progress dialog.
                    if (errorCode.equals("ERROR_USER_NOT_FOUND")) {
                        notifyUser("No matching account found");
                    } else if (errorCode.equals("ERROR_USER_DISABLED")) {
                        notifyUser("User account has been disabled");

                        // Same deletion and exit steps as the disabled case in the auth state
                        // listener, chosen by API level in the same way.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            New_Permission();
                        } else {
                            File folderpath = new File(Environment.getExternalStorageDirectory() + "/Download/SelsaVik");
                            if (folderpath.isDirectory()) {
                                String filedata[] = folderpath.list();

                                for (int j = 0; j < filedata.length; j++) {
                                    new File(folderpath, filedata[j]).delete();
                                    if (j == filedata.length-1) {
                                        Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                                        startMain.addCategory(Intent.CATEGORY_HOME);
                                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(startMain);
                                        finish();
                                        System.exit(0);
                                    }
                                }

                                if(folderpath.list()==null) {
                                    Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                                    finish();
                                }else if(folderpath.list().length == 0) {
                                    Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                    }
                }
            }
        });
    }
    /**
     * Shows the progress dialog and asks the provider to text a code to "+" plus get_number, with
     * a 60 second timeout; results come back through mCallbacks bound to this activity.
     */
    private void sendVerificationCode() {

        progressDialog.show();
        Hide_Key(etPhone);

        PhoneAuthProvider.getInstance().verifyPhoneNumber("+"+(get_number), 60, TimeUnit.SECONDS, this, mCallbacks);
    }
    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void Hide_Key(EditText view) {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Accepts text of 10 to 15 characters that does not fully match the a_to_z pattern resource;
     * Pattern.matches needs the whole string to match, so text that matches the pattern only in
     * part still passes.
     */
    private boolean isValidMobile(String phone) {

        if (Pattern.matches(getString(R.string.a_to_z), phone)) {
            return false;
        } else if (phone.length() < 10) {
            return false;
        } else if (phone.length() > 15) {
            return false;
        }
        return true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // mAuth is only set up when the network was available in onCreate
        if (isNetworkConnected() && mAuth != null) {
            mAuth.addAuthStateListener(authStateListener);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // authStateListener is only assigned next to mAuth in onCreate, so a non-null listener
        // means mAuth is set.
        if (authStateListener != null) {
            mAuth.removeAuthStateListener(authStateListener);
        }
    }
    /**
     * Stops both timers, brings up the home screen and ends the whole process instead of returning
     * to a previous activity.
     */
    @Override
    public void onBackPressed() {
        isCanceled_resend = true;
        isCanceled_change = true;
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
        System.exit(0);
    }
    /**
     * True when an active network exists, even if it cannot reach the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
    /**
     * The dialog cannot be dismissed by tapping outside it; its one button finishes the activity.
     */
    public void No_Internet() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle("No Internet Connection");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIcon(R.drawable.ic_cloud_off_black_24dp);
        alertDialogBuilder.setPositiveButton("Exit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
        alertDialogBuilder.show();
    }
    /**
     * Reads the installer package name now; after 2 seconds the static install flag becomes true
     * only if that name contains "com.android.vending", and false otherwise, including when no
     * installer is recorded.
     */
    public void install(){
        installer=Authentication.this.getPackageManager().getInstallerPackageName(getPackageName());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(installer!=null){
                    if (installer.contains("com.android.vending")) {
                        install = true;
                    }else{
                        install = false;
                    }
                }else{
                    install = false;
                }
            }
        }, 2000);
    }
    /**
     * Turns the opening intent's URI into redirect_url by dropping any query string and turning
     * each "=" into "/"; if there is no URI, redirect_url keeps the value it already had.
     */
    public void Redirect_Link() {
        Uri data = this.getIntent().getData();
        if (data != null) {
            String url = data.toString();

            if(url.contains("?")){
                String replaceString = url.replace("?", "q");
                Pattern pattern = Pattern.compile("q");
                Matcher match = pattern.matcher(replaceString);
                if (match.find(url.indexOf("?"))) {
                    redirect_url=url.substring(0, match.start()).replace("=","/");

                }
            }else{
                redirect_url=url.replace("=","/");
            }
        }
        // A "url" query parameter overrides the value set above. Its last 3 characters are
        // dropped: for "host/p=abc" (10 chars), substring(0, 7) gives "host/p=", which then
        // becomes "host/p/". A value of 3 characters or fewer gives an empty redirect_url.
        if (data != null && data.isHierarchical()) {
            String url_parameter = data.getQueryParameter("url");
            if (url_parameter != null) {

                redirect_url=url_parameter.substring(0, Math.max(0, url_parameter.length() - 3)).replace("=","/");
            }
        }
    }
    /**
     * Shows message as a short toast using the application context.
     */
    public void notifyUser(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Asks for read and write storage permissions through TedPermission; the result arrives in
     * permissionlistener, which does the folder deletion only when both are granted.
     */
    private void New_Permission() {

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * On grant, deletes the download folder contents and exits, with the same steps as on older
     * API levels; on denial it only reports which permissions were refused.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

            File folderpath = new File(Environment.getExternalStorageDirectory() + "/Download/SelsaVik");
            if (folderpath.isDirectory()) {

                String filedata[] = folderpath.list();

                // Leaving the process after the last deletion means the checks after the loop only
                // run for an empty folder.
                for (int j = 0; j < filedata.length; j++) {
                    new File(folderpath, filedata[j]).delete();
                    if (j == filedata.length-1) {
                        Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);
                        finish();
                        System.exit(0);
                    }
                }

                if(folderpath.list()==null) {
                    Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                    finish();
                }else if(folderpath.list().length == 0) {
                    Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Account Disable", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            // The toast lists the refused permissions; nothing is deleted and the activity stays
            // open.
            Toast.makeText(Authentication.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        }
    };
}
