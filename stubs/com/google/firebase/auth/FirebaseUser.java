/*
 * Stand-in for Firebase Authentication's user (a sign-in service, not served here): the signed-in
 * phone number; reload fails once the account is disabled or deleted.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String phoneNumber;

    FirebaseUser(FirebaseAuth auth, String phoneNumber) {
        this.auth = auth;
        this.phoneNumber = phoneNumber;
    }

    public Task<Void> reload() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseAuthInvalidUserException error = auth.accountError(phoneNumber);
        if (error != null) {
            source.setException(error);
        } else {
            source.setResult(null);
        }
        return source.getTask();
    }
}
