package com.lorverel.app

import confetti.ConfettiHandler
import io.flutter.embedding.android.c_2
import io.flutter.embedding.engine.FlutterEngine

class MainActivity: c_2() {
  override fun x(flutterEngine: FlutterEngine) {
    // Base setup runs first; then the confetti handler is registered on this same engine.
    super.x(flutterEngine)

    // Регистрируем обработчик конфетти под идентификатором "com.lorverel/confetti"
    flutterEngine.p().W().a(
      "com.lorverel/confetti",
      ConfettiHandler(),
    )
  }
}
