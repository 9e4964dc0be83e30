/*
 * Dagger factory that yields the ApplicationDetailsProvider. get() pulls a CommonConfigSource from
 * its provider and hands it, with the CommonModule, to the static provide method. That method
 * calls createApplicationDetailsProvider and rejects a null result. CommonModule returns the
 * source's commonConfig, so the injected value is that config object itself.
 */
package com.yandex.passport.internal.di.module;

import com.yandex.passport.common.common.ApplicationDetailsProvider;
import com.yandex.passport.internal.common.CommonConfigSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces ApplicationDetailsProvider from a CommonConfigSource. commonProvider supplies the
 * source, not the result.
 */
public final class ApplicationDetailsProviderFactory implements Factory<ApplicationDetailsProvider> {
  private final CommonModule module;

  private final Provider<CommonConfigSource> commonProvider;

  public ApplicationDetailsProviderFactory(CommonModule module,
      Provider<CommonConfigSource> commonProvider) {
    this.module = module;
    this.commonProvider = commonProvider;
  }

  @Override
  public ApplicationDetailsProvider get() {
    // The provider is asked again on each get(), so whether callers share one source depends on
    // how that provider is scoped.
    return provideApplicationDetailsProvider(module, commonProvider.get());
  }

  public static ApplicationDetailsProviderFactory create(CommonModule module,
      Provider<CommonConfigSource> commonProvider) {
    return new ApplicationDetailsProviderFactory(module, commonProvider);
  }

  /**
   * A null result from createApplicationDetailsProvider throws NullPointerException here.
   */
  public static ApplicationDetailsProvider provideApplicationDetailsProvider(CommonModule instance,
      CommonConfigSource common) {
    return Preconditions.checkNotNullFromProvides(instance.createApplicationDetailsProvider(common));
  }
}
