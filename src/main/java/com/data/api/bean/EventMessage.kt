package com.data.api.bean

typealias EventMessage = com.telderix.common.event.EventMessage
