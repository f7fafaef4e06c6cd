/*
 * Makes ProtocolRequest another name for the RetrofitClient type.
 */
package base.network.api.request

typealias ProtocolRequest = app.net.RetrofitClient
