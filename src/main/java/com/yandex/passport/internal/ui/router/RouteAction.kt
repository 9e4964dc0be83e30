package com.yandex.passport.internal.ui.router

/** A route of the sign-in screens, by its name. */
internal class RouteAction(val name: String)
