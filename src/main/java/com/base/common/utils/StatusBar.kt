/*
 * Makes StatusBar another name for the ImmersiveHelper type.
 */
package com.base.common.utils

typealias StatusBar = app.common.util.helper.ImmersiveHelper
