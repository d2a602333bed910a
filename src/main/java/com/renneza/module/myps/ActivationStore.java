/*
 * Reads and clears the login session kept in the default preferences and decodes its JSON values
 * with Gson; the class has no method that writes the token, details or activation. Login and
 * activation state are judged only by whether the stored strings are non-empty.
 */
package com.renneza.module.myps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Objects;

import app.license.CheckActivation;
import app.license.UserDetail;

/**
 * The account session over the default preferences: "user_token", "user_details" (JSON) and
 * "user_activation" (JSON of a CheckActivation).
 */
public class ActivationStore {
    public final SharedPreferences preferences;
    public final Gson gson = new Gson();

    public ActivationStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getAccessToken() {
        return preferences.getString("user_token", "");
    }

    public boolean isLoggedIn() {
        // An empty stored token counts as logged out, the same as a missing key.
        return !getAccessToken().isEmpty();
    }

    public boolean hasActivation() {
        // Only checks that some string is stored; it does not parse it, so getActivation can still
        // fail on malformed JSON.
        return !preferences.getString("user_activation", "").isEmpty();
    }

    /**
     * Throws NullPointerException when no activation is stored.
     */
    public CheckActivation getActivation() {
        // A missing key reads as null, Gson turns a null string into a null object, and
        // requireNonNull then throws; check hasActivation first.
        return Objects.requireNonNull(gson.fromJson(preferences.getString("user_activation", null), CheckActivation.class));
    }

    public void removeActivation() {
        preferences.edit().remove("user_activation").apply();
    }

    /**
     * Null when no user details are stored.
     */
    public UserDetail getUserDetails() {
        return gson.fromJson(preferences.getString("user_details", null), UserDetail.class);
    }

    public void logout() {
        // One editor removes all three keys in a single apply, so the token, details and
        // activation go together.
        preferences.edit().remove("user_token").remove("user_details").remove("user_activation").apply();
    }
}
