package ir.dorravo.lifecycle.di

import ir.dorravo.lifecycle.AppLifecycleNotifier

/**
 * The app's activity lifecycle for the SDK's modules; registered as "Lifecycle" when the app starts.
 */
class LifecycleComponent(private val lifecycleNotifier: AppLifecycleNotifier) {
    fun lifecycleNotifier() = lifecycleNotifier
}
