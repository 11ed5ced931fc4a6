/*
 * Stand-in for Firebase Authentication (a sign-in service, not rebuilt). Nothing is verified: the
 * phone number that the sign-in answer carries is signed in as it is, and the user's uid is
 * derived from that number the same way every time (the first 28 hex digits of its SHA-1). The
 * number is kept in the running application's preferences, as a sign-in survives a restart.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        String phoneNumber = preferences().getString("phone_number", null);
        return phoneNumber == null ? null : new FirebaseUser(uidOf(phoneNumber));
    }

    /** Called by the sign-in stand-in once the answer holds a phone number. */
    public void signInWithPhoneNumber(String phoneNumber) {
        preferences().edit().putString("phone_number", phoneNumber).commit();
    }

    private static SharedPreferences preferences() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    private static String uidOf(String phoneNumber) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(phoneNumber.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
