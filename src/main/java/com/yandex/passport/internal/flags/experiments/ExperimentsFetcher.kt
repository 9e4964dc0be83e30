package com.yandex.passport.internal.flags.experiments

import com.yandex.passport.internal.Environment
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches the experiments of an environment and keeps in [experimentsHolder] those whose
 * restrictions leave this app in. [requestExperiments] gives the backend's experiments JSON:
 * `{"experiments": {key: value}, "restrictions": {key: [{"operator": Operator, "version": Int}
 * or {"operator": Operator, "app_ids": [String]}]}, "server_date": String}`.
 */
internal class ExperimentsFetcher(
    private val experimentsHolder: ExperimentsHolder,
    private val restrictionEvaluator: RestrictionEvaluator,
    private val requestExperiments: suspend (Environment) -> JSONObject,
) {
    suspend fun fetch(environment: Environment): Result<ExperimentsSnapshot> = runCatching {
        val snapshot = parse(requestExperiments(environment))
        experimentsHolder.update(
            snapshot.experiments.filterKeys { key -> snapshot.getRestrictionsFor(key).none { it.excludes(restrictionEvaluator) } }
        )
        snapshot
    }

    private fun parse(json: JSONObject): ExperimentsSnapshot {
        val experiments = json.getJSONObject("experiments")
        val restrictions = json.optJSONObject("restrictions") ?: JSONObject()
        return ExperimentsSnapshot.create(
            experiments.keys().asSequence().associateWith(experiments::getString),
            restrictions.keys().asSequence().associateWith { key -> restrictions.getJSONArray(key).objects().map(::restriction) },
            json.optString("server_date").ifEmpty { null },
        )
    }

    private fun restriction(json: JSONObject): Restriction {
        val operator = Operator.valueOf(json.getString("operator"))
        return json.optJSONArray("app_ids")?.let { ids -> Restriction.AppIds(operator, List(ids.length(), ids::getString)) }
            ?: Restriction.Version(operator, json.getInt("version"))
    }

    private fun JSONArray.objects() = List(length(), ::getJSONObject)
}
