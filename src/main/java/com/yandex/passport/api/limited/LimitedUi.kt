package com.yandex.passport.api.limited

/** Settings of the limited sign-in UI; no caller reads its members. */
public class LimitedUi
