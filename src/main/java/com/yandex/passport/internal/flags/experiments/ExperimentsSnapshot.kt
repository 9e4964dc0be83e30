/*
 * Holds one fetched set of experiment values, with per-flag restrictions and the server date; the
 * companion builds empty or filled instances with the same fields.
 */
package com.yandex.passport.internal.flags.experiments

class ExperimentsSnapshot(
    val experiments: Map<String, String>,
    private val restrictions: Map<String, List<Restriction>>,
    val serverDate: String?,
) {
    fun getRestrictionsFor(flag: String): List<Restriction> {
        // A flag with no entry yields an empty list, never null.
        return restrictions[flag] ?: emptyList()
    }

    override fun toString(): String = "$experiments $restrictions $serverDate"

    companion object {
        fun createEmpty() = ExperimentsSnapshot(emptyMap(), emptyMap(), null)
        fun create(
            experiments: Map<String, String>,
            restrictions: Map<String, List<Restriction>>,
            serverDate: String?
        ) = ExperimentsSnapshot(experiments, restrictions, serverDate)
    }
}
