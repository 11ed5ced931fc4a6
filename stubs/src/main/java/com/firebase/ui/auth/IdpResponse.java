/*
 * Stand-in for FirebaseUI Auth (a sign-in service, not rebuilt): the sign-in answer. signIn plays
 * the sign-in screen: it signs the phone number into FirebaseAuth, without verifying it, and
 * gives the Intent to return. Nothing fails here, so an answer never carries an error.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

public class IdpResponse {

    private static final String EXTRA_PHONE_NUMBER = "com.firebase.ui.auth.PHONE_NUMBER";

    private final User user;

    private IdpResponse(String phoneNumber) {
        this.user = new User(phoneNumber);
    }

    public static Intent signIn(String phoneNumber) {
        FirebaseAuth.getInstance().signInWithPhoneNumber(phoneNumber);
        return new Intent().putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
    }

    /** null when the screen was left without an answer. */
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_PHONE_NUMBER) ? null : new IdpResponse(data.getStringExtra(EXTRA_PHONE_NUMBER));
    }

    public User getUser() {
        return user;
    }

    public FirebaseUiException getError() {
        return null;
    }

    public static class User {
        private final String phoneNumber;

        User(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    /** The type of a sign-in error; none happens here. */
    public abstract static class FirebaseUiException extends Exception {
        public abstract int getErrorCode();
    }
}
