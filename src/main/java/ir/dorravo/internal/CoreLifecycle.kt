package ir.dorravo.internal

/**
 * Tells whether the SDK finished starting, and runs actions that wait for it.
 */
class CoreLifecycle {
    private val waiting = mutableListOf<() -> Unit>()

    @Volatile
    private var postInitComplete = false

    fun isPostInitComplete() = postInitComplete

    /** Runs the action at once after post-init, else when post-init completes. */
    fun waitForPostInit(action: () -> Unit) {
        synchronized(waiting) {
            if (!postInitComplete) {
                waiting.add(action)
                return
            }
        }
        action()
    }

    fun postInitComplete() {
        val actions = synchronized(waiting) {
            postInitComplete = true
            waiting.toList().also { waiting.clear() }
        }
        actions.forEach { it() }
    }
}
