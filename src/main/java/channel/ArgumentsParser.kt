package channel

/** Reads the arguments of a bridge call: a map of named values, as the Dart side sends them. */
object ArgumentsParser {
    /** The arguments as a map; anything else is refused (the call then replies with an error). */
    fun parse(arguments: Any?): Map<String, Any?> {
        require(arguments is Map<*, *> && arguments.keys.all { it is String }) { "arguments must be a map of names, not $arguments" }
        @Suppress("UNCHECKED_CAST")
        return arguments as Map<String, Any?>
    }
}
