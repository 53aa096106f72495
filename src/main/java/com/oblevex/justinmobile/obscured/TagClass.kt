package com.oblevex.justinmobile.obscured

/**
 * The tag class of a file.
 * This can be:
 * - universal: A standard tag class,
 * - application: A tag class, defined by the application,
 * - context: A tag class, defined by the context where the file is used,
 * - private: A private tag class
 */
internal enum class TagClass(val classType: Byte) {
    /**
     * classType values 0 to 3 follow the declaration order, so ordinal and classType match.
     */
    Universal(0),
    Application(1),
    ContextSpecific(2),
    Private(3);
}
