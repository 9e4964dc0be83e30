package com.yandex.passport.internal.flags.experiments

/**
 * A condition an experiment puts on the app that gets it: the app's version, or its id against a
 * list. The evaluator's answer (the negation of the comparison) is whether the app falls outside it.
 */
sealed class Restriction(val operator: Operator) {
    internal abstract fun excludes(evaluator: RestrictionEvaluator): Boolean

    class Version(operator: Operator, val version: Int) : Restriction(operator) {
        override fun excludes(evaluator: RestrictionEvaluator) = evaluator.matchesVersion(operator, version)
    }

    class AppIds(operator: Operator, val ids: List<String>) : Restriction(operator) {
        override fun excludes(evaluator: RestrictionEvaluator) = evaluator.matchesAppIdList(operator, ids)
    }
}
