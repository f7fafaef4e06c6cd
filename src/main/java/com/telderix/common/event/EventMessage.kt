package com.telderix.common.event

/** An EventBus message carrying one word ("setCallPhone", "hangUp", "pickUp"). */
class EventMessage(val message: String?) {
    companion object {
        /**
         * JvmStatic lets Java call EventMessage.getInstance directly. Each call creates a new
         * instance.
         */
        @JvmStatic
        fun getInstance(message: String?) = EventMessage(message)
    }
}
