package app.keystore

/** The key store aliases that the ciphers keep their keys under. */
object KeyAliases {
    enum class Alias {
        DEFAULT;

        /** The alias a new key is created under. */
        fun resolve(): Alias = this

        companion object {
            /**
             * A null or unknown name gives fallback. Names must match in case exactly.
             */
            @JvmStatic
            fun fromName(name: String?, fallback: Alias): Alias = values().firstOrNull { it.name == name } ?: fallback
        }
    }
}
