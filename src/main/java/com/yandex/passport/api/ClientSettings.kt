package com.yandex.passport.api

/** The client's settings; no members. */
public interface ClientSettings
