/*
 * ProtocolApi is RetrofitClient; agreements use type 2, the app/ path.
 */
package app.net.core.api

typealias ProtocolApi = app.net.RetrofitClient
