package com.data.module.bean

typealias EventMessage = com.telderix.common.event.EventMessage
