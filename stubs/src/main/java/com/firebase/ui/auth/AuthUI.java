/*
 * Stand-in for FirebaseUI Auth (a sign-in service, not rebuilt): builds the sign-in Intent. No
 * screen answers it here; whoever plays the phone's part answers it with IdpResponse.signIn.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public class AuthUI {

    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";

    public static AuthUI getInstance() {
        return new AuthUI();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {

        public static class PhoneBuilder {

            /** The phone screen's country; nothing here reads it. */
            public PhoneBuilder setDefaultCountryIso(String iso) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        /** Smart Lock keeps credentials on a phone; nothing here keeps them. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean credentials, boolean hints) {
            return this;
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
