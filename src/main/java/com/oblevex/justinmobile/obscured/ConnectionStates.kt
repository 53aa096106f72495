/*
 * Gives the states that a flow's ConnectionCallback records and the events it passes to its bound
 * StateMachine.
 */
package com.oblevex.justinmobile.obscured

/**
 * The states of the connection flow and the events that move it.
 */
internal object ConnectionStates {
    /**
     * label is the text that triggerEventStrict puts in its error when an event has no transition.
     */
    enum class State(val label: String) {
        IDLE("idle"),
        CONNECTING("connecting"),
        CONNECTED_WITH_SERVICES("connected with services"),
        WRITE_APP_PROTOCOL("write app protocol"),
        READ_PROTOCOL_INFO("read protocol info"),
        HANDLE_PROTOCOL_VERSION("handle protocol version")
    }

    @Suppress("EnumEntryName")
    enum class Event {
        disconnect,
        connectedWithServices,
        writeAppProtocol,
        readProtocolInfo,
        receivedProtocolInfo,
        unexpectedResponse
    }
}
