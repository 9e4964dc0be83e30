// Stand-in for the metrics library (the maker's, not fetched): the state a measurement was taken in.
package ye

/** [a]: the process was in the foreground (null: unknown); [b]: the device was charging. */
class g_2(val a: Boolean?, val b: Boolean)
