/* Stand-in for Firebase Authentication's wrong-code error (a sign-in service, not served here). */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode + ": " + detailMessage);
    }
}
