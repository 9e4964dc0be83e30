/*
 * Answers Flutter method calls about Bluetooth state. handleMethodCall maps three method names to
 * queries of the Bluetooth adapter and of the global BLE-scan setting, and sends each answer, null
 * included, through the channel result. Any other name gets notImplemented.
 */
package ru.yandex.yx_platform_api

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.provider.Settings
import io.flutter.plugin.common.MethodChannel

internal class BluetoothMethodHandler(private val context: Context) {

    /**
     * A device with no Bluetooth adapter reports false.
     */
    @SuppressLint("MissingPermission")
    private fun isBluetoothEnabled() =
        (context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isEnabled ?: false

    /**
     * Scanning counts as available when Bluetooth is on; otherwise the answer is the scan-always
     * setting, which is null when that setting is absent.
     */
    private fun isBluetoothScanAvailable(): Boolean? =
        if (isBluetoothEnabled()) true else isBluetoothScanAlwaysEnabled()

    private fun isBluetoothScanAlwaysEnabled(): Boolean? =
        try {
            Settings.Global.getInt(context.contentResolver, "ble_scan_always_enabled") == 1
        } catch (ex: Settings.SettingNotFoundException) {
            ex.printStackTrace()
            null
        }

    internal fun start() {
    }

    internal fun handleMethodCall(methodName: String, result: MethodChannel.Result) {
        when (methodName) {
            "bluetoothScanAvailable" -> result.success(isBluetoothScanAvailable())
            "bluetoothEnabled" -> result.success(isBluetoothEnabled())
            "bluetoothScanAlwaysEnabled" -> result.success(isBluetoothScanAlwaysEnabled())
            else -> result.notImplemented()
        }
    }

    internal fun stop() {
    }
}
