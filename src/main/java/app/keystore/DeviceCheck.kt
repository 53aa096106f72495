package app.keystore

/** Whether this device is one of the models that [DeviceMatcher] knows. */
object DeviceCheck {
    /**
     * The only two outcomes of a model check; there is no unknown state.
     */
    enum class Result { MATCHED, NOT_MATCHED }
}
