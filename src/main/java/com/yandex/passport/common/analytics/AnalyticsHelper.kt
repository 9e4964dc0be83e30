package com.yandex.passport.common.analytics

/** Analytics parameters the SDK sends along with its requests. */
class AnalyticsHelper
