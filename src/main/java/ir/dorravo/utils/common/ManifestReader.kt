/*
 * Reads boolean flags from the meta-data that ApplicationInfoHelper returns.
 */
package ir.dorravo.utils.common

/**
 * Reads the app manifest's meta-data.
 */
class ManifestReader(private val applicationInfoHelper: ApplicationInfoHelper) {
    /**
     * Only exact "true" or "false" strings parse, so "TRUE" or "yes" gives the default, as does a
     * missing bundle.
     */
    fun readBoolean(key: String, default: Boolean): Boolean =
        when (val value = applicationInfoHelper.getMetaData()?.get(key)) {
            is Boolean -> value
            is String -> value.toBooleanStrictOrNull() ?: default
            else -> default
        }
}
