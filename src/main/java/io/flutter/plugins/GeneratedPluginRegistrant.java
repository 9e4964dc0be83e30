package io.flutter.plugins;

import androidx.annotation.Keep;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's native plugins on an engine; Flutter's tooling calls it from
 * configureFlutterEngine.
 */
@Keep
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ru.yandex.yx_platform_api.YxPlatformApiPlugin());
        flutterEngine.getPlugins().add(new app.device.DevicePlugin());
        flutterEngine.getPlugins().add(new com.yandex.maps.flutter.MapsPlugin());
        flutterEngine.getPlugins().add(new passport.provider.PassportProviderPlugin());
    }
}
