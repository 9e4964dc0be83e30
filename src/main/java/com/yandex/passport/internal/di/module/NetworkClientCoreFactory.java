/*
 * Builds a NetworkClientCore for Dagger from six dependencies and the stored NetworkModule.
 * Construction only stores the providers. Each get resolves all six and passes them to
 * createNetworkClientCore through provideNetworkClientCore. A null result from the module becomes
 * a NullPointerException there.
 */
package com.yandex.passport.internal.di.module;

import com.yandex.passport.common.analytics.AnalyticsHelper;
import com.yandex.passport.common.common.ApplicationDetailsProvider;
import com.yandex.passport.common.ui.lang.UiLanguage;
import com.yandex.passport.internal.common.CommonConfig;
import com.yandex.passport.internal.credentials.CredentialsProvider;
import com.yandex.passport.internal.network.HttpClient;
import com.yandex.passport.internal.network.client.NetworkClientCore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * As a Factory, this can be handed to Dagger wherever a Provider of NetworkClientCore is needed.
 */
public final class NetworkClientCoreFactory implements Factory<NetworkClientCore> {
  private final NetworkModule module;

  private final Provider<UiLanguage> uiLanguageProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  private final Provider<CommonConfig> commonConfigProvider;

  /**
   * Despite its name, this supplies an HttpClient, which is passed on as the network argument.
   */
  private final Provider<HttpClient> networkProvider;

  private final Provider<ApplicationDetailsProvider> applicationDetailsProviderProvider;

  /**
   * Holds a provider of CredentialsProvider; its value is resolved inside get with the rest.
   */
  private final Provider<CredentialsProvider> credentialsProvider;

  public NetworkClientCoreFactory(NetworkModule module,
      Provider<UiLanguage> uiLanguageProvider,
      Provider<AnalyticsHelper> analyticsProvider,
      Provider<CommonConfig> commonConfigProvider,
      Provider<HttpClient> networkProvider,
      Provider<ApplicationDetailsProvider> applicationDetailsProviderProvider,
      Provider<CredentialsProvider> credentialsProvider) {
    // No null checks here: a null provider surfaces only when get dereferences it.
    this.module = module;
    this.uiLanguageProvider = uiLanguageProvider;
    this.analyticsProvider = analyticsProvider;
    this.commonConfigProvider = commonConfigProvider;
    this.networkProvider = networkProvider;
    this.applicationDetailsProviderProvider = applicationDetailsProviderProvider;
    this.credentialsProvider = credentialsProvider;
  }

  @Override
  public NetworkClientCore get() {
    // The six values are resolved left to right, in the same order provideNetworkClientCore takes
    // them.
    return provideNetworkClientCore(module, uiLanguageProvider.get(), analyticsProvider.get(), commonConfigProvider.get(), networkProvider.get(), applicationDetailsProviderProvider.get(), credentialsProvider.get());
  }

  /**
   * Static twin of the constructor, taking the same arguments.
   */
  public static NetworkClientCoreFactory create(NetworkModule module,
      Provider<UiLanguage> uiLanguageProvider,
      Provider<AnalyticsHelper> analyticsProvider,
      Provider<CommonConfig> commonConfigProvider,
      Provider<HttpClient> networkProvider,
      Provider<ApplicationDetailsProvider> applicationDetailsProviderProvider,
      Provider<CredentialsProvider> credentialsProvider) {
    return new NetworkClientCoreFactory(module, uiLanguageProvider, analyticsProvider, commonConfigProvider, networkProvider, applicationDetailsProviderProvider, credentialsProvider);
  }

  public static NetworkClientCore provideNetworkClientCore(NetworkModule instance,
      UiLanguage uiLanguage, AnalyticsHelper analytics, CommonConfig commonConfig,
      HttpClient network, ApplicationDetailsProvider applicationDetailsProvider, CredentialsProvider credentialsProvider) {
    // Parameters are forwarded to createNetworkClientCore in order, and checkNotNullFromProvides
    // rejects a null result.
    return Preconditions.checkNotNullFromProvides(instance.createNetworkClientCore(uiLanguage, analytics, commonConfig, network, applicationDetailsProvider, credentialsProvider));
  }
}
