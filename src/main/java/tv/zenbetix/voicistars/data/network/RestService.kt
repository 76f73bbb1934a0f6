/*
 * Wraps a Retrofit REST API behind callback-style methods on a singleton, covering account, game,
 * ranking, friends, stars, badges, in-app and help endpoints. with() must run first: it builds the
 * OkHttp client (cache, timeouts, authenticator, interceptor) and the Retrofit service that every
 * other method uses. Most methods pass the stored account token, run the request on the io
 * scheduler, move to the main thread and hand success and failure to per-endpoint closure objects
 * that report through SimpleCallback. Registration and login instead stay on the io scheduler and
 * wrap the callback in MainThreadCallback. The account helper's token is read by most requests and
 * rewritten by checkToken and handleLoginOrRegisterResponse.
 */
package tv.zenbetix.voicistars.data.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64

import com.facebook.AccessToken
import com.google.gson.Gson
import com.telsanex.voicistars.R
import com.urbanairship.UAirship

import okhttp3.Cache
import okhttp3.Credentials
import okhttp3.Headers
import okhttp3.OkHttpClient

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.data.account.StarsAuthenticator
import tv.zenbetix.voicistars.data.model.BadgeList
import tv.zenbetix.voicistars.data.model.Game
import tv.zenbetix.voicistars.data.model.HistoryList
import tv.zenbetix.voicistars.data.model.Ranking
import tv.zenbetix.voicistars.data.model.RankingDetail
import tv.zenbetix.voicistars.data.model.RankingList
import tv.zenbetix.voicistars.data.model.StarList
import tv.zenbetix.voicistars.data.model.Suggest
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.model.UserList
import tv.zenbetix.voicistars.data.model.network.DeleteMessage
import tv.zenbetix.voicistars.data.model.network.FbResponse
import tv.zenbetix.voicistars.data.model.network.HelpAnswer
import tv.zenbetix.voicistars.data.model.network.HelpObject
import tv.zenbetix.voicistars.data.model.network.InAppObject
import tv.zenbetix.voicistars.data.model.network.LoginError
import tv.zenbetix.voicistars.data.model.network.LoginMessage
import tv.zenbetix.voicistars.data.model.network.SignAnswer
import tv.zenbetix.voicistars.data.model.network.SignObject
import tv.zenbetix.voicistars.gcm.PushManager

object RestService {
    val TAG = "TAG-" + RestService::class.java.simpleName

    /**
     * Holds the application context and also serves as the initialized flag: with() builds the
     * client only while this is null.
     */
    var ctx: Context? = null
    /**
     * Set only inside with(); reading this or service before with() has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var retrofit: Retrofit
    lateinit var service: RestAPI
    var user: User? = null

    /**
     * Open base with overridable default bodies, so a caller can override just onResponse or just
     * onError.
     */
    open class SimpleCallbackImpl<T> : SimpleCallback<T> {
        val TAG: String = SimpleCallbackImpl::class.java.simpleName

        override fun onResponse(response: T?) {
            "TAG-" + TAG
            "Response : " + response
        }
        override fun onError(message: String) {
            "TAG-" + TAG
        }
    }

    /**
     * Result contract for every request method: onResponse gets the parsed body, which may be
     * null, and onError gets a readable message.
     */
    interface SimpleCallback<T> {
        fun onResponse(response: T?)
        fun onError(message: String)
    }

    /**
     * Decorator that reposts both callbacks onto the main looper, so work finished on an io thread
     * reaches UI code on the main thread; a null delegate turns both calls into no-ops.
     */
    class MainThreadCallback<T>(private val cb: SimpleCallback<T>?) : SimpleCallback<T> {
        private val handler = Handler(Looper.getMainLooper())
        override fun onResponse(response: T?) { handler.post { cb?.onResponse(response) } }
        override fun onError(message: String) { handler.post { cb?.onError(message) } }
    }

    /**
     * Idempotent initializer: only the first call builds anything, and later calls return the same
     * instance without using their context.
     */
    fun with(context: Context): RestService {
        if (ctx == null) {
            // The application context is stored rather than the given one, so the singleton does
            // not keep an Activity alive.
            ctx = context.applicationContext
            val cacheDir = File(ctx?.cacheDir, "cache_dir")
            // The response cache lives in cacheDir/cache_dir and is capped at 10L * 1024 * 1024 =
            // 10,485,760 bytes; connect and read each time out after 30 seconds.
            val httpClient = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(Cache(cacheDir, 10L * 1024 * 1024))
                    .authenticator(StarsAuthenticator)
                    .addInterceptor(RestServiceInterceptor)

            // The base URL comes from a string resource, and Gson parses every JSON body; the
            // RxJava adapter lets RestAPI methods return Observables.
            retrofit = Retrofit.Builder()
                    .baseUrl(ctx?.getString(R.string.voici_api_url))
                    .client(httpClient.build())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(Gson()))
                    .build()
            service = retrofit.create(RestAPI::class.java)
        }
        return this
    }

    /**
     * Copies a refreshed Authorization header into the stored account, but only when an account
     * exists and the value differs; a missing header or no account leaves storage untouched.
     */
    internal fun checkToken(headers: Headers) {
        val token = headers.get(Consts.HEADER_AUTHORIZATION)
        if (token != null) {
            if (StarsAccountHelper.hasAccount() && token != StarsAccountHelper.getToken()) {
                StarsAccountHelper.setToken(token)
            }
        }
    }

    /**
     * Reads a failed response's error body as LoginError through the same Gson converter Retrofit
     * uses, passing an empty annotation array.
     */
    internal fun parseError(response: Response<*>): LoginError {
        val converter = retrofit.responseBodyConverter<LoginError>(LoginError::class.java, arrayOfNulls<Annotation>(0))

        return try {
            converter.convert(response.errorBody())
        } catch (e: IOException) {
            // If the error body cannot be read, a LoginError with empty strings and zero numbers
            // is returned, so callers still get an object whose message they can pass to onError.
            LoginError("", "", 0, 0)
        }
    }

    // User /////////////////////////////////

    fun createMapFromUser(user: User): Map<String, String> {
        // Only non-null User fields become entries, so a partial User sends just what is set: a
        // User with only email and password gives a two-entry map.
        val map = HashMap<String, String>()
        user.email?.let {
            map.put("email", it)
        }
        user.password?.let {
            map.put("password", it)
        }
        user.firstname?.let {
            map.put("firstname", it)
        }
        user.lastname?.let {
            map.put("lastname", it)
        }
        user.username?.let {
            map.put("username", it)
        }
        user.image?.let {
            map.put("image", it)
        }
        return map
    }

    fun registerUser(userParams: User, cb: SimpleCallback<User>)  {
        val map = createMapFromUser(userParams)
        // Whatever service.register returns is emitted as-is on the io scheduler to the closure,
        // which gets the original params; MainThreadCallback moves the result back to the main
        // thread.
        Observable.just(service.register(map))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceRegisterUserClosure(MainThreadCallback(cb), userParams), RestServiceRegisterUserErrorClosure(MainThreadCallback(cb)))
    }

    fun updateUser(user: User, cb: SimpleCallback<User>) {
        val map = createMapFromUser(user)
        // subscribeOn(io) runs the request off the main thread and observeOn(mainThread) delivers
        // the result there, so cb may touch views; the same pattern repeats in the methods below.
        service.updateUser(StarsAccountHelper.getToken(), map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceUpdateUserClosure(cb), RestServiceUpdateUserErrorClosure(cb))
    }

    fun linkFbUser(token: String, cb: SimpleCallback<FbResponse>) {
        service.linkFb(StarsAccountHelper.getToken(), token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceLinkFbUserClosure(cb), RestServiceLinkFbUserErrorClosure(cb))
    }

    fun forgottenPassword(email: String, cb: SimpleCallback<LoginMessage>) {
        // Needs no account token, unlike the other account calls, since it runs for a user who
        // cannot sign in.
        service.loginLostPassword(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceForgottenPasswordClosure(cb), RestServiceForgottenPasswordErrorClosure(cb))
    }

    /**
     * Password login: passing null authorization makes the internal overload build Basic
     * credentials.
     */
    fun loginUser(email: String, password: String, callback: SimpleCallback<User>?) {
        loginUser(email, password, null, callback)
    }

    /**
     * The Facebook token becomes a non-empty authorization value (prefix, a space, then the
     * token), so the internal overload never builds Basic credentials for this path.
     */
    fun loginFbUser(token: String, callback: SimpleCallback<User>?) {
        loginUser(null, null, Consts.HEADER_AUTHORIZATION_FACEBOOK + " " + token, callback)
    }

    /**
     * Either way a single Authorization value is sent: an explicit one if non-empty, otherwise
     * Credentials.basic(email, password), which is "Basic " plus Base64 of "email:password".
     */
    internal fun loginUser(email: String?, password: String?, authorization: String?, callback: SimpleCallback<User>?) {
        // if there is a token, use it, otherwise go with email password
        val auth = if (!TextUtils.isEmpty(authorization)) authorization!! else Credentials.basic(email, password)
        // The Urban Airship channel id goes with the login so the server can tie this device's
        // push channel to the account.
        val channelId = UAirship.shared().pushManager.channelId
        // Handled like registration: the value from service.login is emitted on io, and the
        // closure keeps password and authorization for account storage.
        Observable.just(service.login(auth, channelId))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceLoginUserClosure(MainThreadCallback(callback), password, authorization), RestServiceLoginUserErrorClosure(MainThreadCallback(callback)))
    }

    /**
     * Blocks on call.execute(), so it must be called off the main thread.
     */
    internal fun handleLoginOrRegisterResponse(call: Call<User>, callback: SimpleCallback<User>?, password: String?, fbToken: String?) {
        val response = call.execute()
        "response : " + response
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                val token = response.headers().get(Consts.HEADER_AUTHORIZATION)
                // The first successful sign-in creates the device account with the user, password,
                // Facebook token and returned token; later ones only replace the stored token.
                if (!StarsAccountHelper.hasAccount()) {
                    StarsAccountHelper.addAccountWithDetails(body, password, fbToken, token)
                } else {
                    StarsAccountHelper.setToken(token)
                }
                // The push alias is set to the user's email so pushes can target this account.
                PushManager.setPushAlias(body.email)
            }
            // A successful response reaches the callback even when its body is null; only a
            // non-success status goes to onError with the parsed message.
            callback?.onResponse(body)
        } else {
            callback?.onError(parseError(response).message)
        }
    }

    fun getUser(callback: SimpleCallback<User>?) {
        // Also sends the current push channel id, like login.
        service.getUser(StarsAccountHelper.getToken(), UAirship.shared().pushManager.channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetUserClosure(callback), RestServiceGetUserErrorClosure(callback))
    }

    // Delete /////////////////////////////////
    fun deleteUser(cb: SimpleCallback<DeleteMessage>) {
        service.deleteUser(StarsAccountHelper.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response: DeleteMessage ->
                    TAG
                    "response : " + response
                    cb.onResponse(response)
                }, RestServiceDeleteUserErrorClosure(cb))
    }

    // Game /////////////////////////////////

    fun getGame(cb: SimpleCallback<Game>) {
        service.getGame(StarsAccountHelper.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetGameClosure(cb), RestServiceGetGameErrorClosure(cb))
    }

    fun suggest(name: String, cb: SimpleCallback<Suggest>) {
        service.suggest(StarsAccountHelper.getToken(), name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceSuggestClosure(cb), RestServiceSuggestErrorClosure(cb))
    }

    fun getHistory(offset: Int, cb: SimpleCallback<HistoryList>) {
        service.history(StarsAccountHelper.getToken(), offset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetHistoryClosure(cb), RestServiceGetHistoryErrorClosure(cb))
    }

    /**
     * Convenience overload for the first page (offset 0).
     */
    fun getRanking(yearly: Boolean, cb: SimpleCallback<RankingList>) {
        getRanking(yearly, 0, cb)
    }

    fun getRanking(yearly: Boolean, offset: Int, cb: SimpleCallback<RankingList>) {
        // yearly picks the yearly endpoint, otherwise the monthly one; both take the same token
        // and offset.
        val observable: Observable<List<Ranking>> = if (yearly) service.rankingYearly(StarsAccountHelper.getToken(), offset) else service.rankingMonthly(StarsAccountHelper.getToken(), offset)
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetRankingClosure(cb), RestServiceGetRankingErrorClosure(cb))
    }

    /**
     * Convenience overload for the first page of a date's details (offset 0).
     */
    fun getRankingDetail(date: String, cb: SimpleCallback<RankingDetail>) {
        getRankingDetail(date, 0, cb)
    }

    fun getRankingDetail(date: String, offset: Int, cb: SimpleCallback<RankingDetail>) {
        service.rankingDetail(StarsAccountHelper.getToken(), date, offset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetRankingDetailClosure(cb), RestServiceGetRankingDetailErrorClosure(cb))
    }

    // Friends /////////////////////////////////
    fun getUserFriends(offset: Int, cb: SimpleCallback<UserList>) {
        val token = StarsAccountHelper.getToken()
        // Sends the current Facebook access token along with the account token, so this call needs
        // an active Facebook session.
        val accessToken = AccessToken.getCurrentAccessToken().token
        service.getUserFriends(token, offset, accessToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetUserFriendsClosure(cb), RestServiceGetUserFriendsErrorClosure(cb))
    }

    // Stars ///////////////////////////////

    fun getUserStars(offset: Int, cb: SimpleCallback<StarList>) {
        service.getUserStars(StarsAccountHelper.getToken(), offset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetUserStarsClosure(cb), RestServiceGetUserStarsErrorClosure(cb))
    }

    // Badges ///////////////////////////////
    fun getUserBadges(offset: Int, cb: SimpleCallback<BadgeList>) {
        service.getBadges(StarsAccountHelper.getToken(), offset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetUserBadgesClosure(cb), RestServiceGetUserBadgesErrorClosure(cb))
    }

    // InApps ///////////////////////////////
    fun getInApps(cb: SimpleCallback<in MutableList<InAppObject>>) {
        service.getInApps(StarsAccountHelper.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetInAppsClosure(cb), RestServiceGetInAppsErrorClosure(cb))
    }

    fun consumeInAppPurchase(originalJson: String, signature: String, cb: SimpleCallbackImpl<SignAnswer>) {
        // The purchase JSON is encoded with the platform default charset, then Base64 with NO_WRAP
        // so the result has no line breaks; for example "{}" becomes "e30=".
        val data = originalJson.toByteArray(Charset.defaultCharset())
        val base64 = String(Base64.encode(data, Base64.NO_WRAP), Charsets.UTF_8)
        // The encoded JSON and the store signature go to the server together in one SignObject.
        val signObject = SignObject(base64, signature)
        service.consumeInAppPurchase(StarsAccountHelper.getToken(), signObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ signAnswer: SignAnswer ->
                    TAG
                    "response : " + signAnswer
                    cb.onResponse(signAnswer)
                }, { err: Throwable ->
                    TAG
                    "err : " + err.message
                    // Throwables without a message fall back to toString(), so onError always
                    // receives a non-null string.
                    cb.onError(err.message ?: err.toString())
                })
    }

    // Help ///////////////////////////////
    fun getHelpObject(cb: SimpleCallback<List<HelpObject>>) {
        service.getHelp(StarsAccountHelper.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceGetHelpObjectClosure(cb), RestServiceGetHelpObjectErrorClosure(cb))
    }

    fun useHelpObject(id: Long, cb: SimpleCallback<HelpAnswer>) {
        // id selects which help item the server consumes for this account.
        service.consumeHelp(StarsAccountHelper.getToken(), id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(RestServiceUseHelpObjectClosure(cb), RestServiceUseHelpObjectErrorClosure(cb))
    }

    // Mediametrie ////////////////////////////
    fun callMediametrie() {
        // Fire-and-forget request through Retrofit's async enqueue: neither outcome is passed to
        // any caller.
        service.getMediametrie().enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                TAG
            }
            override fun onFailure(call: Call<Any>, t: Throwable) {
                TAG
            }
        })
    }
}
