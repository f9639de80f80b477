/*
 * Stand-in for Firebase Authentication's account error (a sign-in service, not served here):
 * ERROR_USER_DISABLED or ERROR_USER_NOT_FOUND.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidUserException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
