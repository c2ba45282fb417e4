/*
 * Retrofit description of the B2B endpoints. Each method maps to an HTTP call on a relative path,
 * with arguments sent as query parameters, a path segment or a JSON body, and answers wrapped in
 * BaseResponse. Most return a Call that callers run through NetworkController; the Rx variants
 * return an Observable. Some paths are declared more than once with different parameter sets, so
 * callers choose which query parameters go on the request.
 */
package com.dalnobex.event.networking;

import com.dalnobex.event.dao.model.home.HomeRequest;
import com.dalnobex.event.dao.model.home.HomeResponse;
import com.dalnobex.event.dao.model.profile.ProfileDetail;
import com.dalnobex.event.dao.model.profile.UpdateBoothStatus;
import com.dalnobex.event.networking.b2b.allpeople.AllPeople;
import com.dalnobex.event.networking.b2b.exhibitor.BrandsAndParticipants;
import com.dalnobex.event.networking.b2b.meeting.Meeting;
import com.dalnobex.event.networking.b2b.meeting.MeetingParentObject;
import com.dalnobex.event.networking.b2b.meeting.PhysicalMeetingResponse;
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting;
import com.dalnobex.event.networking.b2b.meeting.request.PhysicalMeetingRequest;
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestAndProfile;
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestRequest;
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking;
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The B2B (matchmaking and meetings) part of the backend (base URL from the auth-app answer). */
public interface B2BApi {
    /**
     * One person's detail by registration id, for the given edition and token.
     */
    @GET("b2b/user")
    Call<BaseResponse<AllPeople>> fetchUserDetail(@Query("token") String token, @Query("editionId") int editionId,
                                                  @Query("registrationId") int registrationId);

    /**
     * Offset-paged people list. A null search is left off the query, since Retrofit skips null
     * query values.
     */
    @GET("b2b/users")
    Call<BaseResponse<List<AllPeople>>> fetchUserListing(@Query("registrationId") int registrationId, @Query("editionId") int editionId,
                                                         @Query("offset") int offset, @Query("search") String search);

    /**
     * Same path with sort order and matchmaking filters added. The JsonElement is written into the
     * query by toString, so it goes as JSON text.
     */
    @GET("b2b/users")
    Call<BaseResponse<List<AllPeople>>> fetchUserListing(@Query("registrationId") int registrationId, @Query("editionId") int editionId,
                                                         @Query("offset") int offset, @Query("search") String search,
                                                         @Query("sortedBy") int sortedBy, @Query("matchmaking") JsonElement matchmaking);

    /**
     * Same request as the short overload, but returning an Observable, which Retrofit builds only
     * with an RxJava call adapter.
     */
    @GET("b2b/users")
    Observable<BaseResponse<List<AllPeople>>> fetchUserListingUsingRx(@Query("registrationId") int registrationId, @Query("editionId") int editionId,
                                                                      @Query("offset") int offset, @Query("search") String search);

    /**
     * Page-numbered, unlike the offset-based user listing.
     */
    @GET("b2b/favourites")
    Call<BaseResponse<List<AllPeople>>> fetchUserFavourite(@Query("registrationId") int registrationId, @Query("editionId") int editionId,
                                                           @Query("page") int page);

    /**
     * People who favourited the user, page-numbered.
     */
    @GET("b2b/favourited-you")
    Call<BaseResponse<List<AllPeople>>> fetchUserFavouritedYou(@Query("registrationId") int registrationId, @Query("editionId") int editionId,
                                                               @Query("page") int page);

    /** Adds the person to the user's favourites, or removes it when it is one already. */
    @POST("b2b/favourites")
    Call<BaseResponse<Object>> addFavoritePerson(@Query("token") String token, @Query("editionId") int editionId,
                                                 @Query("userId") int userId);

    /**
     * The user's meetings for the edition.
     */
    @GET("b2b/meetings")
    Call<BaseResponse<MeetingParentObject>> getMeetings(@Query("token") String token, @Query("editionId") int editionId);

    /**
     * Also filtered by a userId, sent as text.
     */
    @GET("b2b/meetings")
    Call<BaseResponse<MeetingParentObject>> getMeetings(@Query("token") String token, @Query("editionId") int editionId,
                                                        @Query("userId") String userId);

    /**
     * Observable form of the plain meetings request.
     */
    @GET("b2b/meetings")
    Observable<BaseResponse<MeetingParentObject>> getMeetingsRx(@Query("token") String token, @Query("editionId") int editionId);

    /** {"count": pending meetings of the user}. */
    @GET("b2b/meetings/count")
    Call<BaseResponse<JsonObject>> getMeetingsCount(@Query("token") String token, @Query("editionId") int editionId,
                                                    @Query("registrationId") int registrationId);

    /**
     * One meeting by id.
     */
    @GET("b2b/meeting")
    Call<BaseResponse<Meeting>> getMeeting(@Query("token") String token, @Query("editionId") int editionId,
                                           @Query("meetingId") int meetingId);

    /**
     * Meeting type data for scheduling with the given user.
     */
    @GET("b2b/meeting-type")
    Call<BaseResponse<ScheduleMeeting>> getMeetingType(@Query("token") String token, @Query("editionId") int editionId,
                                                       @Query("userId") int userId);

    /** Stores a meeting request (the schedule screens' StoreMeeting). */
    @POST("b2b/meetings")
    Call<BaseResponse<Object>> storeMeeting(@Body Object storeMeeting);

    /**
     * Every field of the reservation goes as a query parameter; none goes in a body.
     */
    @POST("b2b/meetings/reserve")
    Call<BaseResponse<Object>> reserveMeetingTime(@Query("date") String date, @Query("startTime") String startTime,
                                                  @Query("endTime") String endTime, @Query("token") String token,
                                                  @Query("editionId") int editionId, @Query("title") String title);

    /**
     * status is an Object written into the query by toString. A null reason is left off.
     */
    @POST("b2b/meetings/status")
    Call<BaseResponse<Object>> updateMeetingStatus(@Query("token") String token, @Query("editionId") int editionId,
                                                   @Query("meetingId") int meetingId, @Query("status") Object status,
                                                   @Query("reason") String reason);

    /**
     * Whether the user may join the meeting, by meeting id.
     */
    @GET("b2b/meetings/validate-join")
    Call<BaseResponse<ValidateJoinMeeting>> validateJoinMeeting(@Query("token") String token, @Query("meetingId") int meetingId);

    /**
     * Check-in or check-out body, serialized to JSON by the converter.
     */
    @POST("b2b/meetings/physical")
    Call<BaseResponse<PhysicalMeetingResponse>> checkInAndCheckOutForPhysicalMeeting(@Body PhysicalMeetingRequest request);

    /**
     * All home screen data in one request, described by the body.
     */
    @POST("b2b/home")
    Call<BaseResponse<HomeResponse>> getAllHomeRelatedData(@Body HomeRequest request);

    /**
     * Brands and participants of one exhibitor.
     */
    @GET("b2b/exhibitor-members")
    Call<BaseResponse<BrandsAndParticipants>> getExhibitorBrandsParticipants(@Query("token") String token, @Query("editionId") int editionId,
                                                                             @Query("exhibitorId") int exhibitorId);

    /**
     * Matchmaking questions with their options; MasterFiltersDataManager calls this through the
     * cached service.
     */
    @GET("b2b/matchmaking-criteria")
    Call<BaseResponse<List<MatchMaking>>> callMatchMakingCriteria(@Query("editionId") int editionId, @Query("token") String token);

    /**
     * Saves the user's matchmaking answers.
     */
    @POST("b2b/user-interest")
    Call<BaseResponse<Object>> saveUserInterest(@Body UserInterestRequest request);

    /**
     * Saves answers and profile together.
     */
    @POST("b2b/user-profile")
    Call<BaseResponse<Object>> saveUserInterestAndProfile(@Body UserInterestAndProfile request);

    /**
     * Sets the booth's availability and returns the updated profile.
     */
    @POST("b2b/booth-availability")
    Call<BaseResponse<ProfileDetail>> updateBoothAvailability(@Body UpdateBoothStatus request);

    /** Master lists of the profile set-up, e.g. "entity-types" or "countries". */
    @GET("b2b/master/{list}")
    Call<BaseResponse<JsonElement>> getMasterList(@Path("list") String list, @Query("editionId") int editionId);
}
