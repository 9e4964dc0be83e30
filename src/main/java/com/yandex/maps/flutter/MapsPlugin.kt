package com.yandex.maps.flutter

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware

/** The maps plugin: owns the lifecycle wrapper the maps follow, which the engine attaches to the activity. */
class MapsPlugin private constructor(val lifecycleWrapper: ActivityLifecycleWrapper) : FlutterPlugin, ActivityAware by lifecycleWrapper {
    constructor() : this(ActivityLifecycleWrapper())

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
