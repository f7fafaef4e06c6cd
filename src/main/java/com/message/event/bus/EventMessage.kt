package com.message.event.bus

typealias EventMessage = com.telderix.common.event.EventMessage
