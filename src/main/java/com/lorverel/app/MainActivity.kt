/*
 * Adds a native confetti view factory to the Flutter engine, so Dart code can embed those views by
 * the registered view type.
 */
package com.lorverel.app

import confetti.ConfettiHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity: FlutterActivity() {
  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    // Default engine setup runs first, before the factory is added.
    super.configureFlutterEngine(flutterEngine)

    // Регистрируем обработчик конфетти под идентификатором "com.lorverel/confetti"
    flutterEngine.platformViewsController.registry.registerViewFactory(
      "com.lorverel/confetti",
      ConfettiHandler(),
    )
  }
}
