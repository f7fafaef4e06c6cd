package app.click.core.util

typealias ClickTracker = app.common.util.helper.ImmersiveHelper
