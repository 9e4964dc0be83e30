package q3

/** A settings interface of the logging library; nothing calls its members. */
interface a_2
