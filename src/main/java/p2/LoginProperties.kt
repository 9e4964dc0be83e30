package p2

/** The size, in pixels, that a bitmap transformation produces. */
class LoginProperties(val width: Int, val height: Int)
