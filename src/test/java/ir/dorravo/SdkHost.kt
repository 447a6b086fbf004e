package ir.dorravo

import android.app.Application
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import ir.dorravo.internal.init.MetrixInitializer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import sdkserver.NotificationServer

/** Android's part for the notification SDK: its start with the app, and the stand-in of its servers. */
object SdkHost {
    /** Android initializes WorkManager and creates the manifest's providers before the app runs. */
    fun startApp(): Application {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        Robolectric.setupContentProvider(MetrixInitializer::class.java, "com.lorrevel.xameen.metrixinitializer")
        return app
    }

    /** At the address that the manifest's ir.dorravo.SERVER_URL gives. */
    fun startServer() = NotificationServer(8092).apply { start() }
}
