/*
 * Routes each ChooseSignIn action either to a Login action with a Login page or to a Slot action
 * with SlothParams, and drops every other action. shouldShowMansion picks the route. On the Slot
 * route, buildSlotData picks one SlothData variant from the action's login properties and reports
 * the account uid when an account is set. That route also combines the action's properties with
 * the LoginProperties given to the constructor.
 */
package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.api.AccountType
import com.yandex.passport.internal.features.Sloth
import com.yandex.passport.internal.flags.experiments.FrozenExperiments
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.report.reporters.BouncerReporter
import com.yandex.passport.internal.sloth.SlothDependencies
import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
import com.yandex.passport.internal.ui.bouncer.model.Pages
import com.yandex.passport.sloth.data.SlothData
import com.yandex.passport.sloth.data.SlothParams
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import mvi.store.Middleware

internal class ShowMansionMiddleware(
    private val slothFeature: Sloth,
    private val properties: LoginProperties,
    private val reporter: BouncerReporter
) : Middleware<BouncerAction> {

    override fun transform(actions: Flow<BouncerAction>): Flow<BouncerAction> {
        return actions
            .filterIsInstance<BouncerAction.ChooseSignIn>()
            .map { reduce(it) }
    }

    private fun reduce(action: BouncerAction.ChooseSignIn): BouncerAction {
        return if (shouldShowMansion(action)) {
            createLogin(action)
        } else {
            createSlot(action)
        }
    }

    /**
     * True sends the action to the Login page when the feature is off for these properties, a uid
     * is already selected, or the master account is SOCIAL or MAILISH; a null masterAccount fails
     * both type checks. Example: feature enabled, selection uid null and masterAccount null give
     * false, so a Slot action is built.
     */
    private fun shouldShowMansion(action: BouncerAction.ChooseSignIn): Boolean {
        return !slothFeature.isEnabled(action.properties)
                || action.properties.selection.uid != null
                || action.masterAccount?.accountType == AccountType.SOCIAL
                || action.masterAccount?.accountType == AccountType.MAILISH
    }

    /**
     * The FrozenExperiments argument is built here from an empty map and two false flags rather
     * than taken from the action.
     */
    private fun createLogin(action: BouncerAction.ChooseSignIn): BouncerAction.Login {
        return BouncerAction.Login(
            Pages.Login(
                action.properties,
                FrozenExperiments(emptyMap(), false, false),
                action.isAutoLogin,
                action.accounts,
                action.masterAccount,
                action.isRelogin,
                action.isAccountPicker,
            )
        )
    }

    /**
     * Filter and extra come from the action's properties, not the constructor's.
     */
    private fun createSlot(action: BouncerAction.ChooseSignIn): BouncerAction.Slot {
        return BouncerAction.Slot(
            params = SlothParams(
                data = buildSlotData(action),
                filter = SlothDependencies.createFilter(action.properties.filter.primary),
                extra = SlothDependencies.createExtra(action.properties.extras),
            )
        )
    }

    /**
     * The when branches are tried in order and the first match wins: account, phone, isDefault,
     * socialUid, registration flag, then plain Login. Example: properties with both an account and
     * a phone yield WithUid, and the phone is ignored. Every branch builds dependencies from both
     * the constructor properties and the action properties.
     */
    private fun buildSlotData(action: BouncerAction.ChooseSignIn): SlothData {
        val properties = action.properties
        val account = properties.account
        return when {
            account != null -> SlothData.WithUid(
                uid = account.uid,
                login = account.login,
                fromMasterToken = account.isPhone,
                dependencies = SlothDependencies.create(this.properties, action.properties),
            ).also {
                // Reporting happens only on the account branch and uses also, so the returned data
                // is unchanged.
                reporter.reportAccountUid(account.uid.value.toString())
            }

            properties.phone != null -> SlothData.Phone(
                phoneNumber = properties.phone.number,
                phoneScenario = properties.phone.countryCode,
                smsCode = properties.phone.code,
                avatarError = properties.phone.pin,
                dependencies = SlothDependencies.create(this.properties, action.properties),
            )

            properties.isDefault -> SlothData.Blank(
                dependencies = SlothDependencies.create(this.properties, action.properties),
            )

            properties.socialUid != null -> {
                // Login falls back to defaultLogin when masterAccount or its displayName is null.
                SlothData.Account(
                    login = action.masterAccount?.displayName ?: properties.defaultLogin,
                    socialUid = properties.socialUid,
                    stashedRegToken = action.isRelogin,
                    dependencies = SlothDependencies.create(this.properties, action.properties),
                )
            }

            properties.flags.isRegistration -> SlothData.Registration(
                dependencies = SlothDependencies.create(this.properties, action.properties),
            )

            else -> SlothData.Login(
                login = properties.defaultLogin,
                dependencies = SlothDependencies.create(this.properties, action.properties),
            )
        }
    }
}
