/*
 * ApiClient here is RetrofitClient itself, not a subclass.
 */
package app.net

typealias ApiClient = RetrofitClient
