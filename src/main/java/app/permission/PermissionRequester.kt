package app.permission

typealias PermissionRequester = client.permissions.request.PermissionRequester
