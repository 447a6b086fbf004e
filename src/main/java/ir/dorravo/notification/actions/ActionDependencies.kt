/*
 * Pairs the Moshi wrapper with an Android Context in one holder.
 */
package ir.dorravo.notification.actions

import android.content.Context
import ir.dorravo.internal.MetrixMoshi

internal class ActionDependencies(val moshi: MetrixMoshi, val context: Context)
