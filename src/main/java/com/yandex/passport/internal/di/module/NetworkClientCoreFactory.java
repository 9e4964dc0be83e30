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
 * Names differ only by suffix. commonProviderA supplies CommonConfig, commonProviderB supplies
 * ApplicationDetailsProvider and networkProvider supplies HttpClient.
 */
public final class NetworkClientCoreFactory implements Factory<NetworkClientCore> {
  private final NetworkModule module;

  private final Provider<UiLanguage> uiLanguageProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  private final Provider<CommonConfig> commonProviderA;

  private final Provider<HttpClient> networkProvider;

  private final Provider<ApplicationDetailsProvider> commonProviderB;

  private final Provider<CredentialsProvider> credentialsProvider;

  public NetworkClientCoreFactory(NetworkModule module,
      Provider<UiLanguage> uiLanguageProvider,
      Provider<AnalyticsHelper> analyticsProvider,
      Provider<CommonConfig> commonProviderA,
      Provider<HttpClient> networkProvider,
      Provider<ApplicationDetailsProvider> commonProviderB,
      Provider<CredentialsProvider> credentialsProvider) {
    this.module = module;
    this.uiLanguageProvider = uiLanguageProvider;
    this.analyticsProvider = analyticsProvider;
    this.commonProviderA = commonProviderA;
    this.networkProvider = networkProvider;
    this.commonProviderB = commonProviderB;
    this.credentialsProvider = credentialsProvider;
  }

  @Override
  public NetworkClientCore get() {
    // Each get() fetches all six dependencies before createNetworkClientCore runs.
    return provideNetworkClientCore(module, uiLanguageProvider.get(), analyticsProvider.get(), commonProviderA.get(), networkProvider.get(), commonProviderB.get(), credentialsProvider.get());
  }

  public static NetworkClientCoreFactory create(NetworkModule module,
      Provider<UiLanguage> uiLanguageProvider,
      Provider<AnalyticsHelper> analyticsProvider,
      Provider<CommonConfig> commonProviderA,
      Provider<HttpClient> networkProvider,
      Provider<ApplicationDetailsProvider> commonProviderB,
      Provider<CredentialsProvider> credentialsProvider) {
    return new NetworkClientCoreFactory(module, uiLanguageProvider, analyticsProvider, commonProviderA, networkProvider, commonProviderB, credentialsProvider);
  }

  /**
   * All parameter types are distinct, so swapped arguments fail to compile. A null result throws
   * NullPointerException.
   */
  public static NetworkClientCore provideNetworkClientCore(NetworkModule instance,
      UiLanguage uiLanguage, AnalyticsHelper analytics, CommonConfig commonA,
      HttpClient network, ApplicationDetailsProvider commonB, CredentialsProvider credentialsProvider) {
    return Preconditions.checkNotNullFromProvides(instance.createNetworkClientCore(uiLanguage, analytics, commonA, network, commonB, credentialsProvider));
  }
}
