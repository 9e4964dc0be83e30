/*
 * Reduces an upgrade status to a yes or no: only NEEDED and REQUIRED call for an upgrade.
 */
package com.yandex.passport.api

public val AccountUpgradeStatus.shouldAccountBeUpgraded: Boolean
    get() = when (this) {
        AccountUpgradeStatus.NOT_NEEDED, AccountUpgradeStatus.SKIPPED -> false
        AccountUpgradeStatus.NEEDED, AccountUpgradeStatus.REQUIRED -> true
    }
