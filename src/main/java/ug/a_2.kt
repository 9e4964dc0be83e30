package ug

/** Provides a [T] (a provider under its obfuscated name). */
fun interface a_2<T> {
    fun get(): T
}
