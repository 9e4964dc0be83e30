// Stand-in for the analytics library (the maker's, not fetched): the receiver of its identifiers.
package io.appmetrica.analytics

fun interface IParamsCallback {
    fun onReceive(result: Result)

    class Result(val uuid: String, val deviceId: String, val deviceIdHash: String, val reportUrl: String, val getUrl: String)
}
