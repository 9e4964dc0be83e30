/*
 * Holds the injected feature objects, exposing some of them directly and the rest only through
 * allFeatures.
 */
package com.yandex.passport.internal.features

import com.yandex.passport.internal.flags.FeatureFlagResolver

internal class Features(
    private val featureFlagResolver: FeatureFlagResolver,
    val sloth: Sloth,
    val challenge: Challenge,
    private val childrenInfo: ChildrenInfo,
    private val dearDiary: DearDiary,
    val advancedLogout: AdvancedLogout,
    private val reporting: Reporting,
    val deleteAccountFeature: DeleteAccountFeature,
    private val megaUserInfoFeature: MegaUserInfoFeature
) {
    /**
     * Built once at construction and lists all eight features in declaration order, so callers can
     * walk every BaseFeature, for example to read each isEnabled.
     */
    val allFeatures: List<BaseFeature> = listOf(
        sloth,
        challenge,
        childrenInfo,
        dearDiary,
        advancedLogout,
        reporting,
        deleteAccountFeature,
        megaUserInfoFeature
    )
}
