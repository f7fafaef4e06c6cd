package app.sdk.core

/** Receives a config value, null when it could not be had. */
interface ResultCallback {
    fun onResult(result: String?)
}

/**
 * This is an alias only: AppSdk and ConfigLoader are the same class.
 */
typealias AppSdk = client.remote.config.ConfigLoader
