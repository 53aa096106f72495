package app.keystore

/** The SDK's own step of an [OpeningRequest]. */
interface InternalOpeningAction
