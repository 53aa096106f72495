package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.exceptions.JustinException

/**
 * The state of one flow: its current state, the lock's version info and the error, if any. Events
 * go to the state machine that the flow is bound to (StateMachine.update).
 */
internal class ConnectionCallback {
    private var state = ConnectionStates.State.IDLE
    private var versionInfo: VersionInfo? = null
    var error: JustinException? = null
    /**
     * Set and cleared by StateMachine.update; while null, events are dropped and handleEvent
     * returns false.
     */
    var machine: StateMachine<*>? = null

    /**
     * The machine is left as it is, so the flow stays bound across a reset.
     */
    fun reset() {
        state = ConnectionStates.State.IDLE
        versionInfo = null
        error = null
    }

    fun setState(state: ConnectionStates.State) {
        this.state = state
    }

    fun getCurrentState(): ConnectionStates.State = state

    fun setVersionInfo(versionInfo: VersionInfo) {
        this.versionInfo = versionInfo
    }

    fun getVersionInfo(): VersionInfo? = versionInfo

    /** Returns true when the event moved the flow. */
    fun handleEvent(event: ConnectionStates.Event): Boolean = machine?.fire(this, event) ?: false

    /**
     * Ignores whether the event applied; triggerEventStrict is for events that must apply.
     */
    fun triggerEvent(event: ConnectionStates.Event) {
        handleEvent(event)
    }

    /** Like triggerEvent, but an event that has no transition from the current state throws. */
    fun triggerEventStrict(event: ConnectionStates.Event) {
        // Also throws when no machine is bound, since handleEvent is then false.
        check(handleEvent(event)) { "No transition on $event from ${state.label}" }
    }
}
