package h3

/** A moment, in seconds: when a user info was retrieved. */
class u(val seconds: Int)
