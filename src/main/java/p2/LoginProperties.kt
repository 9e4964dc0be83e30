package p2

/** The size, in pixels, that a bitmap transformation produces. */
typealias LoginProperties = android.util.Size
