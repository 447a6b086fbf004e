/*
 * Signals a downstream parcel that failed to parse, built either from a message or from a wrapped
 * IOException.
 */
package ir.dorravo.notification.messaging

import java.io.IOException

class ParcelParseException : Exception {

    constructor(message: String) : super(message, null)

    constructor(ioException: IOException) : super("Error parsing downstream parcel", ioException)
}
