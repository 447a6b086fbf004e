/*
 * Supplies a T through get, each implementation choosing how it is built.
 */
package ir.dorravo.utils.common.di

interface Provider<T> {
    fun get(): T
}
