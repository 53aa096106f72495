package app.keystore

/** Closes what is registered with it, last first, when it is closed itself. */
class ResourceCloser : AutoCloseable {
    private val resources = ArrayDeque<AutoCloseable>()

    /**
     * addFirst together with removeFirst in close closes the resources in reverse order of
     * registration.
     */
    fun <T : AutoCloseable> register(resource: T): T = resource.also { resources.addFirst(it) }

    override fun close() {
        var failure: Exception? = null
        while (resources.isNotEmpty()) {
            try {
                resources.removeFirst().close()
            } catch (e: Exception) {
                // Every resource is closed. The first failure is thrown at the end, with later
                // ones added to it as suppressed.
                failure?.addSuppressed(e) ?: run { failure = e }
            }
        }
        failure?.let { throw it }
    }
}
