/*
 * Loads resource-defined settings into a singleton that the rest of the app reads. Every property
 * except checkInTag is read once, when the object is first touched, so AppConfig must not be used
 * before ZensaDexApplication.onCreate has stored appContext.
 */
package com.zensadex.consumer

object AppConfig {
    /**
     * A getter, so each read takes resources from appContext; the !! throws if the application has
     * not set it yet.
     */
    private val resources
        get() = ZensaDexApplication.appContext!!.resources

    val serverBaseUrl = resources.getString(R.string.serverBaseUrl)
    val serverAuthToken = resources.getString(R.string.serverAuthToken)
    val smoochAppId = resources.getString(R.string.smoochAppId)
    val newrelicToken = resources.getString(R.string.newrelicToken)
    val consumerWebUrl =
        "${resources.getString(R.string.consumerWebScheme)}://${resources.getString(R.string.consumerWebHost)}"
    val uberClientId = resources.getString(R.string.uberClientId)
    val uberApiBaseUrl = resources.getString(R.string.uberApiBaseUrl)
    val uberRedirectUrl =
        "${resources.getString(R.string.uberRedirectScheme)}://${resources.getString(R.string.uberRedirectHost)}"
    private val incidentLevel = resources.getString(R.string.incidentLevel)
    val checkInCognitoIdentityPoolId = resources.getString(R.string.checkInCognitoIdentityPoolId)
    val checkInKinesisStreamName = resources.getString(R.string.checkInKinesisStreamName)
    /**
     * Read anew on every access rather than cached, and an empty resource string becomes null so
     * callers can treat it as no tag.
     */
    val checkInTag: String?
        get() {
            val tag = resources.getString(R.string.checkInTag)
            return if (tag.isEmpty()) null else tag
        }
    val testModeEnabled = resources.getBoolean(R.bool.testModeEnabled)
    val supportUrl = resources.getString(R.string.supportUrl)
}
