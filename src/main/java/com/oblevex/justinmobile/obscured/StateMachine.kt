package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

/**
 * A state machine over a table of transitions. On an event it sets the new state first, then runs the
 * handlers of the state left, of the event and of the state entered. Registering a handler replaces
 * the one before.
 */
internal class StateMachine<T : ConnectionCallback>(
    private val transitions: Map<ConnectionStates.State, Map<ConnectionStates.Event, ConnectionStates.State>>,
    private val listener: DefaultStateListener
) {
    private val stateHandlers = HashMap<ConnectionStates.State, (T) -> Unit>()
    private val exitHandlers = HashMap<ConnectionStates.State, (T) -> Unit>()
    private val eventHandlers = HashMap<ConnectionStates.Event, (T) -> Unit>()

    /** Binds the flow to this machine while active, and unbinds it otherwise. */
    fun update(active: Boolean, flow: T) {
        // Activating rebinds a flow from any machine to this one; deactivating unbinds it even
        // when it is bound elsewhere.
        flow.machine = if (active) this else null
    }

    @Suppress("UNCHECKED_CAST")
    fun fire(flow: ConnectionCallback, event: ConnectionStates.Event): Boolean {
        val from = flow.getCurrentState()
        // An event with no transition from the current state changes nothing and returns false.
        val to = transitions[from]?.get(event) ?: return false
        // The state is set before the handlers run, so a handler that fires the next event starts
        // from the new state.
        flow.setState(to)
        // Logged before any handler runs, so the log shows the transition even when a handler
        // throws.
        listener.onTransition(from, event, to)
        // Unchecked casts: a flow of another subtype fails only inside a handler that uses it.
        exitHandlers[from]?.invoke(flow as T)
        eventHandlers[event]?.invoke(flow as T)
        stateHandlers[to]?.invoke(flow as T)
        return true
    }

    fun onState(state: ConnectionStates.State, handler: (T) -> Unit): StateMachine<T> {
        stateHandlers[state] = handler
        return this
    }

    fun onEvent(event: ConnectionStates.Event, handler: (T) -> Unit): StateMachine<T> {
        eventHandlers[event] = handler
        return this
    }

    fun onStateExit(state: ConnectionStates.State, handler: (T) -> Unit): StateMachine<T> {
        exitHandlers[state] = handler
        return this
    }
}

/**
 * A transition on an event to a state, with the transitions that follow from that state.
 */
internal class Transition(val event: ConnectionStates.Event, val target: ConnectionStates.State) {
    val next = mutableListOf<Transition>()

    /**
     * These start from this transition's target state.
     */
    fun then(vararg transitions: Transition): Transition {
        next += transitions
        return this
    }
}

/**
 * Builds a state machine from an initial state and nested transitions.
 */
internal object StateMachineBuilder {
    fun initialState(state: ConnectionStates.State) = Builder(state)

    fun on(event: ConnectionStates.Event) = On(event)

    class On(private val event: ConnectionStates.Event) {
        fun goTo(state: ConnectionStates.State) = Transition(event, state)
    }

    class Builder(private val initial: ConnectionStates.State) {
        private val transitions = mutableListOf<Transition>()

        fun withTransitions(vararg transitions: Transition): Builder {
            this.transitions += transitions
            return this
        }

        fun build(listener: DefaultStateListener): StateMachine<ConnectionCallback> {
            val table = HashMap<ConnectionStates.State, MutableMap<ConnectionStates.Event, ConnectionStates.State>>()
            fun add(from: ConnectionStates.State, transition: Transition) {
                // A later transition for the same state and event overwrites an earlier one; a
                // state reached along several paths collects the transitions of all of them.
                table.getOrPut(from) { HashMap() }[transition.event] = transition.target
                // Each nested chain is added from its parent's target state.
                transition.next.forEach { add(transition.target, it) }
            }
            // The initial state only anchors the table; flows themselves start at IDLE from
            // ConnectionCallback.
            transitions.forEach { add(initial, it) }
            return StateMachine(table, listener)
        }
    }
}

/**
 * Logs each transition.
 */
internal open class DefaultStateListener {
    private val logger = LoggerFactory.getLogger(DefaultStateListener::class.java)

    open fun onTransition(from: ConnectionStates.State, event: ConnectionStates.Event, to: ConnectionStates.State) {
        logger.debug("${from.label} --$event--> ${to.label}")
    }
}
