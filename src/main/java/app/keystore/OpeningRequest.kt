/*
 * Groups an internal opening action, its trigger action and the reader into one value.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader

data class OpeningRequest(
    val internalOpeningAction: InternalOpeningAction,
    val action: OpeningTriggerAction,
    val reader: Reader
)
