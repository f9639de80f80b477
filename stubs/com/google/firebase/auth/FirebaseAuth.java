/*
 * Stand-in for Firebase Authentication (a sign-in service, not served here): phone sign-in kept on
 * this device. verifyPhoneNumber sends a random 6-digit code that is logged under the tag
 * "FirebaseAuth" in place of the SMS; signInWithCredential takes only that code.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    final Map<String, String[]> sentCodes = new HashMap<>();
    private final Map<String, String> accountErrors = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(@NonNull PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String[] sent = sentCodes.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.smsCode)) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The verification code is invalid."));
        } else if (accountErrors.containsKey(sent[0])) {
            source.setException(accountError(sent[0]));
        } else {
            setCurrentUser(new FirebaseUser(this, sent[0]));
            source.setResult(new AuthResult());
        }
        return source.getTask();
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /**
     * Stands for the Firebase console: ERROR_USER_DISABLED disables the account of the number,
     * ERROR_USER_NOT_FOUND deletes it. Its sign-in and reload fail with that code from then on.
     * Only tests and runs call it.
     */
    public void markAccount(String phoneNumber, String errorCode) {
        accountErrors.put(phoneNumber, errorCode);
    }

    FirebaseAuthInvalidUserException accountError(String phoneNumber) {
        String errorCode = accountErrors.get(phoneNumber);
        return errorCode == null ? null : new FirebaseAuthInvalidUserException(errorCode, "The account of " + phoneNumber + ": " + errorCode);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : new ArrayList<>(listeners)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
