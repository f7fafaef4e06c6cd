package app.common.util.helper

typealias TitleBarHelper = ImmersiveHelper
