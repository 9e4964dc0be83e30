package com.yandex.passport.internal.properties

import android.os.Bundle
import com.yandex.passport.api.ClientConfiguration
import com.yandex.passport.api.Extras
import com.yandex.passport.api.Filter
import com.yandex.passport.api.FilterType
import com.yandex.passport.api.FinishRegistrationAction
import com.yandex.passport.api.PassportProperties
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.SocialConfiguration
import com.yandex.passport.api.Uid
import com.yandex.passport.api.UidPreference
import com.yandex.passport.api.UserAgentProperties
import com.yandex.passport.api.VerifyResultAction
import com.yandex.passport.api.VisualProperties
import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.AccountType
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.credentials.ClientCredentials
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.ui.domik.MailingSubscription
import kotlinx.parcelize.Parcelize

/**
 * The properties a sign-in runs with: the SDK's settings (the configuration given to Passport.initialize), the
 * screen's properties (as its [Builder] held them at build()) and, for an authorization URL, the
 * domain ([tld]), where to return ([returnUrl]) and the analytics parameters. In a Parcel it keeps the
 * screen's properties; the SDK's settings are those of the process that reads it.
 */
open class LoginProperties internal constructor(
    private val configuration: ClientConfiguration,
    private val properties: Builder,
    val tld: String = "",
    val returnUrl: String = "",
    val analyticsParams: Map<String, String> = emptyMap(),
) : ClientConfiguration by configuration, PassportProperties by properties, Parcelable {
    /** The SDK's settings in this process, as the DI graph holds them (with default screen properties). */
    constructor(configuration: ClientConfiguration) : this(configuration, Builder())

    override val clientId: String get() = configuration.clientId
    override val packageName: String get() = configuration.packageName
    override val theme: PassportTheme get() = properties.theme

    /** The account these properties are for; only asked of properties made with one. */
    override val uid: Uid get() = checkNotNull(properties.uid) { "no account in these properties" }

    // The sign-in screen's settings (see Builder).
    val forcedFilter: FilterProperties? get() = properties.forcedFilter
    val preferredLogin: String? get() = properties.preferredLogin
    /** The account these properties are for, if any. */
    val selectedUid: Uid? get() = properties.selectedUid ?: properties.uid
    val userInfoAccount: UserInfoAccount? get() = properties.userInfoAccount
    val socialRegistrationProperties: SocialRegistrationProperties get() = properties.socialRegistrationProperties
    val isRegistrationOnly: Boolean get() = properties.isRegistrationOnly
    val userCredentials: UserCredentials? get() = properties.userCredentials
    val isAuthPrevented: Boolean get() = properties.isAuthPrevented
    val commonSettings: CommonSettings get() = properties.commonSettings
    val mailingSubscription: MailingSubscription? get() = properties.mailingSubscription
    val isNativeFlowEnabled: Boolean get() = properties.isNativeFlowEnabled
    val socialConfiguration: SocialConfiguration? get() = properties.socialConfiguration
    /** The login router's selection: the account [selectedUid], else the one stored under [selectedAccountName]. */
    val selectedAccountId: Uid? = selectedUid
    val selectedAccountName: String? = properties.selectedAccountName
    /** Where the caller started the sign-in from, for analytics (no caller here names one). */
    val source: String? get() = null

    val message: String? get() = properties.message

    /** The sign-in host's properties for these: their theme, environment, account and login. */
    val routerProperties: RouterProperties
        get() = RouterProperties(theme, filter.primaryEnvironment, selectedUid = selectedUid, loginHint = preferredLogin)

    /** The client credentials the SDK's settings give for [environment] (kept as given), if any. */
    fun getCredentials(environment: Environment): ClientCredentials? =
        configuration.credentials[environment]?.let { ClientCredentials(it.encryptedId, it.encryptedSecret) }

    fun withMailingSubscription(subscription: MailingSubscription): LoginProperties =
        Builder(this).apply { mailingSubscription = subscription }.build()

    /** The properties as the extras of a screen started with them. */
    fun toBundle() = Bundle().apply { putParcelable(KEY_PROPERTIES, this@LoginProperties) }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(properties) {
        dest.writeString(theme.name)
        dest.writeString(filter.primaryEnvironment.name)
        dest.writeStringList(filter.types.map { it.name })
        dest.writeStringList(filter.partitions.map { it.value })
        dest.writeParcelable(visualProperties, flags)
        dest.writeParcelable(uid, flags)
        dest.writeString(tld)
        dest.writeString(returnUrl)
        dest.writeParcelable(forcedFilter, flags)
        dest.writeString(preferredLogin)
        dest.writeParcelable(selectedUid, flags)
        dest.writeParcelable(userInfoAccount, flags)
        dest.writeParcelable(socialRegistrationProperties, flags)
        dest.writeInt(if (isRegistrationOnly) 1 else 0)
        dest.writeParcelable(userCredentials, flags)
        dest.writeInt(if (isAuthPrevented) 1 else 0)
        dest.writeParcelable(commonSettings, flags)
        dest.writeString(mailingSubscription?.name)
        dest.writeInt(if (isNativeFlowEnabled) 1 else 0)
        dest.writeString(socialConfiguration?.name)
        dest.writeString(selectedAccountName)
        dest.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<LoginProperties> {
        override fun createFromParcel(source: Parcel): LoginProperties = Builder().apply {
            theme = PassportTheme.valueOf(source.readString()!!)
            val filter = Filter.FilterBuilder.createBuilder().withPrimaryEnvironment(Environment.valueOf(source.readString()!!))
                .withTypes(*source.createStringArrayList()!!.map(AccountType::valueOf).toTypedArray())
                .withPartitions(*source.createStringArrayList()!!.toTypedArray())
            setFilter(filter.build())
            visualProperties = source.readParcelable(javaClass.classLoader)!!
            setUid(source.readParcelable(javaClass.classLoader))
            setTld(source.readString()!!)
            setReturnUrl(source.readString()!!)
            forcedFilter = source.readParcelable(javaClass.classLoader)
            preferredLogin = source.readString()
            selectedUid = source.readParcelable(javaClass.classLoader)
            userInfoAccount = source.readParcelable(javaClass.classLoader)
            socialRegistrationProperties = source.readParcelable(javaClass.classLoader)!!
            isRegistrationOnly = source.readInt() != 0
            userCredentials = source.readParcelable(javaClass.classLoader)
            isAuthPrevented = source.readInt() != 0
            commonSettings = source.readParcelable(javaClass.classLoader)!!
            mailingSubscription = source.readString()?.let(MailingSubscription::valueOf)
            isNativeFlowEnabled = source.readInt() != 0
            socialConfiguration = source.readString()?.let(SocialConfiguration::valueOf)
            selectedAccountName = source.readString()
            message = source.readString()
        }.build()

        override fun newArray(size: Int) = arrayOfNulls<LoginProperties>(size)

        private const val KEY_PROPERTIES = "passport-login-properties"

        fun fromBundle(bundle: Bundle): LoginProperties = bundle.getParcelable(KEY_PROPERTIES)!!
    }

    data class Builder(
        private var action: VerifyResultAction = VerifyResultAction(),
        override val applicationId: String = "",
        override var theme: PassportTheme = PassportTheme.FOLLOW_SYSTEM,
        override val filterType: FilterType = FilterType(),
        override val isDebug: Boolean = false,
        private var filterValue: Filter = Filter.FilterBuilder.createBuilder().build(),
        override var visualProperties: VisualProperties = VisualProperties(),
        override val uidPreference: UidPreference? = null,
        override val isAllowed: Boolean = true,
        override val clientId: String = "",
        override val isOwnedByMe: Boolean = false,
        override val packageName: String = "",
        override val finishRegistrationAction: FinishRegistrationAction = FinishRegistrationAction(),
        override val userAgentProperties: UserAgentProperties = UserAgentProperties(),
        private var uidValue: Uid? = null,
        override val extras: Extras = Extras(),
        override val headers: Map<String, String> = emptyMap(),
        private var tld: String = "",
        private var returnUrl: String = "",
        /** The sign-in screen: the account it must end with (its phone bound), if any. */
        var forcedFilter: FilterProperties? = null,
        /** The login to sign in again with when no account is given. */
        var preferredLogin: String? = null,
        /** The account to sign in to (its social configuration, or sign in anew). */
        var selectedUid: Uid? = null,
        /** A token or phone of the user that signs in in one step (turbo auth). */
        var userInfoAccount: UserInfoAccount? = null,
        /** The stored social account whose registration is to be completed, and the message to show. */
        var socialRegistrationProperties: SocialRegistrationProperties = SocialRegistrationProperties(),
        var isRegistrationOnly: Boolean = false,
        /** A login (and password) to start with. */
        var userCredentials: UserCredentials? = null,
        /** Whether signing in to an existing account is not offered (registration only when accounts are stored). */
        var isAuthPrevented: Boolean = false,
        var commonSettings: CommonSettings = CommonSettings(),
        var mailingSubscription: MailingSubscription? = null,
        /** The login router may send the sign-in to the native screens (else to the web page or the mail servers). */
        var isNativeFlowEnabled: Boolean = true,
        /** A social network or mail service to sign in with ([SocialConfiguration.MAILISH_OTHER]: a mailbox on its own servers). */
        var socialConfiguration: SocialConfiguration? = null,
        var selectedAccountName: String? = null,
        /** What a notice about the account tells (the account-not-authorized screen). */
        var message: String? = null,
    ) : PassportProperties.PassportPropertiesBuilder {
        /** The builder of [properties], with their values. */
        constructor(properties: LoginProperties) : this() {
            val from = properties.properties
            action = from.action
            theme = from.theme
            filterValue = from.filterValue
            visualProperties = from.visualProperties
            uidValue = from.uidValue
            tld = from.tld
            returnUrl = from.returnUrl
            forcedFilter = from.forcedFilter
            preferredLogin = from.preferredLogin
            selectedUid = from.selectedUid
            userInfoAccount = from.userInfoAccount
            socialRegistrationProperties = from.socialRegistrationProperties
            isRegistrationOnly = from.isRegistrationOnly
            userCredentials = from.userCredentials
            isAuthPrevented = from.isAuthPrevented
            commonSettings = from.commonSettings
            mailingSubscription = from.mailingSubscription
            isNativeFlowEnabled = from.isNativeFlowEnabled
            socialConfiguration = from.socialConfiguration
            selectedAccountName = from.selectedAccountName
            message = from.message
        }

        override val verifyResultAction: VerifyResultAction get() = action
        override val filter: Filter get() = filterValue
        override val uid: Uid? get() = uidValue

        /** Properties with the SDK's settings of this process (none before the SDK is initialized). */
        override fun build(): LoginProperties =
            LoginProperties(PassportProcessGlobalComponentProvider.instance?.properties ?: ClientConfigurationImpl(emptyMap()), copy(), tld, returnUrl)

        override fun withTheme(theme: PassportTheme) = apply { this.theme = theme }

        override fun setFilter(filter: Filter) {
            filterValue = filter
        }

        override fun withFilter(filter: Filter) = apply { setFilter(filter) }

        /** Sets the forced filter. */
        fun withForcedFilter(filter: FilterProperties) = apply { forcedFilter = filter }

        override fun setUid(uid: Uid?) {
            uidValue = uid
        }

        override fun withUid(uid: Uid?) = apply { setUid(uid) }

        override fun setVerifyResultAction(verifyResultAction: VerifyResultAction) {
            action = verifyResultAction
        }

        override fun withVisualProperties(passportVisualProperties: VisualProperties) =
            apply { visualProperties = passportVisualProperties }

        fun setTld(tld: String) = apply { this.tld = tld }

        fun setReturnUrl(returnUrl: String) = apply { this.returnUrl = returnUrl }

        /** The analytics source (these properties keep none). */
        fun setSource(source: String?) = this

        fun selectAccount(uid: Uid?) = apply { selectedUid = uid }
    }
}

/** A social token or phone number of a user known to the caller, to sign in in one step. */
@Parcelize
data class UserInfoAccount(val socialToken: String?, val phone: String?) : Parcelable

/** The stored social account ([uid]) whose registration a sign-in completes, and the [message] shown meanwhile. */
@Parcelize
data class SocialRegistrationProperties(val uid: Uid? = null, val message: String? = null) : Parcelable

/** Whether more than one account may be signed in (then a sign-in with accounts stored registers a new one). */
@Parcelize
data class CommonSettings(val isMultipleAccountsAllowed: Boolean = false) : Parcelable
