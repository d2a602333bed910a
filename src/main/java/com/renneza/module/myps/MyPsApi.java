/*
 * Retrofit interface for the account and license server: each method maps to one path relative to
 * the base URL of the Retrofit instance that creates it, and returns a Call that does nothing
 * until it is executed or enqueued. Authenticated calls send the token string as the whole
 * Authorization header, so any prefix must already be part of it.
 */
package com.renneza.module.myps;

import java.util.Map;

import licensing.api.BaseResponse;
import licensing.api.CanLoginResponse;
import licensing.api.ChangePasswordRequest;
import licensing.api.DeviceRequest;
import licensing.api.ItemsResponse;
import licensing.api.LicenseDetailResponse;
import licensing.api.LicenseResponse;
import licensing.api.LoginRequest;
import licensing.api.LoginResponse;
import licensing.api.RegisterRequest;
import licensing.api.ShortKeyResponse;
import licensing.api.UserDetailResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The account and license calls MyPsHelper makes.
 */
public interface MyPsApi {
    /**
     * Extra headers come in as a map, so the caller decides which headers go with the login
     * request.
     */
    @POST("api/account/login")
    Call<LoginResponse> login(@HeaderMap Map<String, String> headers, @Body LoginRequest request);

    @POST("api/account/register")
    Call<CanLoginResponse> register(@Body RegisterRequest request);

    /**
     * The user name or e-mail goes in the query string of a POST with no body.
     */
    @POST("api/account/reset-password")
    Call<BaseResponse> resetPassword(@Query("userNameOrEmail") String userNameOrEmail);

    @POST("api/account/change-password")
    Call<BaseResponse> changePassword(@Header("Authorization") String token, @Body ChangePasswordRequest request);

    @GET("api/account/user")
    Call<UserDetailResponse> getUserDetails(@Header("Authorization") String token);

    @GET("api/licenses")
    Call<ItemsResponse> getLicenses(@Header("Authorization") String token);

    /**
     * Retrofit URL-encodes shortKey before putting it into the path.
     */
    @POST("api/licenses/{shortKey}/assign")
    Call<ShortKeyResponse> assignLicense(@Header("Authorization") String token, @Path("shortKey") String shortKey);

    @POST("api/activations")
    Call<LicenseResponse> activateLicense(@Header("Authorization") String token, @Body DeviceRequest request);

    /**
     * Checking and deleting use the same path and differ only in GET versus DELETE.
     */
    @GET("api/activations/{id}")
    Call<LicenseDetailResponse> checkActivation(@Header("Authorization") String token, @Path("id") String activationId);

    @DELETE("api/activations/{id}")
    Call<BaseResponse> deleteActivation(@Header("Authorization") String token, @Path("id") String activationId);
}
