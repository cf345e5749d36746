/*
 * Builds the app's single HTTP client stack and exposes one method or method pair per server call.
 * Two OkHttp clients share one dispatcher, connection pool, response cache and header interceptor;
 * the authenticated one adds a SessionInterceptor. Two Retrofit instances and two Picasso
 * instances sit on top of these clients. Most reads follow one path: a private build*Call helper
 * creates a Retrofit call through createEndpoint. The Async method sends it through enqueueCall,
 * which wraps the caller's callback in error handling and extra callbacks. The Sync getter never
 * executes the call and only looks up OfflineCache by the request that call would send.
 */
package com.zensadex.consumer.api

import android.os.Build
import com.squareup.picasso.OkHttp3Downloader
import com.zensadex.consumer.AppConfig
import com.zensadex.consumer.ZensaDexApplication
import com.zensadex.consumer.api.cache.OfflineCache
import com.zensadex.consumer.api.endpoint.AsyncRequestsEndpoint
import com.zensadex.consumer.api.endpoint.EventDiscoveryEndpoint
import com.zensadex.consumer.api.endpoint.EventWithUsersSeatsEndpoint
import com.zensadex.consumer.api.endpoint.FeedEndpoint
import com.zensadex.consumer.api.endpoint.IncidentsEndpoint
import com.zensadex.consumer.api.endpoint.OnlineCheckInEndpoint
import com.zensadex.consumer.api.endpoint.PerksEndpoint
import com.zensadex.consumer.api.endpoint.SessionEndpoint
import com.zensadex.consumer.api.endpoint.TicketEndpoint
import com.zensadex.consumer.api.endpoint.UserEndpoint
import com.zensadex.consumer.api.endpoint.VenueEndpoint
import com.zensadex.consumer.api.model.CreateUserRequestData
import com.zensadex.consumer.api.model.CustomPerk
import com.zensadex.consumer.api.model.Entrance
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.Feed
import com.zensadex.consumer.api.model.FeedItemAction
import com.zensadex.consumer.api.model.FeedItemButtonType
import com.zensadex.consumer.api.model.FeedItemType
import com.zensadex.consumer.api.model.Lounge
import com.zensadex.consumer.api.model.NullableEntrance
import com.zensadex.consumer.api.model.NullableLounge
import com.zensadex.consumer.api.model.OnlineCheckInAvailability
import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.User
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.UserCredentials
import com.zensadex.consumer.api.model.Venue
import com.zensadex.consumer.api.model.request.CreateUserRequest
import com.zensadex.consumer.api.model.request.Incident
import com.zensadex.consumer.api.model.request.LoginRequest
import com.zensadex.consumer.api.model.request.LogoutRequest
import com.zensadex.consumer.api.model.response.CreatePendingTicketTransferResponse
import com.zensadex.consumer.api.model.response.CrossTourPromosResponse
import com.zensadex.consumer.api.model.response.CustomPerksResponse
import com.zensadex.consumer.api.model.response.EmptyResponse
import com.zensadex.consumer.api.model.response.EventDiscoveryItemsResponse
import com.zensadex.consumer.api.model.response.EventsWithUsersSeatsResponse
import com.zensadex.consumer.api.model.response.IgnoreResponseCallback
import com.zensadex.consumer.api.model.response.ZensaDexResponse
import com.zensadex.consumer.api.model.response.LoginResponse
import com.zensadex.consumer.api.model.response.LogoutResponse
import com.zensadex.consumer.api.model.response.UsersSeatsResponse
import com.zensadex.consumer.model.AppInstall
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.picasso.Picasso
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.internal.Version
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Only reachable through instance, since the constructor is private; the constructor reads
 * ZensaDexApplication.appContext, so the application context must be set before the first access.
 */
class ZensaDexApi private constructor() {
    /**
     * Used for BASIC endpoints and also handed to every ErrorHandlingCallback, including those
     * wrapping authenticated calls.
     */
    private val retrofit: Retrofit
    private val authenticatedRetrofit: Retrofit

    /**
     * Lives only in the authenticated client's chain, so its observers see requests made through
     * AUTHENTICATED endpoints and authenticatedPicasso, never the plain ones.
     */
    private val authObserverInterceptor: SessionInterceptor

    val picasso: Picasso
    /**
     * Loads images through the authenticated OkHttp client, so image requests carry the same
     * headers and pass the session interceptor; picasso uses Picasso's own default downloader
     * instead.
     */
    val authenticatedPicasso: Picasso

    init {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs only request and response lines, not headers or bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // OkHttp's own version string is appended after the app part; the app build number here is
        // written out separately from the x-app-build header value.
        val userAgent = "Android " + Build.VERSION.RELEASE + "; com.zensadex.consumer; 1.7.6 Build: 901; " + Version.userAgent() + ";"

        // ZensaDexApplication.appContext must already be set when instance is first read, or this
        // throws a NullPointerException.
        val appContext = ZensaDexApplication.appContext!!

        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache in the app cache directory;
        // both clients share it because the authenticated client is derived with newBuilder.
        val cache = Cache(appContext.cacheDir, 10 * 1024 * 1024)

        val dispatcher = Dispatcher()
        // OkHttp's default is 5 concurrent requests per host; this raises it to 10, which matters
        // when many endpoints on the same base URL are queued together.
        dispatcher.setMaxRequestsPerHost(10)
        // Keeps up to 10 idle connections, each evicted after 5 idle minutes.
        val connectionPool = ConnectionPool(10, 5, TimeUnit.MINUTES)

        // Application interceptors run in the order added: headers first, then logging, then, on
        // the authenticated client only, SessionInterceptor. Connect, read and write timeouts are
        // each 7.5 seconds.
        val clientWithoutAuth = OkHttpClient.Builder()
                .addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                        // addHeader appends rather than replaces, so an endpoint that declares one
                        // of these headers itself sends two values; x-auth-secret goes on every
                        // request, authenticated or not.
                        val request = chain.request().newBuilder()
                                .addHeader("Accept", "application/json")
                                .addHeader("x-app", "consumer-android")
                                .addHeader("x-app-build", 10000901.toString())
                                .addHeader("x-auth-secret", AppConfig.serverAuthToken)
                                .addHeader("User-Agent", userAgent)
                                .build()
                        return chain.proceed(request)
                    }
                })
                .connectTimeout(7500, TimeUnit.MILLISECONDS)
                .readTimeout(7500, TimeUnit.MILLISECONDS)
                .writeTimeout(7500, TimeUnit.MILLISECONDS)
                .dispatcher(dispatcher)
                .connectionPool(connectionPool)
                .addInterceptor(loggingInterceptor)
                .cache(cache)
                .build()

        // newBuilder copies timeouts, interceptors, dispatcher, pool and cache; adding the session
        // interceptor to this builder leaves clientWithoutAuth unchanged.
        val clientWithAuth = clientWithoutAuth.newBuilder()
        authObserverInterceptor = SessionInterceptor()
        clientWithAuth.addInterceptor(authObserverInterceptor)
        val authenticatedClient = clientWithAuth.build()

        picasso = Picasso.Builder(appContext).build()
        authenticatedPicasso = Picasso.Builder(appContext).downloader(OkHttp3Downloader(authenticatedClient)).build()

        // The same factory is public on the companion, so other code can build a Moshi with
        // identical adapters.
        val moshi = createMoshi()

        // Retrofit tries converter factories in the order added, so String and primitive bodies go
        // to the scalars converter before Moshi sees them.
        retrofit = Retrofit.Builder()
                .baseUrl(AppConfig.serverBaseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(clientWithoutAuth)
                .build()

        // Copies base URL and both converters, so the two Retrofit instances differ only in their
        // OkHttp client.
        val authenticatedRetrofitBuilder = retrofit.newBuilder()
        authenticatedRetrofitBuilder.client(authenticatedClient)
        authenticatedRetrofit = authenticatedRetrofitBuilder.build()
    }

    fun addAuthedRequestObserver(authedRequestObserver: ActionListener) {
        authObserverInterceptor.addObserver(authedRequestObserver)
    }

    fun removeAuthedRequestObserver(authedRequestObserver: ActionListener) {
        authObserverInterceptor.removeObserver(authedRequestObserver)
    }

    /**
     * Makes a new proxy on each call, so no endpoint instance is held; the when is exhaustive, so
     * a new CallType must add a branch here.
     */
    fun <S> createEndpoint(endpointClass: Class<S>, callType: CallType): S {
        return when (callType) {
            CallType.BASIC -> retrofit.create(endpointClass)
            CallType.AUTHENTICATED -> authenticatedRetrofit.create(endpointClass)
        }
    }

    /**
     * Errors are read as ErrorType.ZENSADEX. executeCallSync wraps the callback the same way; keep
     * both in step so sync and async results are handled alike.
     */
    fun <T> enqueueCall(call: Call<ZensaDexResponse<T>>, callback: ResultCallback<T>) {
        // The caller's callback is wrapped in DelegatingCallback, with NoOpCallback and
        // CachingResponseCallback passed alongside, all inside ErrorHandlingCallback.
        call.enqueue(ErrorHandlingCallback(retrofit, DelegatingCallback(callback), listOf(NoOpCallback<ZensaDexResponse<T>>(), CachingResponseCallback<T>()), ErrorType.ZENSADEX))
    }

    /**
     * Blocks the calling thread for the whole request and invokes the callback on that thread
     * before returning, so it cannot run on Android's main thread.
     */
    private fun <T> executeCallSync(call: Call<ZensaDexResponse<T>>, callback: ResultCallback<T>) {
        val errorHandlingCallback = ErrorHandlingCallback(retrofit, DelegatingCallback(callback), listOf(NoOpCallback<ZensaDexResponse<T>>(), CachingResponseCallback<T>()), ErrorType.ZENSADEX)

        try {
            val response = call.execute()
            errorHandlingCallback.onResponse(call, response)
        } catch (throwable: Throwable) {
            errorHandlingCallback.onFailure(call, throwable)
        }

    }

    /**
     * Email is always sent; password and authentication token are set only when non-null, so a
     * password login leaves the token unset and vice versa.
     */
    private fun buildSignInCall(email: String, password: String?, authenticationToken: String?): Call<LoginResponse> {
        val endpoint = createEndpoint(SessionEndpoint::class.java, CallType.BASIC)

        val credentials = UserCredentials()
        credentials.email = email
        if (password != null) {
            credentials.password = password
        }
        if (authenticationToken != null) {
            credentials.authenticationToken = authenticationToken
        }

        val loginRequest = LoginRequest()
        loginRequest.userCredentials = credentials

        return endpoint.signIn(loginRequest)
    }

    /**
     * Every field is passed on as given, null included; nothing is checked here.
     */
    private fun buildSignUpCall(email: String?, password: String?, firstName: String?, lastName: String?, phoneNumber: String?): Call<LoginResponse> {
        val endpoint = createEndpoint(SessionEndpoint::class.java, CallType.BASIC)

        val data = CreateUserRequestData(email, password, firstName, lastName, phoneNumber)
        return endpoint.signUp(CreateUserRequest(data))
    }

    /**
     * Throws NullPointerException when SessionManager has no stored email or auth token; returns
     * the raw Response with no error wrapping, and network errors surface as IOException.
     */
    @Throws(IOException::class)
    fun signInWithStoredCredentials(): Response<LoginResponse> {
        val storedUserEmail = SessionManager.instance.email!!
        val storedAuthenticationToken = SessionManager.instance.authToken!!

        return buildSignInCall(storedUserEmail, null, storedAuthenticationToken).execute()
    }

    /**
     * The caller's Callback gets Retrofit's raw result; no ErrorHandlingCallback, so HTTP errors
     * arrive in onResponse.
     */
    fun signIn(email: String, password: String, callback: Callback<LoginResponse>) {
        buildSignInCall(email, password, null).enqueue(callback)
    }

    /**
     * Unlike enqueueCall, errors are read as ErrorType.RAILS, the body is a bare LoginResponse
     * rather than a ZensaDexResponse, and no CachingResponseCallback is attached.
     */
    fun signUp(email: String?, password: String?, firstName: String?, lastName: String?, phoneNumber: String?, callback: ResultCallback<LoginResponse>) {
        buildSignUpCall(email, password, firstName, lastName, phoneNumber)
                .enqueue(ErrorHandlingCallback(retrofit, callback, listOf(NoOpCallback<LoginResponse>()), ErrorType.RAILS))
    }

    /**
     * Sends the given session token together with SessionManager's stored auth token, either of
     * which may be null.
     */
    fun signOut(sessionToken: String?, callback: Callback<LogoutResponse>) {
        val endpoint = createEndpoint(SessionEndpoint::class.java, CallType.AUTHENTICATED)
        val call = endpoint.signOut(LogoutRequest(sessionToken, SessionManager.instance.authToken))
        call.enqueue(callback)
    }



    private fun buildCurrentUserCall(): Call<ZensaDexResponse<User>> {
        val endpoint = createEndpoint(UserEndpoint::class.java, CallType.AUTHENTICATED)
        return endpoint.getCurrentUser()
    }

    /**
     * A new call object is built on each read, but only its request is used as the OfflineCache
     * key; the result is null when nothing is cached for that request.
     */
    val currentUserSync: User?
        get() {
            val fetchCurrentUserCall = buildCurrentUserCall()
            return OfflineCache.get<User>(fetchCurrentUserCall.request())
        }

    fun getCurrentUser(callback: ResultCallback<User>) {
        enqueueCall(buildCurrentUserCall(), callback)
    }

    private fun buildEventCall(publicId: String): Call<ZensaDexResponse<Event>> {
        val endpoint = createEndpoint(EventWithUsersSeatsEndpoint::class.java, CallType.BASIC)
        return endpoint.getEvent(publicId)
    }

    /**
     * No network access; null when the cache holds no Event for this request.
     */
    fun getEventSync(publicId: String): Event? {
        return OfflineCache.get<Event>(buildEventCall(publicId).request())
    }

    fun getEventAsync(publicId: String, callback: ResultCallback<Event>) {
        enqueueCall(buildEventCall(publicId), callback)
    }

    /**
     * The third endpoint argument is always true for both sync and async seat reads.
     */
    private fun buildUserSeatsCall(publicId: String, details: Boolean): Call<ZensaDexResponse<UsersSeatsResponse>> {
        val endpoint = createEndpoint(UserEndpoint::class.java, CallType.AUTHENTICATED)
        return endpoint.getSeats(publicId, details, true)
    }

    /**
     * Always looks up with details = false, so it can only return what was stored for that variant
     * of the request.
     */
    fun getUserSeatsSync(publicId: String): UsersSeatsResponse? {
        return OfflineCache.get<UsersSeatsResponse>(buildUserSeatsCall(publicId, false).request())
    }

    fun getUserSeatsAsync(publicId: String, details: Boolean, callback: ResultCallback<UsersSeatsResponse>) {
        enqueueCall(buildUserSeatsCall(publicId, details), callback)
    }

    /**
     * A null limit is passed straight through to the endpoint.
     */
    private fun buildEventsWithUsersSeatsCall(upcoming: Boolean, limit: Int?): Call<ZensaDexResponse<EventsWithUsersSeatsResponse>> {
        val endpoint = createEndpoint(EventWithUsersSeatsEndpoint::class.java, CallType.AUTHENTICATED)
        return endpoint.getEventsWithUsersSeats(upcoming, limit, true)
    }

    fun getEventsWithUsersSeatsSync(upcoming: Boolean, limit: Int?): EventsWithUsersSeatsResponse? {
        return OfflineCache.get<EventsWithUsersSeatsResponse>(buildEventsWithUsersSeatsCall(upcoming, limit).request())
    }

    fun getEventsWithUsersSeatsAsync(upcoming: Boolean, limit: Int?, callback: ResultCallback<EventsWithUsersSeatsResponse>) {
        enqueueCall(buildEventsWithUsersSeatsCall(upcoming, limit), callback)
    }

    /**
     * Same call as the Async variant, but the callback runs on the calling thread before this
     * method returns.
     */
    fun getEventsWithUsersSeatsCallbackSync(upcoming: Boolean, limit: Int?, callback: ResultCallback<EventsWithUsersSeatsResponse>) {
        executeCallSync(buildEventsWithUsersSeatsCall(upcoming, limit), callback)
    }



    private fun buildVenueCall(publicEventId: String): Call<ZensaDexResponse<Venue>> {
        val endpoint = createEndpoint(VenueEndpoint::class.java, CallType.BASIC)
        return endpoint.getVenue(publicEventId)
    }

    fun getVenueSync(publicEventId: String): Venue? {
        return OfflineCache.get<Venue>(buildVenueCall(publicEventId).request())
    }

    fun getVenueAsync(publicEventId: String, callback: ResultCallback<Venue>) {
        enqueueCall(buildVenueCall(publicEventId), callback)
    }



    /**
     * All three paging arguments are nullable; the feed has only an async reader here.
     */
    private fun buildFeedCall(id: Long?, createdBefore: Date?, count: Int?): Call<ZensaDexResponse<Feed>> {
        val endpoint = createEndpoint(FeedEndpoint::class.java, CallType.AUTHENTICATED)
        return endpoint.getFeed(id, createdBefore, count)
    }

    fun getFeedAsync(id: Long?, createdBefore: Date?, count: Int?, callback: ResultCallback<Feed>) {
        enqueueCall(buildFeedCall(id, createdBefore, count), callback)
    }

    private fun buildTourPromosCall(): Call<ZensaDexResponse<CrossTourPromosResponse>> {
        val endpoint = createEndpoint(FeedEndpoint::class.java, CallType.BASIC)
        return endpoint.getTourPromos()
    }

    fun getTourPromosAsync(callback: ResultCallback<CrossTourPromosResponse>) {
        enqueueCall(buildTourPromosCall(), callback)
    }



    /**
     * The endpoint answers with a wrapper that can carry the server's null marker instead of an
     * entrance.
     */
    private fun buildEntranceCall(publicEventId: String): Call<ZensaDexResponse<NullableEntrance>> {
        val endpoint = createEndpoint(PerksEndpoint::class.java, CallType.BASIC)
        return endpoint.getEntrance(publicEventId)
    }

    /**
     * Null both when nothing is cached and when the cached value is the server's null marker
     * (isZensaDexNull).
     */
    fun getEntranceSync(publicEventId: String): Entrance? {
        val nullableEntrance = OfflineCache.get<NullableEntrance>(buildEntranceCall(publicEventId).request())
        return if (nullableEntrance == null || nullableEntrance.isZensaDexNull) null else nullableEntrance.toNonNullableObject()
    }

    fun getEntranceAsync(publicEventId: String, callback: ResultCallback<Entrance?>) {
        // A server null marker becomes onSuccess(statusCode, null), so callers must treat null as
        // a successful "no entrance" rather than a failure; failures are forwarded unchanged.
        enqueueCall(buildEntranceCall(publicEventId), object : ResultCallback<NullableEntrance> {
            override fun onSuccess(statusCode: Int, response: NullableEntrance) {
                callback.onSuccess(statusCode, if (response.isZensaDexNull) null else response.toNonNullableObject())
            }

            override fun onFailure(error: ZensaDexError) {
                callback.onFailure(error)
            }
        })
    }



    private fun buildTransportationOptionsCall(publicEventId: String): Call<ZensaDexResponse<TransportationOptions>> {
        val endpoint = createEndpoint(PerksEndpoint::class.java, CallType.BASIC)
        return endpoint.getTransportationOptions(publicEventId)
    }

    fun getTransportationOptionsSync(publicEventId: String): TransportationOptions? {
        return OfflineCache.get<TransportationOptions>(buildTransportationOptionsCall(publicEventId).request())
    }

    fun getTransportationOptionsAsync(publicEventId: String, callback: ResultCallback<TransportationOptions>) {
        enqueueCall(buildTransportationOptionsCall(publicEventId), callback)
    }


    private fun buildLoungeCall(publicEventId: String): Call<ZensaDexResponse<NullableLounge>> {
        val endpoint = createEndpoint(PerksEndpoint::class.java, CallType.BASIC)
        return endpoint.getLounge(publicEventId)
    }

    /**
     * Returns null both when nothing is cached and when the cached lounge is the server's null
     * marker.
     */
    fun getLoungeSync(publicEventId: String): Lounge? {
        val nullableLounge = OfflineCache.get<NullableLounge>(buildLoungeCall(publicEventId).request())
        return if (nullableLounge == null || nullableLounge.isZensaDexNull) null else nullableLounge.toNonNullableObject()
    }

    fun getLoungeAsync(publicEventId: String, callback: ResultCallback<Lounge?>) {
        // Same unwrapping as for entrances: a marked-null lounge is reported as success with null.
        enqueueCall(buildLoungeCall(publicEventId), object : ResultCallback<NullableLounge> {
            override fun onSuccess(statusCode: Int, response: NullableLounge) {
                callback.onSuccess(statusCode, if (response.isZensaDexNull) null else response.toNonNullableObject())
            }

            override fun onFailure(error: ZensaDexError) {
                callback.onFailure(error)
            }
        })
    }



    private fun buildCustomPerksCall(publicEventId: String): Call<ZensaDexResponse<CustomPerksResponse>> {
        val endpoint = createEndpoint(PerksEndpoint::class.java, CallType.BASIC)
        return endpoint.getCustomPerks(publicEventId)
    }

    /**
     * Returns an empty list when nothing is cached, so callers never receive null.
     */
    fun getCustomPerksSync(publicEventId: String): List<CustomPerk> {
        val response = OfflineCache.get<CustomPerksResponse>(buildCustomPerksCall(publicEventId).request())
        return if (response == null) listOf<CustomPerk>() else response.customPerks
    }

    fun getCustomPerksAsync(publicEventId: String, callback: ResultCallback<List<CustomPerk>>) {
        // Only the customPerks list of the response reaches the caller; the rest of the response
        // object is dropped.
        enqueueCall(buildCustomPerksCall(publicEventId), object : ResultCallback<CustomPerksResponse> {
            override fun onSuccess(statusCode: Int, response: CustomPerksResponse) {
                callback.onSuccess(statusCode, response.customPerks)
            }

            override fun onFailure(error: ZensaDexError) {
                callback.onFailure(error)
            }
        })
    }

// Ticket Transfers



    fun createPendingTicketTransfer(eventPublicIdentifier: String, ticketId: Long, transfereeEmail: String, callback: ResultCallback<CreatePendingTicketTransferResponse>) {
        // The single ticket ID is sent as a one-element array.
        val endpoint = createEndpoint(TicketEndpoint::class.java, CallType.AUTHENTICATED)
        val transferCall = endpoint.createPendingTransfer(eventPublicIdentifier, arrayOf(ticketId), transfereeEmail)
        enqueueCall(transferCall, callback)
    }



    /**
     * Typed as ResultCallback<Any> because the caller gets no specific response model here.
     */
    fun destroyPendingTicketTransfer(eventPublicIdentifier: String, pendingTransferId: String, callback: ResultCallback<Any>) {
        val endpoint = createEndpoint(TicketEndpoint::class.java, CallType.AUTHENTICATED)
        val transferCall = endpoint.destroyPendingTransfer(eventPublicIdentifier, pendingTransferId)
        enqueueCall(transferCall, callback)
    }

// Event Discovery





    private fun buildEventDiscoveryCall(): Call<ZensaDexResponse<EventDiscoveryItemsResponse>> {
        val endpoint = createEndpoint(EventDiscoveryEndpoint::class.java, CallType.BASIC)
        return endpoint.getEventDiscoveryItems()
    }

    fun getEventDiscoveryItemsAsync(callback: ResultCallback<EventDiscoveryItemsResponse>) {
        enqueueCall(buildEventDiscoveryCall(), callback)
    }



// Device Token



    fun sendUpDeviceToken(token: String, callback: Callback<ZensaDexResponse<EmptyResponse>>) {
        // Sends the token with the fixed platform string "Android" and the install UUID, which
        // getOrCreateUuid creates on first use; the caller's Callback receives the raw result.
        val call = createEndpoint(UserEndpoint::class.java, CallType.AUTHENTICATED).sendUpDeviceToken(token, "Android", AppInstall.getOrCreateUuid())
        call.enqueue(callback)
    }



    /**
     * Sent through the unauthenticated endpoint and answered with IgnoreResponseCallback, so the
     * caller learns nothing about success or failure.
     */
    fun reportIncident(description: String, details: Map<String, Any>, level: String) {
        val endpoint = createEndpoint(IncidentsEndpoint::class.java, CallType.BASIC)
        val reportIncidentCall = endpoint.reportIncident(Incident(description, details, level))
        enqueueCall(reportIncidentCall, IgnoreResponseCallback())
    }

// Async Request



    fun getAsyncRequest(asyncRequestUuid: String, callback: ResultCallback<EmptyResponse>) {
        // Polls one async request by its UUID; the body is EmptyResponse, so only status and
        // errors reach the callback.
        val endpoint = createEndpoint(AsyncRequestsEndpoint::class.java, CallType.BASIC)
        enqueueCall(endpoint.getAsyncRequest(asyncRequestUuid), callback)
    }



    /**
     * The availability URL is passed to the endpoint as given.
     */
    fun getOnlineCheckInAvailability(availabilityUrl: String, callback: ResultCallback<OnlineCheckInAvailability>) {
        val endpoint = createEndpoint(OnlineCheckInEndpoint::class.java, CallType.BASIC)
        enqueueCall(endpoint.getAvailability(availabilityUrl), callback)
    }

    /**
     * Picks which Retrofit instance createEndpoint uses: BASIC has no session interceptor,
     * AUTHENTICATED adds it.
     */
    enum class CallType {
        BASIC,
        AUTHENTICATED
    }

    /**
     * The object, and with it the one ZensaDexApi, is created on first access to apiClient.
     */
    private object Holder {
        val apiClient: ZensaDexApi = ZensaDexApi()
    }

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first reads still construct only one
         * client.
         */
        val instance: ZensaDexApi by lazy { Holder.apiClient }

        /**
         * RFC 3339 strings map to Date, and JSON null is allowed for dates. Unknown names for the
         * three feed enums map to UNRECOGNIZED. Only FeedItemAction and FeedItemButtonType accept
         * JSON null; a null FeedItemType fails to parse.
         */
        fun createMoshi(): Moshi {
            return Moshi.Builder()
                    .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                    .add(FeedItemType::class.java, EnumJsonAdapter.create(FeedItemType::class.java).withUnknownFallback(FeedItemType.UNRECOGNIZED))
                    .add(FeedItemAction::class.java, EnumJsonAdapter.create(FeedItemAction::class.java).withUnknownFallback(FeedItemAction.UNRECOGNIZED).nullSafe())
                    .add(FeedItemButtonType::class.java, EnumJsonAdapter.create(FeedItemButtonType::class.java).withUnknownFallback(FeedItemButtonType.UNRECOGNIZED).nullSafe())
                    .build()
        }
    }


}
