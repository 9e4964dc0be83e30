package com.yandex.passport.internal.di.module;

import com.yandex.passport.common.analytics.AnalyticsHelper;
import com.yandex.passport.common.common.ApplicationDetailsProvider;
import com.yandex.passport.internal.ContextUtils;
import com.yandex.passport.internal.analytics.BackendReporter;
import com.yandex.passport.internal.credentials.CredentialsProvider;
import com.yandex.passport.internal.network.AuthApiParser;
import com.yandex.passport.internal.network.HttpClient;
import com.yandex.passport.internal.network.client.BackendClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import util.OkHttpClientHolder;

/**
 * Field names do not follow the types. cookieProvider supplies AuthApiParser, analyticsProvider
 * BackendReporter, analyticsEnvProvider AnalyticsHelper, experimentsProvider ContextUtils,
 * commonProvider ApplicationDetailsProvider and hostProvider OkHttpClientHolder. Wire by type.
 */
public final class NetworkClientFactory implements Factory<BackendClient> {
  private final NetworkModule module;

  private final Provider<OkHttpClientHolder> hostProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<AuthApiParser> cookieProvider;

  private final Provider<BackendReporter> analyticsProvider;

  private final Provider<AnalyticsHelper> analyticsEnvProvider;

  private final Provider<ContextUtils> experimentsProvider;

  private final Provider<ApplicationDetailsProvider> commonProvider;

  private final Provider<CredentialsProvider> credentialsProvider;

  public NetworkClientFactory(NetworkModule module,
      Provider<OkHttpClientHolder> hostProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<AuthApiParser> cookieProvider,
      Provider<BackendReporter> analyticsProvider,
      Provider<AnalyticsHelper> analyticsEnvProvider,
      Provider<ContextUtils> experimentsProvider,
      Provider<ApplicationDetailsProvider> commonProvider,
      Provider<CredentialsProvider> credentialsProvider) {
    this.module = module;
    this.hostProvider = hostProvider;
    this.httpClientProvider = httpClientProvider;
    this.cookieProvider = cookieProvider;
    this.analyticsProvider = analyticsProvider;
    this.analyticsEnvProvider = analyticsEnvProvider;
    this.experimentsProvider = experimentsProvider;
    this.commonProvider = commonProvider;
    this.credentialsProvider = credentialsProvider;
  }

  @Override
  public BackendClient get() {
    // All eight providers are queried on every get(), before createNetworkClient runs.
    return provideNetworkClient(module, hostProvider.get(), httpClientProvider.get(), cookieProvider.get(), analyticsProvider.get(), analyticsEnvProvider.get(), experimentsProvider.get(), commonProvider.get(), credentialsProvider.get());
  }

  public static NetworkClientFactory create(NetworkModule module,
      Provider<OkHttpClientHolder> hostProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<AuthApiParser> cookieProvider,
      Provider<BackendReporter> analyticsProvider,
      Provider<AnalyticsHelper> analyticsEnvProvider,
      Provider<ContextUtils> experimentsProvider,
      Provider<ApplicationDetailsProvider> commonProvider,
      Provider<CredentialsProvider> credentialsProvider) {
    return new NetworkClientFactory(module, hostProvider, httpClientProvider, cookieProvider, analyticsProvider, analyticsEnvProvider, experimentsProvider, commonProvider, credentialsProvider);
  }

  /**
   * Every parameter has a distinct type, so swapped arguments fail to compile. A null result from
   * createNetworkClient throws NullPointerException.
   */
  public static BackendClient provideNetworkClient(NetworkModule instance, OkHttpClientHolder host,
      HttpClient httpClient, AuthApiParser cookie,
      BackendReporter analytics, AnalyticsHelper analyticsEnv, ContextUtils experiments,
      ApplicationDetailsProvider common, CredentialsProvider credentialsProvider) {
    return Preconditions.checkNotNullFromProvides(instance.createNetworkClient(host, httpClient, cookie, analytics, analyticsEnv, experiments, common, credentialsProvider));
  }
}
