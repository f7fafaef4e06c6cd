package app.permission.base

typealias PermissionRequester = client.permissions.request.PermissionRequester
