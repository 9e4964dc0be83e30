/*
 * Supplies Backend to Dagger by resolving a BackendImpl and passing it through
 * NetworkModule.provideBackend. Each get resolves the BackendImpl again, and
 * checkNotNullFromProvides turns a null result into a NullPointerException.
 */
package com.yandex.passport.internal.di.module;

import com.yandex.passport.internal.network.backend.Backend;
import com.yandex.passport.internal.network.backend.BackendImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BackendFactory implements Factory<Backend> {
  private final NetworkModule module;

  private final Provider<BackendImpl> backendProvider;

  public BackendFactory(NetworkModule module,
      Provider<BackendImpl> backendProvider) {
    this.module = module;
    this.backendProvider = backendProvider;
  }

  @Override
  public Backend get() {
    return provideBackend(module, backendProvider.get());
  }

  public static BackendFactory create(NetworkModule module,
      Provider<BackendImpl> backendProvider) {
    return new BackendFactory(module, backendProvider);
  }

  /**
   * Callable directly with a ready BackendImpl, skipping the provider.
   */
  public static Backend provideBackend(NetworkModule instance, BackendImpl backend) {
    return Preconditions.checkNotNullFromProvides(instance.provideBackend(backend));
  }
}
