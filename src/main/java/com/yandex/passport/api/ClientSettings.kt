package com.yandex.passport.api

/**
 * Declares no members of its own; everything comes from the inherited interface.
 */
public interface ClientSettings : q3.a_2
