package app.network.api.client

typealias ApiClient = app.net.RetrofitClient
