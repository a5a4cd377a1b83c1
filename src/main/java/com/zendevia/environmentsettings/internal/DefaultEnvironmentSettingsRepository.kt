/*
 * fetch tries the settings endpoint first; only a body that parse accepts is stored and returned
 * as remote. Otherwise the last stored body is parsed again and returned as local. If that is
 * missing or cannot be parsed, the built-in config is returned as default.
 */
package com.zendevia.environmentsettings.internal

import com.zendevia.environmentsettings.CommerceTrackingConfig
import com.zendevia.environmentsettings.EnvironmentConfig
import com.zendevia.environmentsettings.EnvironmentSettingsRepository
import com.zendevia.environmentsettings.EnvironmentSettingsResult
import com.zendevia.environmentsettings.MultiStreamConfig
import com.zendevia.environmentsettings.MultiStreamConfigLayout
import com.zendevia.json.FwJson
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.storage.KeyValueStorage
import org.json.JSONException
import org.json.JSONObject

/**
 * The server's settings when it answers (kept for later), else the settings kept from the last
 * answer, else the built-in defaults.
 */
internal class DefaultEnvironmentSettingsRepository(
    private val httpClient: HttpClient,
    private val storage: KeyValueStorage,
    private val fwJson: FwJson,
) : EnvironmentSettingsRepository {

    override suspend fun fetch(): EnvironmentSettingsResult {
        val request = HttpRequest.Builder(ENDPOINT).method(HttpRequest.Method.GET).useCache(false).build()
        val state = httpClient.execute(request)
        // A successful response that fails to parse falls through to the stored copy and is not
        // saved, so a bad body never overwrites the last good one.
        if (state is RequestState.Success) {
            parse(state.value)?.let {
                // The raw body is stored, not the parsed config, so a later local read parses it
                // again.
                storage.setValue(STORAGE_KEY, state.value)
                return EnvironmentSettingsResult.Remote(it)
            }
        }
        storage.getString(STORAGE_KEY)?.let(::parse)?.let { return EnvironmentSettingsResult.Local(it) }
        return EnvironmentSettingsResult.Default(DEFAULT_CONFIG)
    }

    /**
     * Every field read here is required: a missing key or a wrong type throws JSONException, and
     * the whole parse returns null.
     */
    private fun parse(body: String): EnvironmentConfig? = try {
        val json = JSONObject(body)
        val multiStream = json.getJSONObject("multi_stream")
        val layouts = multiStream.getJSONObject("layouts")
        EnvironmentConfig(
            multiStreamConfig = MultiStreamConfig(
                appId = multiStream.getString("app_id"),
                layouts = layouts.keys().asSequence().associate { hosts ->
                    val array = layouts.getJSONArray(hosts)
                    // Each layout key becomes an Int map key: "2" with two entries gives 2 mapped
                    // to a list of two layouts. A non-numeric key throws NumberFormatException and
                    // fails the whole parse.
                    hosts.toInt() to (0 until array.length()).map { index ->
                        val layout = array.getJSONObject(index)
                        MultiStreamConfigLayout(
                            height = layout.getDouble("height"),
                            width = layout.getDouble("width"),
                            xAxis = layout.getDouble("x"),
                            yAxis = layout.getDouble("y"),
                        )
                    }
                },
            ),
            commerceTrackingConfig = fwJson.fromJson(json.getJSONObject("commerce_tracking").toString(), CommerceTrackingConfig::class.java),
        )
    } catch (e: JSONException) {
        null
    } catch (e: NumberFormatException) {
        null
    }

    private companion object {
        const val ENDPOINT = "/api/environment_settings"
        const val STORAGE_KEY = "fw_environment_settings"
        /**
         * Used only when neither the server nor storage yields a parsable config; its lists and
         * map are empty and its counts zero.
         */
        val DEFAULT_CONFIG = EnvironmentConfig(
            multiStreamConfig = MultiStreamConfig(appId = "", layouts = emptyMap()),
            commerceTrackingConfig = CommerceTrackingConfig(emptyList(), emptyList(), 0, 0, emptyList()),
        )
    }
}
