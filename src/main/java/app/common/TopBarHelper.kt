package app.common

typealias TopBarHelper = app.common.util.helper.ImmersiveHelper
