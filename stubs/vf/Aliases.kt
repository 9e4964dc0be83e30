// Stand-in for the Flutter engine (not served by any registry): the obfuscated names of the activity hooks.
package vf

typealias a_2 = io.flutter.embedding.engine.plugins.activity.ActivityAware
typealias c_2 = io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
