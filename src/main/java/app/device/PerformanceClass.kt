/*
 * Device capability tiers, declared from weakest to strongest and chosen by HardwareInfoProvider.
 */
package app.device

internal enum class PerformanceClass {
    Turtle,
    Normal,
    Rocket
}
