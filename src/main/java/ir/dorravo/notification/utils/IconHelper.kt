package ir.dorravo.notification.utils

import android.content.Context

object IconHelper {
    /** The name of the drawable that shows the message's icon: one of the SDK's metrix_ic_* icons or the app's own. */
    fun getIconForDevice(context: Context, icon: String): String? =
        listOf("metrix_ic_$icon", icon).firstOrNull { drawableId(context, it) != 0 }

    fun drawableId(context: Context, name: String) = context.resources.getIdentifier(name, "drawable", context.packageName)
}
