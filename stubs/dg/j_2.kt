// Stand-in for the Flutter engine (not served by any registry): the obfuscated name of MethodChannel.Result.
package dg

import io.flutter.plugin.common.MethodChannel

class j_2 {
    typealias d_2 = MethodChannel.Result
}
