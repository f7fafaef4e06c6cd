/*
 * Both aliases: ApiClient is RetrofitClient and UpdateApi is ApiService.
 */
package app.network.update.update

typealias ApiClient = app.net.RetrofitClient
typealias UpdateApi = app.net.ApiService
