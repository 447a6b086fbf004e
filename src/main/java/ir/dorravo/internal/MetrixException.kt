/*
 * An Exception that carries only a message, with no cause attached.
 */
package ir.dorravo.internal

class MetrixException(message: String) : Exception(message)
