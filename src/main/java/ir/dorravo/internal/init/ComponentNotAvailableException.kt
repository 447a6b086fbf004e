/*
 * An exception whose message names a component that can't be found.
 */
package ir.dorravo.internal.init

class ComponentNotAvailableException(component: String) : Exception("The $component component is not available")
