package com.dalnobex.event.networking;

import com.dalnobex.event.dao.model.auth.AuthAppRequest;
import com.dalnobex.event.dao.model.auth.GuestRequest;
import com.dalnobex.event.dao.model.auth.LoginData;
import com.dalnobex.event.dao.model.message.VisitorInfo;
import com.dalnobex.event.dao.model.support.PostAppSupportRequest;
import com.dalnobex.event.networking.response.authapp.AuthAppData;
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The event backend (base URL: ApiServiceUtil.baseUrl). */
public interface ApiMethods {
    /**
     * Its answer carries the base URL that B2BApi uses.
     */
    @POST("api/auth-app")
    Call<BaseResponse<AuthAppData>> authApp(@Body AuthAppRequest request);

    /** Login with email and registration number, or as a guest when the email is null. */
    @POST("api/login")
    Call<BaseResponse<LoginData>> login(@Body GuestRequest request);

    /**
     * Both values go in the query with no body, and Retrofit leaves out a null email.
     */
    @POST("api/register")
    Call<BaseResponse<Object>> register(@Query("appEditionId") int appEditionId, @Query("email") String email);

    /** Sends the local changes and gets, per module, the rows changed since its last sync. */
    @POST("api/sync")
    Call<BaseResponse<JsonObject>> sync(@Body JsonObject request);

    /**
     * The token travels in the query and the request in the body.
     */
    @POST("api/support")
    Call<BaseResponse<Object>> postAppSupport(@Query("token") String token, @Body PostAppSupportRequest request);

    /**
     * A null search is left out of the query.
     */
    @GET("api/visitors")
    Call<BaseResponse<List<VisitorInfo>>> searchVisitor(@Query("token") String token, @Query("editionId") int editionId,
                                                        @Query("search") String search);

    /** The visitors who favourited the user's exhibitor's products ("products") or the exhibitor ("exhibitors"). */
    @GET("api/visitors/favourited-by")
    Call<BaseResponse<JsonObject>> getFavouritedBy(@Query("token") String token, @Query("editionId") int editionId);

    @GET("api/messages")
    Call<BaseResponse<List<RMExhibitorAppMessage>>> getMessages(@Query("token") String token, @Query("editionId") int editionId);

    /**
     * The message text is a query parameter, so it is URL-encoded into the address rather than
     * sent as a body.
     */
    @POST("api/messages")
    Call<BaseResponse<RMExhibitorAppMessage>> sendMessage(@Query("token") String token, @Query("editionId") int editionId,
                                                          @Query("toRegistrationId") int toRegistrationId,
                                                          @Query("message") String message, @Query("type") String type);
}
