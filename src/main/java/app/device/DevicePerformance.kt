/*
 * Pairs the app's own performance tier with the platform-reported class and flattens both into a
 * map. The tier is stored as its lowercase enum name.
 */
package app.device

internal class DevicePerformance(
    private val performanceClass: PerformanceClass,
    private val androidPerformanceClass: Int
) {

    fun toMap(): Map<String, Any> {
        return mapOf(
            "android_perf_class" to androidPerformanceClass,
            "perf_class" to performanceClass.name.lowercase(),
        )
    }
}
