/*
 * Client for a licensing web service that handles login, registration, passwords, license listing
 * and device activation, keeping the session token, user details and current activation in
 * preferences. Every request goes through the shared Retrofit interface from getApi, whose answers
 * are posted to the main thread. Each handler accepts only a 200 response whose body reports
 * success and otherwise builds an Exception, usually with errorMessage. Methods needing a session
 * check store.isLoggedIn first and report NotLoggedInException without a request. Flows chain:
 * register calls login, login calls loadUserDetails, changePassword logs in again, and
 * activateWithCheck deactivates before calling activate.
 */
package com.renneza.module.myps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import licensing.api.DeviceRequest;
import licensing.api.LicenseResponse;
import licensing.api.BaseResponse;
import licensing.api.ChangePasswordRequest;
import licensing.api.LicenseDetailResponse;
import licensing.api.ItemsResponse;
import licensing.api.LoginRequest;
import licensing.api.LoginResponse;
import licensing.api.RegisterRequest;
import licensing.api.CanLoginResponse;
import licensing.api.UserDetailResponse;
import errors.NotLoggedInException;
import app.brivotra.callback.ActionCallback;
import app.brivotra.callback.CheckActivationCallback;
import app.brivotra.callback.LicenseActivationCallback;
import app.brivotra.callback.ListCallback;
import app.brivotra.callback.AuthCallback;
import app.license.CheckActivation;
import app.license.UserDetail;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import util.DeviceInfo;

public class MyPsHelper {
    /**
     * Shared by every instance and by the static methods; built lazily on the first getApi call
     * and reused afterwards.
     */
    public volatile static MyPsApi api = null;
    /**
     * The app's package name, compared with the product SKU of licenses so that only licenses for
     * this app are accepted.
     */
    public final String packageName;
    public final Context context;

    /**
     * Holds the session and activation state; the response handlers write to its preferences and
     * Gson directly under the keys user_token, user_details and user_activation.
     */
    public final ActivationStore store;

    /**
     * Returns error message from Response error body or given default message
     *
     * @param body Errorbody of response
     * @param def  Default message in case something goes wrong
     * @return Message from error body or default message in case something goes wrong
     */
    public static String errorMessage(ResponseBody body, String def) {
        // A null body makes body.source() throw inside the try, so the catch returns def; any read
        // error does the same.
        try (BufferedSource bufferedSource = body.source()) {
            MediaType contentType = body.contentType();
            Charset charset = StandardCharsets.UTF_8;
            if (contentType != null) {
                // The charset comes from the content type when it names one and falls back to
                // UTF-8; bomAwareCharset then lets a byte order mark at the start of the body
                // override it.
                charset = contentType.charset(StandardCharsets.UTF_8);
            }
            String msg = bufferedSource.readString(Util.bomAwareCharset(bufferedSource, charset));
            // An empty body counts as no message and yields def.
            if (!msg.isEmpty()) {
                return msg;
            } else {
                return def;
            }
        } catch (Exception e) {
            return def;
        }
    }

    public MyPsHelper(Context context) {
        this.packageName = context.getPackageName();
        this.context = context;
        this.store = new ActivationStore(context);
    }

    public static MyPsApi getApi() {
        if (api == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://api.service.example");
            // The system property myps.base_url, where set, points the calls at another server.
            if (System.getProperty("myps.base_url") != null) {
                builder.baseUrl(System.getProperty("myps.base_url"));
            }
            Gson gson = new Gson();
            GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(gson);
            builder.addConverterFactory(gsonConverterFactory);
            builder.client(new OkHttpClient());
            // Answers reach the screens on the main thread, as on a phone.
            builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
            Retrofit retrofit = builder.build();
            api = retrofit.create(MyPsApi.class);
        }
        return api;
    }

    public static boolean isLoggedIn(Context context) {
        // A session counts as present when a non-empty user_token string is stored in the default
        // shared preferences, the key login writes the access token to.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user_token", "") != null && !PreferenceManager.getDefaultSharedPreferences(context).getString("user_token", "").equals("");
    }

    public static boolean isActivationValid(final Context context) {
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A session and a non-empty user_activation JSON, the entry activate writes, are both
        // required; otherwise the method returns false.
        if (isLoggedIn(context) && sharedPreferences.getString("user_activation", "") != null && !sharedPreferences.getString("user_activation", "").isEmpty()) {
            CheckActivation c = gson.fromJson(sharedPreferences.getString("user_activation", ""), CheckActivation.class);
            assert c != null;
            // An unlimited activation is valid without its expiration date being read.
            if (c.isUnlimited()) {
                return true;
            }
            try {
                long currentDate = new Date().getTime();
                // The expiration date is parsed as yyyyMMdd in the default locale and time zone,
                // giving the first instant of that day, so an activation counts as expired from
                // the start of its expiration day, not its end.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                long peridate = format.parse(c.getExpirationDate()).getTime();
                // A missing or unparsable date lands in the catch, so the method then returns
                // false.
                return peridate > currentDate;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isUnlimitedActivation(final Context context) {
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Reads the same stored activation as isActivationValid but only its unlimited flag, so an
        // expiring activation returns false here even while it is still valid.
        if (isLoggedIn(context) && sharedPreferences.getString("user_activation", "") != null && !sharedPreferences.getString("user_activation", "").isEmpty()) {
            CheckActivation c = gson.fromJson(sharedPreferences.getString("user_activation", ""), CheckActivation.class);
            assert c != null;
            if (c.isUnlimited()) {
                return true;
            }
        }
        return false;
    }

    /**
     * apply makes the removal visible in memory at once and writes it to disk in the background.
     */
    public static void removePreference(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * Static so it can run without a helper instance; it builds its own ActivationStore from the
     * context.
     */
    public static void checkActivation(final Context context, final CheckActivationCallback callback) {
        final ActivationStore store = new ActivationStore(context);
        // Without a session or a stored activation nothing is sent and the callback is never
        // called.
        if (store.isLoggedIn() && store.hasActivation()) {
            try {
                final CheckActivation check = store.getActivation();
                getApi().checkActivation(
                        String.format("Bearer %s", store.getAccessToken()),
                        check.getActivationId()
                ).enqueue(new Callback<LicenseDetailResponse>() {
                    @Override
                    public void onResponse(Call<LicenseDetailResponse> call, Response<LicenseDetailResponse> response) {
                        // This runs on the main thread, since getApi posts every callback through
                        // the main looper; a 200 whose body is missing or reports failure falls
                        // through to the checks below.
                        if (response.code() == 200) {
                            if (response.body() != null && response.body().success) {
                                // A successful answer still deactivates locally when the license
                                // is inactive or the activation's fingerprint is missing or
                                // differs from this device's unique identifier, so an activation
                                // recorded for another identifier is dropped here.
                                if (!response.body().result.license.isActive() || (response.body().result.fingerPrint == null || !response.body().result.fingerPrint.equals(DeviceInfo.getUniqueIdentifier(context)))) {
                                    store.removeActivation();
                                    if (callback != null) {
                                        callback.onDeactivated();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onValid(check);
                                    }
                                }
                                return;
                            }
                        }

                        // A 404 for the activation id is treated like a deactivation and clears
                        // the stored activation; every other unaccepted answer, including a 200
                        // reporting failure, becomes an error and leaves it stored.
                        if (response.code() == 404) {
                            store.removeActivation();
                            if (callback != null) {
                                callback.onDeactivated();
                            }
                        } else {
                            Exception e = new Exception(errorMessage(response.errorBody(), String.format("Error while checking activation: %s", response.toString())));
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LicenseDetailResponse> call, Throwable t) {
                        // A failed call leaves the stored activation untouched and only reports
                        // the error.
                        if (callback != null) {
                            callback.onError(t);
                        }
                    }
                });
            } catch (Exception e) {
                // The check is skipped when the stored activation can't be read
            }
        }
    }

    /**
     * On success the callback gets the UserDetail from loadUserDetails, so login succeeds only when both
     * requests do. If the detail request fails, the token stays stored.
     */
    public void login(final String userNameOrEmail, final String password, final AuthCallback callback) {
        // The login request is sent with an empty header map.
        HashMap<String, String> headers = new HashMap<>();

        getApi().login(headers, new LoginRequest(userNameOrEmail, password)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.code() == 200) {
                    LoginResponse result = response.body();
                    if (result != null && result.success) {
                        // The token is stored before loadUserDetails is called because that method
                        // starts by checking store.isLoggedIn and builds its bearer header from
                        // store.getAccessToken.
                        store.preferences.edit().putString("user_token", result.result.accessToken).apply();
                        loadUserDetails(callback);
                        return;
                    }
                }
                // Unlike most handlers here, the message is built from the response line only, not
                // from the error body.
                Exception e = new Exception(String.format("Error while login request: %s", response.toString()));
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Needs no session, so it can be used before login.
     */
    public void resetPassword(final String userNameOrEmail, final ActionCallback callback) {
        getApi().resetPassword(userNameOrEmail).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body().success) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }
                }
                Exception e = new Exception(errorMessage(response.errorBody(), "Error on password reset request"));
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    public void changePassword(final String oldPassword, final String newPassword, final ActionCallback callback) {
        // Without a session no request is made and the callback gets NotLoggedInException
        // directly.
        if (store.isLoggedIn()) {
            getApi().changePassword(
                    String.format("Bearer %s", store.getAccessToken()),
                    new ChangePasswordRequest(oldPassword, newPassword)
            ).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.code() == 200) {
                        if (response.body() != null && response.body().success) {
                            // After a successful change the helper logs in again with the cached
                            // user name and the new password, which stores a fresh token and user
                            // details; the caller gets onSuccess whether or not that login works,
                            // because the password change itself already succeeded.
                            login(store.getUserDetails().getUserName(), newPassword, new AuthCallback() {
                                @Override
                                public void onError(Throwable t) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public void onSuccess(UserDetail user) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            });
                            return;
                        }
                    }

                    Exception e = new Exception(errorMessage(response.errorBody(), String.format("Error while changing user password: %s", response.toString())));
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        } else {
            Throwable e = new NotLoggedInException();
            callback.onError(e);
        }
    }

    public void loadUserDetails(final AuthCallback callback) {
        if (store.isLoggedIn()) {
            getApi().getUserDetails(
                    String.format("Bearer %s", store.getAccessToken())
            ).enqueue(new Callback<UserDetailResponse>() {
                @Override
                public void onResponse(Call<UserDetailResponse> call, Response<UserDetailResponse> response) {
                    if (response.code() == 200) {
                        if (response.body() != null && response.body().success) {
                            UserDetailResponse.Result user = response.body().result;
                            // The user is cached as JSON under user_details before the callback is
                            // told, so the callback runs with the cache already updated.
                            store.preferences.edit().putString("user_details", store.gson.toJson(user.getUser())).apply();
                            if (callback != null) {
                                callback.onSuccess(user.getUser());
                            }
                            return;
                        }
                    }

                    Exception e = new Exception(errorMessage(response.errorBody(), String.format("Error while retrieving user details: %s", response.toString())));
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onFailure(Call<UserDetailResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        } else {
            Throwable e = new NotLoggedInException();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void register(final String firstName, final String lastName, final String userName, final String email, final String password, final AuthCallback callback) {
        // Any current session is ended first so that the token stored by the login that follows
        // belongs to the new account.
        if (store.isLoggedIn()) {
            store.logout();
        }

        getApi().register(
                new RegisterRequest(firstName, lastName, userName, email, password)
        ).enqueue(new Callback<CanLoginResponse>() {
            @Override
            public void onResponse(Call<CanLoginResponse> call, Response<CanLoginResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body().success) {
                        // A successful registration logs in with the user name, not the email, and
                        // the caller's callback then gets the combined result of login and
                        // loadUserDetails.
                        login(userName, password, callback);
                        return;
                    }
                }

                // As in login, only the response line goes into the message.
                Exception e = new Exception(String.format("Error while register request: %s", response.toString()));
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Call<CanLoginResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    public void activate(final String key, final LicenseActivationCallback callback) {
        if (store.isLoggedIn()) {
            String deviceName = null;
            // The user-set device name in Settings.Global exists only from API 25 (N_MR1); older
            // devices, or an empty setting, fall back to a name built from the manufacturer and
            // model.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                deviceName = android.provider.Settings.Global.getString(context.getContentResolver(), android.provider.Settings.Global.DEVICE_NAME);
            }
            if (TextUtils.isEmpty(deviceName)) {
                final String model = Build.MODEL;
                final String manufacturer = Build.MANUFACTURER;
                // If the model already starts with the manufacturer, ignoring case, the model
                // alone is used; otherwise the manufacturer is capitalized and put in front, so
                // manufacturer acme with model X1 gives Acme X1, while model ACME X1 stays ACME
                // X1.
                if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                    deviceName = model;
                } else {
                    deviceName = manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1).toLowerCase() + " " + model;
                }
            }

            String userHardwareInfo = DeviceInfo.getHardwareInfo();
            // The same identifier is what checkActivation later compares with the activation's
            // fingerprint.
            String uniqueIdentifier = DeviceInfo.getUniqueIdentifier(context);

            getApi().activateLicense(
                    String.format("Bearer %s", store.getAccessToken()),
                    new DeviceRequest(key, deviceName, userHardwareInfo, uniqueIdentifier)
            ).enqueue(new Callback<LicenseResponse>() {
                @Override
                public void onResponse(Call<LicenseResponse> call, Response<LicenseResponse> response) {
                    if (response.code() == 200) {
                        if (response.body() != null && response.body().success) {
                            LicenseResponse.Result data = response.body().result;
                            // The activation is kept only when the license is active and its
                            // product SKU exactly equals the package name; otherwise nothing is
                            // stored and the caller gets an error.
                            if (data.license.isActive && data.license.productSKU.equals(packageName)) {
                                // The activation id, license id, key, dates, duration and SKUs are
                                // packed into a CheckActivation and stored as JSON under
                                // user_activation, the entry read back by isActivationValid and
                                // isUnlimitedActivation.
                                CheckActivation check = new CheckActivation(data.id, data.licenseId, key, data.activationDate, data.license.expireDate, data.license.duration, data.license.productSKU, data.license.editionSKU);
                                store.preferences.edit().putString("user_activation", store.gson.toJson(check)).apply();
                                // These three entries are cleared each time a new activation is
                                // stored.
                                removePreference(context, "expire_date");
                                removePreference(context, "subscription");
                                removePreference(context, "upgrade");
                                if (callback != null) {
                                    callback.onActivated(check);
                                }
                            } else {
                                Exception e = new Exception("The license '" + key + "' is not active for the SKU: '" + packageName + "'");
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                            return;
                        }
                    } else if (response.code() == 500) {
                        if (response.body() != null && response.body().error != null) {
                            Exception e = new Exception(response.body().error.message);
                            if (callback != null) {
                                callback.onError(e);
                            }
                            return;
                        }
                    }

                    // Other status codes, and a 200 whose body is missing or unsuccessful, end
                    // here with the error body or the response line as the message.
                    Exception e = new Exception(errorMessage(response.errorBody(), String.format("Error while activating user license '" + key + "': %s", response.toString())));
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onFailure(Call<LicenseResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        } else {
            Throwable e = new NotLoggedInException();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * With activate true the current activation is deleted first and the key is activated whether
     * the deletion succeeds or fails, so a missing activation or a failed delete never blocks it;
     * with false, activate is called directly.
     */
    public void activateWithCheck(final String key, final LicenseActivationCallback callback, boolean activate) {
        if (store.isLoggedIn()) {
            if (activate) {
                deactivate(new ActionCallback() {
                    @Override
                    public void onError(Throwable t) {
                        MyPsHelper.this.activate(key, callback);
                    }

                    @Override
                    public void onSuccess() {
                        MyPsHelper.this.activate(key, callback);
                    }
                });
            } else {
                MyPsHelper.this.activate(key, callback);
            }
        } else {
            Throwable e = new NotLoggedInException();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Starts a three-step chain: the server assigns the short key, ShortKeyCallback then loads the
     * user's licenses, and AssignCallback checks the SKU and calls activateWithCheck with true.
     */
    public void assignLicense(final String shortKey, final LicenseActivationCallback callback) {
        if (store.isLoggedIn()) {
            getApi().assignLicense(
                    String.format("Bearer %s", store.getAccessToken()),
                    shortKey
            ).enqueue(new ShortKeyCallback(this, callback, shortKey));
        } else {
            Throwable e = new NotLoggedInException();
            callback.onError(e);
        }
    }

    @SuppressWarnings("GrazieInspection")
    public void deactivate(final ActionCallback callback) {
        // Without a session or a stored activation the callback gets NotLoggedInException, which
        // activateWithCheck answers by activating anyway.
        if (store.isLoggedIn() && store.hasActivation()) {
            try {
                final CheckActivation check = store.getActivation();
                // An activation id equal to this fixed value is refused locally with an error and
                // no request is sent.
                if (check.getActivationId().equals("00000000-0000-0000-0000-000000000000")) {
                    callback.onError(new Exception("Wrong activationId of \"00000000-0000-0000-0000-000000000000\"."));
                } else {
                    getApi().deleteActivation(
                            String.format("Bearer %s", store.getAccessToken()),
                            check.getActivationId()
                    ).enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            if (response.code() == 200) {
                                if (response.body() != null && response.body().success) {
                                    // Only a confirmed deletion clears the stored activation;
                                    // after any error it stays.
                                    store.removeActivation();
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                    return;
                                }
                            }

                            Exception e = new Exception(errorMessage(response.errorBody(), String.format("Error while deleting activation: %s", response.toString())));
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            if (callback != null) {
                                callback.onError(t);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Errors while reading the stored activation go to the callback instead of being
                // thrown.
                callback.onError(e);
            }
        } else {
            callback.onError(new NotLoggedInException());
        }
    }

    /**
     * Deletes an activation given by id rather than the stored one, so it needs a session but no
     * stored activation.
     */
    public void deleteActivation(final ActionCallback callback, final String activationId) {
        if (store.isLoggedIn()) {
            try {
                if (activationId.equals("00000000-0000-0000-0000-000000000000")) {
                    Exception e = new Exception("Wrong activationId of \"00000000-0000-0000-0000-000000000000\".");
                    callback.onError(e);

                } else {
                    getApi().deleteActivation(
                            String.format("Bearer %s", store.getAccessToken()),
                            activationId
                    ).enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            if (response.code() == 200) {
                                if (response.body() != null && response.body().success) {
                                    try {
                                        CheckActivation check = store.getActivation();
                                        // The local activation is cleared only when it is the one
                                        // just deleted; deleting another id leaves it in place.
                                        if (activationId.equals(check.getActivationId())) {
                                            store.removeActivation();
                                        }
                                    } catch (NullPointerException ignored) {
                                        // If reading the stored activation throws a
                                        // NullPointerException, the local activation is cleared
                                        // anyway.
                                        store.removeActivation();
                                    }
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                    return;
                                }
                            }

                            Exception e = new Exception(errorMessage(response.errorBody(), String.format("Error while deleting activation: %s", response.toString())));
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            if (callback != null) {
                                callback.onError(t);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                callback.onError(e);
            }
        } else {
            Throwable e = new NotLoggedInException();
            callback.onError(e);
        }
    }

    /**
     * Passes the server's license items to the ListCallback unchanged; AssignCallback searches
     * this list for the license with a short key.
     */
    public final void loadLicenses(final ListCallback callback) {
        if (store.isLoggedIn()) {
            getApi().getLicenses(
                    String.format("Bearer %s", store.getAccessToken())
            ).enqueue(new Callback<ItemsResponse>() {
                @Override
                public void onResponse(Call<ItemsResponse> call, Response<ItemsResponse> response) {
                    if (response.code() == 200) {
                        if (response.body() != null && response.body().success) {
                            if (callback != null) {
                                callback.onSuccess(response.body().result.getItems());
                            }
                            return;
                        }
                    }

                    Exception e = new Exception(errorMessage(response.errorBody(), String.format("Error while retrieving user licenses: %s", response.toString())));
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onFailure(Call<ItemsResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        } else {
            Throwable e = new NotLoggedInException();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

}
