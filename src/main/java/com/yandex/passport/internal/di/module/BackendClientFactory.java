/*
 * Builds a BackendClient for Dagger by resolving eight dependencies from providers and handing
 * them, with the stored NetworkModule, to createBackendClient. The constructor and create only
 * store the providers; nothing is resolved until get runs. Because get calls the module each time
 * and holds no result, whether callers share one client depends on whatever wraps this factory.
 * provideBackendClient is the static step both paths end in and can be called directly with ready
 * objects.
 */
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
 * Implementing Factory lets this class stand wherever Dagger expects a Provider of BackendClient.
 */
public final class BackendClientFactory implements Factory<BackendClient> {
  /**
   * The module whose createBackendClient does the actual construction; it is held, not called, at
   * construction time.
   */
  private final NetworkModule module;

  /**
   * Supplies an OkHttpClientHolder, a separate type from the HttpClient supplied next; both are
   * passed on.
   */
  private final Provider<OkHttpClientHolder> okHttpClientProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<AuthApiParser> parserProvider;

  private final Provider<BackendReporter> backendReporterProvider;

  private final Provider<AnalyticsHelper> analyticsHelperProvider;

  private final Provider<ContextUtils> contextUtilsProvider;

  private final Provider<ApplicationDetailsProvider> applicationDetailsProviderProvider;

  /**
   * This field holds a provider of CredentialsProvider, not a CredentialsProvider; get resolves it
   * like the others.
   */
  private final Provider<CredentialsProvider> credentialsProvider;

  public BackendClientFactory(NetworkModule module,
      Provider<OkHttpClientHolder> okHttpClientProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<AuthApiParser> parserProvider,
      Provider<BackendReporter> backendReporterProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider,
      Provider<ContextUtils> contextUtilsProvider,
      Provider<ApplicationDetailsProvider> applicationDetailsProviderProvider,
      Provider<CredentialsProvider> credentialsProvider) {
    // The providers are stored without null checks, so a null one fails only when get dereferences
    // it.
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.httpClientProvider = httpClientProvider;
    this.parserProvider = parserProvider;
    this.backendReporterProvider = backendReporterProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
    this.contextUtilsProvider = contextUtilsProvider;
    this.applicationDetailsProviderProvider = applicationDetailsProviderProvider;
    this.credentialsProvider = credentialsProvider;
  }

  @Override
  public BackendClient get() {
    // All eight providers are queried on every get(), before createBackendClient runs.
    return provideBackendClient(module, okHttpClientProvider.get(), httpClientProvider.get(), parserProvider.get(), backendReporterProvider.get(), analyticsHelperProvider.get(), contextUtilsProvider.get(), applicationDetailsProviderProvider.get(), credentialsProvider.get());
  }

  /**
   * Static entry point with the same arguments as the constructor and the same effect.
   */
  public static BackendClientFactory create(NetworkModule module,
      Provider<OkHttpClientHolder> okHttpClientProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<AuthApiParser> parserProvider,
      Provider<BackendReporter> backendReporterProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider,
      Provider<ContextUtils> contextUtilsProvider,
      Provider<ApplicationDetailsProvider> applicationDetailsProviderProvider,
      Provider<CredentialsProvider> credentialsProvider) {
    return new BackendClientFactory(module, okHttpClientProvider, httpClientProvider, parserProvider, backendReporterProvider, analyticsHelperProvider, contextUtilsProvider, applicationDetailsProviderProvider, credentialsProvider);
  }

  /**
   * Every parameter has a distinct type, so swapped arguments fail to compile. A null result from
   * createBackendClient throws NullPointerException.
   */
  public static BackendClient provideBackendClient(NetworkModule instance, OkHttpClientHolder okHttpClient,
      HttpClient httpClient, AuthApiParser parser,
      BackendReporter backendReporter, AnalyticsHelper analyticsHelper, ContextUtils contextUtils,
      ApplicationDetailsProvider applicationDetailsProvider, CredentialsProvider credentialsProvider) {
    // Arguments go to createBackendClient in the same order they arrive, minus the module itself.
    return Preconditions.checkNotNullFromProvides(instance.createBackendClient(okHttpClient, httpClient, parser, backendReporter, analyticsHelper, contextUtils, applicationDetailsProvider, credentialsProvider));
  }
}
