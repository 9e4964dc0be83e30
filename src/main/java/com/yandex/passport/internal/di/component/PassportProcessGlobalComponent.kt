/*
 * Declares the SDK's process-wide object graph as an interface, together with the implementation
 * that wires it. Almost every object is a Kotlin lazy property that names the others it needs, so
 * first access to one builds its whole chain of dependencies. The default lazy is synchronized, so
 * each of them is built once even when threads race. The properties, modules, clock, sloth
 * configurations and event senders are made eagerly when the component is constructed. Every
 * create* and get* function returns a new object on each call.
 */
package com.yandex.passport.internal.di.component

import android.content.Context
import com.yandex.passport.api.ClientConfiguration
import com.yandex.passport.api.PassportApi
import com.yandex.passport.internal.PassportApiImpl
import com.yandex.passport.common.Clock
import androidx.room.Room
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.common.ui.lang.UiLanguage
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.common.ui.lang.LocaleProvider
import com.yandex.passport.internal.account.CurrentAccountTracker
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.analytics.AnalyticsReporter
import com.yandex.passport.internal.core.accounts.AccountSynchronizer
import com.yandex.passport.internal.core.accounts.AccountsRemover
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.core.accounts.ModernAccountRefresher
import com.yandex.passport.internal.database.Database
import com.yandex.passport.internal.helper.PersonProfileHelper
import com.yandex.passport.internal.methods.performer.AuthorizeByCodePerformer
import com.yandex.passport.internal.methods.performer.AuthorizeByCookiePerformer
import com.yandex.passport.internal.methods.performer.AuthorizeByDeviceCodePerformer
import com.yandex.passport.internal.methods.performer.LoginPerformer
import com.yandex.passport.internal.methods.performer.OnAccountUpgradeDeclinedPerformer
import com.yandex.passport.internal.methods.performer.PerformSyncPerformer
import com.yandex.passport.internal.methods.performer.RemoveAccountPerformer
import com.yandex.passport.internal.methods.performer.error.ErrorMapper
import com.yandex.passport.internal.methods.requester.MethodDispatcher
import com.yandex.passport.internal.network.backend.requests.AuthorizeByXTokenRequest
import com.yandex.passport.internal.network.backend.requests.UserInfoRequest
import com.yandex.passport.internal.network.requester.BackendRequester
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase
import com.yandex.passport.internal.report.reporters.AuthReporter
import com.yandex.passport.internal.report.reporters.AuthorizationReporter
import com.yandex.passport.internal.report.reporters.GetAuthorizationUrlReporter
import com.yandex.passport.internal.report.reporters.UserInfoReporter
import com.yandex.passport.internal.storage.PreferenceStorage
import com.yandex.passport.internal.upgrader.AccountUpgradeRefuseUseCase
import com.yandex.passport.internal.upgrader.UpgradeStatusFetcher
import com.yandex.passport.internal.usecase.ChildrenInfoFetcher
import com.yandex.passport.internal.usecase.UserInfoUseCase
import com.yandex.passport.internal.usecase.LoadAccountsUseCase
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import com.yandex.passport.internal.usecase.authorize.AuthorizeByCodeUseCase
import com.yandex.passport.internal.usecase.authorize.AuthorizeByDeviceCodeUseCase
import time.TimeValue
import com.yandex.passport.internal.analytics.AnalyticsTracker
import com.yandex.passport.internal.analytics.BackendReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.common.CommonConfigSource
import com.yandex.passport.internal.credentials.CredentialsProvider
import com.yandex.passport.internal.database.diary.DiaryDatabase
import com.yandex.passport.internal.di.module.AnalyticsModule
import com.yandex.passport.internal.di.module.ApplicationDetailsProviderFactory
import com.yandex.passport.internal.di.module.BackendClientFactory
import com.yandex.passport.internal.di.module.BackendFactory
import com.yandex.passport.internal.di.module.CommonModule
import com.yandex.passport.internal.di.module.EventReporterFactory
import com.yandex.passport.internal.di.module.ExperimentsHolderFactory
import com.yandex.passport.internal.di.module.NetworkClientCoreFactory
import com.yandex.passport.internal.di.module.NetworkModule
import com.yandex.passport.internal.di.module.OkHttpClientHolderFactory
import com.yandex.passport.internal.di.module.RestrictionEvaluatorFactory
import com.yandex.passport.internal.di.module.UiLanguageFactory
import com.yandex.passport.internal.features.AdvancedLogout
import com.yandex.passport.internal.features.Challenge
import com.yandex.passport.internal.features.ChildrenInfo
import com.yandex.passport.internal.features.DearDiary
import com.yandex.passport.internal.features.DeleteAccountFeature
import com.yandex.passport.internal.features.Features
import com.yandex.passport.internal.features.MegaUserInfoFeature
import com.yandex.passport.internal.features.Reporting
import com.yandex.passport.internal.features.Sloth
import com.yandex.passport.internal.flags.DebugPanelFlagResolver
import com.yandex.passport.internal.flags.ExperimentsFlagResolver
import com.yandex.passport.internal.flags.FeatureFlagResolver
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.flags.experiments.ExperimentsConfig
import com.yandex.passport.internal.flags.experiments.ExperimentsFetcher
import com.yandex.passport.internal.flags.experiments.ExperimentsHolder
import com.yandex.passport.internal.flags.experiments.ExperimentsOverrides
import com.yandex.passport.internal.flags.experiments.RestrictionEvaluator
import com.yandex.passport.internal.network.AuthApiParser
import com.yandex.passport.internal.network.HttpClient
import com.yandex.passport.internal.network.backend.Backend
import com.yandex.passport.internal.network.backend.BackendImpl
import com.yandex.passport.internal.network.client.BackendClient
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.client.FrontendClient
import com.yandex.passport.internal.network.client.NetworkClientCore
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.report.diary.ArgumentsRecorder
import com.yandex.passport.internal.report.diary.DiaryEntityRecorder
import com.yandex.passport.internal.report.diary.DiaryRecorder
import com.yandex.passport.internal.report.diary.DiaryUploadDaoWrapper
import com.yandex.passport.internal.report.reporters.AccountReporter
import com.yandex.passport.internal.ui.lang.UiLanguageProvider
import com.yandex.passport.internal.util.DebugInfoUtil
import com.yandex.passport.internal.sloth.performers.PrimarySlothPerformBinder
import com.yandex.passport.internal.ui.bouncer.BouncerViewModel
import com.yandex.passport.internal.ui.bouncer.model.LoginModelComponent
import com.yandex.passport.internal.ui.sloth.SlothDependenciesFactory
import com.yandex.passport.internal.sloth.SlothPerformConfiguration
import com.yandex.passport.internal.sloth.performers.SlothEventSender
import com.yandex.passport.internal.sloth.performers.usermenu.UserMenuEvent
import com.yandex.passport.internal.sloth.performers.webcard.WebCardEvent
import com.yandex.passport.internal.ui.challenge.ChallengeActivityComponent
import com.yandex.passport.internal.ui.challenge.changecurrent.SetCurrentAccountComponent
import com.yandex.passport.internal.ui.challenge.changecurrent.SetCurrentAccountComponentBuilder
import com.yandex.passport.internal.ui.challenge.changecurrent.SetCurrentAccountConfig
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverActivityComponent
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverComponent
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverComponentBuilder
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverConfig
import com.yandex.passport.internal.ui.challenge.logout.LogoutComponent
import com.yandex.passport.internal.ui.challenge.logout.LogoutComponentBuilder
import com.yandex.passport.internal.ui.challenge.logout.LogoutConfig
import com.yandex.passport.internal.ui.sloth.StandaloneSlothComponent
import com.yandex.passport.internal.ui.sloth.StandaloneSlothModule
import com.yandex.passport.internal.ui.sloth.menu.UserMenuComponent
import com.yandex.passport.internal.ui.sloth.menu.UserMenuComponentParams
import com.yandex.passport.internal.upgrader.AccountUpgradeLaunchUseCase
import com.yandex.passport.internal.upgrader.AccountUpgradeSuccessUseCase
import util.OkHttpClientHolder

/** The SDK's objects in this process, one of each. */
internal interface PassportProcessGlobalComponent {
    /**
     * Holds the application context, which the implementation takes from whatever context it was
     * given.
     */
    val context: Context
    val properties: LoginProperties
    val preferenceStorage: PreferenceStorage
    val accountsRetriever: AccountsRetriever
    val accountsUpdater: AccountsUpdater
    val modernAccountRefresher: ModernAccountRefresher
    val loginController: LoginController
    val currentAccountTracker: CurrentAccountTracker
    val personProfileHelper: PersonProfileHelper
    val authReporter: AuthReporter
    val upgradeStatusFetcher: UpgradeStatusFetcher
    val accountUpgradeRefuseUseCase: AccountUpgradeRefuseUseCase
    /** The API methods' dispatcher. */
    val methodDispatcher: MethodDispatcher
    val eventReporter: EventReporter
    val backend: Backend
    val applicationDetailsProvider: ApplicationDetailsProvider
    val okHttpClient: OkHttpClientHolder
    val experimentsHolder: ExperimentsHolder
    val restrictionEvaluator: RestrictionEvaluator
    val uiLanguage: UiLanguage
    val networkClientCore: NetworkClientCore
    val backendClient: BackendClient
    val clientChooser: ClientChooser
    val experimentsOverrides: ExperimentsOverrides
    val flagResolver: FlagResolver
    val features: Features
    val experimentsFetcher: ExperimentsFetcher
    /**
     * In the implementation, the diary database, the recorder and the upload wrapper all go
     * through the one Room database built below.
     */
    val diaryDatabase: DiaryDatabase
    val diaryRecorder: DiaryRecorder
    val diaryUploadDaoWrapper: DiaryUploadDaoWrapper
    /** The SDK's API (sdk.PassportApiHolder hands it out). */
    val passportApi: PassportApi
    val imageLoadingClient: ImageLoadingClient
    val contextUtils: ContextUtils
    val analyticsHelper: AnalyticsHelper
    val authByCookieUseCase: AuthByCookieUseCase
    val authorizeByCodeUseCase: AuthorizeByCodeUseCase
    val debugInfoUtil: DebugInfoUtil
    val suggestedLanguageUseCase: SuggestedLanguageUseCase
    val slothDependenciesFactory: SlothDependenciesFactory
    /**
     * Unlike the val members, which the implementation builds once, each of these functions
     * returns a new object on every call.
     */
    fun createLoginModelComponent(holder: BouncerViewModel.ViewModelHolder): LoginModelComponent
    fun getLoadAccountsUseCase(): LoadAccountsUseCase
    val slothStandalonePerformConfiguration: SlothPerformConfiguration
    val slothUserMenuPerformConfiguration: SlothPerformConfiguration
    val slothWebCardPerformConfiguration: SlothPerformConfiguration
    val userMenuEventSender: SlothEventSender<UserMenuEvent>
    val webCardEventSender: SlothEventSender<WebCardEvent>
    val accountUpgradeLaunchUseCase: AccountUpgradeLaunchUseCase
    val accountUpgradeSuccessUseCase: AccountUpgradeSuccessUseCase
    fun createStandaloneSlothComponent(module: StandaloneSlothModule): StandaloneSlothComponent
    fun createUserMenuActivityComponent(params: UserMenuComponentParams): UserMenuComponent
    fun createLogoutActivityComponent(config: LogoutConfig): ChallengeActivityComponent
    fun createSetCurrentAccountActivityComponent(config: SetCurrentAccountConfig): ChallengeActivityComponent
    fun createDeleteForeverActivityComponent(config: DeleteForeverConfig): DeleteForeverActivityComponent
    fun createLogoutComponent(): LogoutComponent.LogoutComponentBuilder
    fun createSetCurrentAccountComponent(): SetCurrentAccountComponent.Builder
    fun createDeleteForeverComponent(): DeleteForeverComponent.Builder
}

/** Made by Passport.initialize; each object is made on first use, by the factories of the modules. */
internal class PassportProcessGlobalComponentImpl(context: Context, configuration: ClientConfiguration) :
    PassportProcessGlobalComponent {
    /**
     * The component lives as long as the process, so it keeps the application context rather than
     * a possibly short-lived one passed in.
     */
    override val context: Context = context.applicationContext
    /**
     * Built eagerly from the configuration. The base URL, locale and credentials read by later
     * properties all come from this one LoginProperties.
     */
    override val properties = LoginProperties(configuration)
    private val analyticsModule = AnalyticsModule()
    /**
     * A single Clock is shared by the refresher, the profile helper, the parser, the experiments
     * holder, the use cases and the diary recorders, so all of them read time from one source.
     */
    private val clock = Clock()
    override val contextUtils by lazy { ContextUtils(this.context) }
    /**
     * httpClient is declared further down. This works only because lazy bodies run on first
     * access, not in declaration order; an eager property reading a later one would see null.
     */
    private val backendRequester by lazy { BackendRequester(httpClient) }
    private val coroutineDispatchers by lazy { CoroutineDispatchers() }
    private val commonModule = CommonModule()
    private val networkModule = NetworkModule()
    private val analyticsTracker by lazy { AnalyticsTracker() }
    override val analyticsHelper by lazy { AnalyticsHelper() }
    private val commonConfigSource by lazy { CommonConfigSource(this.context) }
    private val httpClient by lazy { HttpClient(properties.baseUrl) }
    /**
     * masterCredentials is a getter, so each reader (the network core, the backend client and
     * createLoginModelComponent) gets it computed again from properties.
     */
    private val credentialsProvider by lazy { CredentialsProvider(properties) }

    override val preferenceStorage by lazy { PreferenceStorage(this.context) }
    /**
     * The accounts retriever is the shared root: the updater, remover, synchronizer, tracker,
     * Database and several use cases all receive this same instance.
     */
    override val accountsRetriever by lazy { AccountsRetriever(this.context) }
    override val accountsUpdater by lazy { AccountsUpdater(accountsRetriever, analyticsTracker) }
    private val accountsRemover by lazy { AccountsRemover(accountsRetriever, analyticsTracker) }
    /**
     * A cycle among these lazy properties would make the first access run the same initializer
     * again, recursing until the stack overflows. New dependencies must keep the graph acyclic.
     */
    private val accountSynchronizer by lazy { AccountSynchronizer(accountsRetriever, modernAccountRefresher) }
    /**
     * Takes the same database, megaUserInfoFeature and childrenInfoFetcher instances as the rest
     * of the graph. The locale is passed as a lambda that reads properties.locale on each call,
     * not as a value fixed here.
     */
    override val modernAccountRefresher by lazy {
        ModernAccountRefresher(
            coroutineDispatchers, TimeValue(3600), accountsUpdater, clock, userInfoRequest, upgradeStatusFetcher, childrenInfoFetcher,
            AnalyticsReporter(analyticsTracker), userInfoUseCase, megaUserInfoFeature, database, LocaleProvider { properties.locale },
        )
    }
    /**
     * The login performer and the cookie, code and device-code use cases all hold this same
     * controller, so every login path saves accounts through it.
     */
    override val loginController by lazy { LoginController(clientChooser, accountsRetriever, accountsUpdater, eventReporter) }
    override val currentAccountTracker by lazy { CurrentAccountTracker(preferenceStorage, accountsRetriever) }
    /**
     * Its three reporters are new objects made here, but all of them write through the shared
     * analyticsTracker.
     */
    override val personProfileHelper by lazy {
        PersonProfileHelper(
            accountsRetriever, clientChooser, accountSynchronizer, preferenceStorage, clock, contextUtils, authorizeByXTokenRequest,
            UserInfoReporter(analyticsTracker), GetAuthorizationUrlReporter(analyticsTracker), AuthorizationReporter(analyticsTracker),
        )
    }
    override val authReporter by lazy { AuthReporter(analyticsTracker) }
    /**
     * Writes additional info into the AccountManager user data of accounts the retriever already
     * knows; the refresher is its only user here.
     */
    private val database by lazy { Database(accountsRetriever) }
    private val userInfoRequest by lazy { UserInfoRequest(clientChooser) }
    private val authorizeByXTokenRequest by lazy { AuthorizeByXTokenRequest(backend) }
    private val userInfoUseCase by lazy { UserInfoUseCase(backend, accountsRetriever, clock) }
    override val upgradeStatusFetcher by lazy { UpgradeStatusFetcher(backend, accountsRetriever) }
    private val childrenInfoFetcher by lazy { ChildrenInfoFetcher(backend) }
    override val accountUpgradeRefuseUseCase by lazy { AccountUpgradeRefuseUseCase(backend, accountsRetriever, accountsUpdater) }
    override val authorizeByCodeUseCase by lazy { AuthorizeByCodeUseCase(backend, loginController) }
    override val authByCookieUseCase by lazy { AuthByCookieUseCase(backend, loginController) }
    private val authorizeByDeviceCodeUseCase by lazy { AuthorizeByDeviceCodeUseCase(backend, loginController) }
    /**
     * One ErrorMapper is shared by the four performers that take one. Building the dispatcher also
     * builds diaryRecorder, and with it the Room database object, the first time the dispatcher is
     * read.
     */
    override val methodDispatcher by lazy {
        val errors = ErrorMapper()
        MethodDispatcher(
            LoginPerformer(loginController), RemoveAccountPerformer(accountsRemover), PerformSyncPerformer(personProfileHelper, errors),
            OnAccountUpgradeDeclinedPerformer(accountUpgradeRefuseUseCase), AuthorizeByCodePerformer(authorizeByCodeUseCase, errors),
            AuthorizeByCookiePerformer(authByCookieUseCase, errors), AuthorizeByDeviceCodePerformer(authorizeByDeviceCodeUseCase, errors),
            diaryRecorder,
        )
    }

    override val eventReporter by lazy { EventReporterFactory.provideEventReporter(analyticsModule, analyticsTracker) }
    /**
     * BackendImpl takes the OkHttp client from the shared holder and the shared backendRequester;
     * BackendFactory then supplies the Backend through networkModule.
     */
    override val backend by lazy { BackendFactory.provideBackend(networkModule, BackendImpl(okHttpClient.okHttpClient, backendRequester)) }
    override val applicationDetailsProvider by lazy { ApplicationDetailsProviderFactory.provideApplicationDetailsProvider(commonModule, commonConfigSource) }
    /**
     * This one holder feeds the backend, the backend client, the image loading client and the
     * sloth binder.
     */
    override val okHttpClient by lazy { OkHttpClientHolderFactory.provideOkHttpClientHolder(networkModule, properties) }
    override val experimentsHolder by lazy {
        ExperimentsHolderFactory.provideExperimentsHolder(analyticsModule, this.context, clock, ExperimentsConfig())
    }
    override val restrictionEvaluator by lazy { RestrictionEvaluatorFactory.provideRestrictionEvaluator(analyticsModule, this.context) }
    override val uiLanguage by lazy { UiLanguageFactory.provideUiLanguage(commonModule, UiLanguageProvider(properties.locale)) }
    /**
     * commonConfigSource.commonConfig is read once, when the network core is first built.
     */
    override val networkClientCore by lazy {
        NetworkClientCoreFactory.provideNetworkClientCore(
            networkModule, uiLanguage, analyticsHelper, commonConfigSource.commonConfig, httpClient,
            applicationDetailsProvider, credentialsProvider,
        )
    }
    /**
     * The parser gets its own AccountReporter, but it shares the clock and the analytics tracker
     * with everything else.
     */
    override val backendClient by lazy {
        BackendClientFactory.provideBackendClient(
            networkModule, okHttpClient, httpClient, AuthApiParser(analyticsTracker, clock, AccountReporter(analyticsTracker)),
            BackendReporter(analyticsTracker), analyticsHelper,
            contextUtils, applicationDetailsProvider, credentialsProvider,
        )
    }
    /**
     * The backend client is paired with a FrontendClient on the same base URL.
     * createUserMenuActivityComponent asks this chooser for a frontend client by environment.
     */
    override val clientChooser by lazy { ClientChooser(backendClient, FrontendClient(properties.baseUrl)) }
    override val experimentsOverrides by lazy { ExperimentsOverrides(this.context) }
    /**
     * ExperimentsFlagResolver receives the same holder and overrides as the FlagResolver itself,
     * so both see the same experiment values.
     */
    override val flagResolver by lazy {
        FlagResolver(
            experimentsHolder, experimentsOverrides, FeatureFlagResolver(),
            ExperimentsFlagResolver(experimentsHolder, experimentsOverrides), DebugPanelFlagResolver(this.context),
        )
    }
    /**
     * Kept as separate properties so that diaryRecorder and modernAccountRefresher receive the
     * very instances that Features holds.
     */
    private val dearDiary by lazy { DearDiary(flagResolver) }
    private val megaUserInfoFeature by lazy { MegaUserInfoFeature(flagResolver) }
    override val features by lazy {
        flagResolver.let {
            Features(
                it.featureFlagResolver, Sloth(it), Challenge(it), ChildrenInfo(it), dearDiary, AdvancedLogout(it),
                Reporting(it), DeleteAccountFeature(it), megaUserInfoFeature,
            )
        }
    }
    /**
     * The lambda runs only when the fetcher calls it, so the backend and the device id are
     * resolved at fetch time, not when the fetcher is built.
     */
    override val experimentsFetcher by lazy {
        ExperimentsFetcher(experimentsHolder, restrictionEvaluator) { backend.execute(backendRequester.getExperiments(contextUtils.getDeviceId())) }
    }

    /**
     * Room looks up DiaryDatabase_Impl by its _Impl suffix and stores the file under the given
     * name. No migrations are added, which fits a schema that has only version 1.
     */
    override val diaryDatabase by lazy { Room.databaseBuilder(this.context, DiaryDatabase::class.java, "passport_diary.db").build() }
    /**
     * One DiaryEntityRecorder is shared by the recorder and the ArgumentsRecorder, so method rows
     * and argument rows go through the same DAO.
     */
    override val diaryRecorder by lazy {
        val entityRecorder = DiaryEntityRecorder(coroutineDispatchers, diaryDatabase.diaryDao())
        DiaryRecorder(dearDiary, clock, entityRecorder, ArgumentsRecorder(clock, entityRecorder), coroutineDispatchers)
    }
    override val debugInfoUtil by lazy { DebugInfoUtil(this.context) }
    /**
     * Wraps the upload DAO together with the shared dispatchers; the DAO comes from the same Room
     * database as the recorder's.
     */
    override val diaryUploadDaoWrapper by lazy { DiaryUploadDaoWrapper(diaryDatabase.diaryUploadDao(), coroutineDispatchers) }
    /**
     * Receives this component, so the API reaches every object above through it.
     * createLogoutComponent hands out this same instance.
     */
    override val passportApi: PassportApi by lazy { PassportApiImpl(this) }
    override val imageLoadingClient by lazy { ImageLoadingClient(okHttpClient.okHttpClient, coroutineDispatchers) }
    override val suggestedLanguageUseCase by lazy { SuggestedLanguageUseCase(uiLanguage) }

    /**
     * The binder takes userMenuEventSender and webCardEventSender, eager properties declared
     * below. Because this lazy body runs after construction, both already exist.
     */
    override val slothDependenciesFactory by lazy {
        SlothDependenciesFactory(
            PrimarySlothPerformBinder(
                okHttpClient.okHttpClient, clientChooser, authByCookieUseCase, analyticsTracker, flagResolver, userMenuEventSender, webCardEventSender,
            ),
        )
    }
    /**
     * A new component on every call, each time with masterCredentials read again from the
     * provider.
     */
    override fun createLoginModelComponent(holder: BouncerViewModel.ViewModelHolder) =
        LoginModelComponent(this, accountsRemover, credentialsProvider.masterCredentials, analyticsTracker)
    override fun getLoadAccountsUseCase() = LoadAccountsUseCase(accountsRetriever)
    /**
     * Made at construction. Each configuration names one PrimarySlothPerformBinder constant: auth
     * success, user menu action and web card event.
     */
    override val slothStandalonePerformConfiguration = SlothPerformConfiguration(PrimarySlothPerformBinder.AUTH_SUCCESS)
    override val slothUserMenuPerformConfiguration = SlothPerformConfiguration(PrimarySlothPerformBinder.USER_MENU_ACTION)
    override val slothWebCardPerformConfiguration = SlothPerformConfiguration(PrimarySlothPerformBinder.WEB_CARD_EVENT)
    /**
     * One sender per event type. The binder and every reader of these properties hold the same
     * sender object.
     */
    override val userMenuEventSender = SlothEventSender<UserMenuEvent>()
    override val webCardEventSender = SlothEventSender<WebCardEvent>()
    override val accountUpgradeLaunchUseCase by lazy { AccountUpgradeLaunchUseCase(upgradeStatusFetcher, accountsRetriever, clientChooser) }
    override val accountUpgradeSuccessUseCase by lazy { AccountUpgradeSuccessUseCase(upgradeStatusFetcher, accountsRetriever, accountsUpdater) }
    override fun createStandaloneSlothComponent(module: StandaloneSlothModule) = StandaloneSlothComponent(module)
    /**
     * The uid in the params picks the frontend client by its environment, and that client builds
     * the account page URL for the "am/menu" path and that uid.
     */
    override fun createUserMenuActivityComponent(params: UserMenuComponentParams) = params.properties.uid.let {
        UserMenuComponent(params, clientChooser.getFrontendClient(it.environment).getAccountPageUrl("am/menu", it))
    }
    /**
     * Both challenge activity components are built from the activity that their config carries.
     */
    override fun createLogoutActivityComponent(config: LogoutConfig) = ChallengeActivityComponent(config.activity)
    override fun createSetCurrentAccountActivityComponent(config: SetCurrentAccountConfig) = ChallengeActivityComponent(config.activity)
    override fun createDeleteForeverActivityComponent(config: DeleteForeverConfig) = DeleteForeverActivityComponent(config)
    /**
     * A new builder on every call. The logout builder shares the single passportApi, and the
     * delete-forever builder gets this component and the shared accountsRemover.
     */
    override fun createLogoutComponent() = LogoutComponentBuilder(passportApi)
    override fun createSetCurrentAccountComponent() = SetCurrentAccountComponentBuilder(currentAccountTracker)
    override fun createDeleteForeverComponent() = DeleteForeverComponentBuilder(this, accountsRemover)
}
