package com.zensadex.consumer.model

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.zensadex.consumer.ZensaDexApplication
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.UUID

/**
 * Each construction without a uuid reads the stored install id and creates it on first use.
 */
@JsonClass(generateAdapter = true)
data class AppInstall(
  @param:Json(name = "uuid") val uuid: String = getOrCreateUuid(),
  @param:Json(name = "app") val app: String = "consumer-android",
  @param:Json(name = "app_build_version") val appBuildVersion: Int = 10000901
) : Serializable {

  companion object {

    /**
     * This is read when the companion first loads, so ZensaDexApplication.appContext must be set
     * before any AppInstall is built.
     */
    private val preferences: SharedPreferences =
      PreferenceManager.getDefaultSharedPreferences(ZensaDexApplication.appContext)

    /**
     * Get the install UUID for this app
     */
    fun getOrCreateUuid(): String {
      var uuid = preferences.getString("app_install_uuid", null)

      //if the uuid has no value, we create a new one
      if (uuid == null) {
        uuid = UUID.randomUUID().toString()

        //once we create it, persist the value
        val editor = preferences.edit()
        editor.putString("app_install_uuid", uuid)
        editor.apply()
      }

      //return the uuid
      return uuid
    }
  }
}
