// Stand-in for the Flutter engine (not served by any registry): the obfuscated names the plugins
// call, as the same types as io.flutter's.
package dg

import io.flutter.plugin.common.EventChannel

class c_2 {
    typealias d_2 = EventChannel.StreamHandler
    typealias b_2 = EventChannel.EventSink
}
