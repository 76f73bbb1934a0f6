/*
 * Declares the Retrofit HTTP endpoints for the app's backend: the account, badges, game, stars,
 * friends, history, rankings, help bonuses, suggestions and in-app purchases. Most calls return
 * RxJava 1 Observables. login, register and getMediametrie return a Retrofit Call that the caller
 * must execute or enqueue itself. Authenticated calls take the Authorization header value as an
 * argument, so each caller has to pass it on every request. Paged lists take only an offset; the
 * page size is fixed in each path's limit parameter.
 */
package tv.zenbetix.voicistars.data.network

import rx.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import tv.zenbetix.voicistars.data.model.Badge
import tv.zenbetix.voicistars.data.model.Game
import tv.zenbetix.voicistars.data.model.History
import tv.zenbetix.voicistars.data.model.Ranking
import tv.zenbetix.voicistars.data.model.RankingDetail
import tv.zenbetix.voicistars.data.model.Star
import tv.zenbetix.voicistars.data.model.Suggest
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.model.network.DeleteMessage
import tv.zenbetix.voicistars.data.model.network.FbResponse
import tv.zenbetix.voicistars.data.model.network.HelpAnswer
import tv.zenbetix.voicistars.data.model.network.HelpObject
import tv.zenbetix.voicistars.data.model.network.InAppObject
import tv.zenbetix.voicistars.data.model.network.LoginMessage
import tv.zenbetix.voicistars.data.model.network.SignAnswer
import tv.zenbetix.voicistars.data.model.network.SignObject

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path that base URL carries.
 */
interface RestAPI {

    //region User

    @GET("/users/me?device_type=android")
    fun getUser(@Header("Authorization") authorization: String, @Query("device_uid") deviceUid: String): Observable<User>

    /**
     * Hits the same endpoint as getUser, but returns a Call instead of an Observable, so the
     * result is read without RxJava.
     */
    @GET("/users/me?device_type=android")
    fun login(@Header("Authorization") authorization: String, @Query("device_uid") deviceUid: String): Call<User>

    /**
     * Sends no Authorization header. Each map entry becomes one form field, sent without any
     * filtering.
     */
    @FormUrlEncoded
    @POST("/users")
    fun  register(@FieldMap fields: Map<String, String>): Call<User>

    /**
     * Sends no Authorization header; only the email form field goes to the server.
     */
    @FormUrlEncoded
    @POST("/users/me/lostpassword")
    fun loginLostPassword(@Field("email") email: String): Observable<LoginMessage>

    /**
     * The Facebook token goes in the form body, while the app's own credential goes in the header.
     */
    @FormUrlEncoded
    @POST("/users/me/facebook")
    fun linkFb(@Header("Authorization") authorization: String, @Field("token") token: String): Observable<FbResponse>

    /**
     * The fixed device_type query stays in the URL, while the map entries go in the form-encoded
     * PUT body.
     */
    @FormUrlEncoded
    @PUT("/users/me?device_type=android")
    fun updateUser(@Header("Authorization") authorization: String, @FieldMap fields: Map<String, String>): Observable<User>

    /**
     * Returns a DeleteMessage body instead of a User.
     */
    @DELETE("/users/me?device_type=android")
    fun deleteUser(@Header("Authorization") authorization: String): Observable<DeleteMessage>

    //endregion

    //region Badges

    @GET("/badges?limit=21")
    fun getBadges(@Header("Authorization") authorization: String, @Query("offset") offset: Int): Observable<List<Badge>>

    //endregion

    //region Game

    @GET("/game")
    fun getGame(@Header("Authorization") authorization: String): Observable<Game>

    //endregion

    //region Users stars

    @GET("/users/me/stars?limit=21")
    fun getUserStars(@Header("Authorization") authorization: String, @Query("offset") offset: Int): Observable<List<Star>>

    //endregion

    //region User friends

    @GET("/users/me/friends?limit=21")
    fun getUserFriends(@Header("Authorization") authorization: String, @Query("offset") offset: Int, @Query("token") token: String): Observable<List<User>>

    //endregion

    //region History

    @GET("/history?limit=21")
    fun history(@Header("Authorization") authorization: String, @Query("offset") offset: Int): Observable<List<History>>

    //endregion

    //region Ranking

    @GET("/ranking/monthly?limit=6")
    fun rankingMonthly(@Header("Authorization") authorization: String, @Query("offset") offset: Int): Observable<List<Ranking>>

    /**
     * Uses the same page size of 6 as rankingMonthly; offset pages through the rows the same way.
     */
    @GET("/ranking/yearly?limit=6")
    fun rankingYearly(@Header("Authorization") authorization: String, @Query("offset") offset: Int): Observable<List<Ranking>>

    /**
     * date fills the {date} path segment, which Retrofit URL-encodes by default. This endpoint's
     * limit of 11 is larger than the monthly and yearly limit of 6.
     */
    @GET("/ranking/{date}?limit=11")
    fun rankingDetail(@Header("Authorization") authorization: String, @Path("date") date: String, @Query("offset") offset: Int): Observable<RankingDetail>

    //endregion

    //region Help

    @GET("/bonus/help")
    fun getHelp(@Header("Authorization") authorization: String): Observable<List<HelpObject>>

    /**
     * The help id goes as the form field id, next to the per-call Authorization header.
     */
    @FormUrlEncoded
    @POST("/bonus/help")
    fun consumeHelp(@Header("Authorization") authorization: String, @Field("id") helpId: Long): Observable<HelpAnswer>

    //endregion

    //region Suggest

    @FormUrlEncoded
    @POST("/game/suggest")
    fun suggest(@Header("Authorization") authorization: String, @Field("name") name: String): Observable<Suggest>

    //endregion

    //region Mediametrie

    @GET("/mediametrie")
    fun getMediametrie(): Call<Any>

    //endregion

    //region InApp

    @GET("/inapp/android")
    fun getInApps(@Header("Authorization") authorization: String): Observable<MutableList<InAppObject>>

    @POST("/inapp/android")
    fun consumeInAppPurchase(@Header("Authorization") authorization: String, @Body signObject: SignObject): Observable<SignAnswer>

    //endregion

    companion object {

        //region Limits

        const val LIMIT_REQUESTED_BONUS = 1
        // One below the limit=21 that history requests, so the query asks for 21 rows against a
        // value of 20.
        const val LIMIT_HISTORY = 20
        // One below the limit=6 used by the monthly and yearly ranking queries.
        const val LIMIT_RANKING = 5
        // One below the limit=11 used by rankingDetail.
        const val LIMIT_RANKING_DETAIL = 10

        //endregion
    }
}
