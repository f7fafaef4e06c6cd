/*
 * StarApi is RetrofitClient; type 3 reaches the star server path.
 */
package app.net.api.client

typealias StarApi = app.net.RetrofitClient
