package com.yandex.passport.internal.di.module;

import com.yandex.passport.internal.network.backend.Backend;
import com.yandex.passport.internal.network.backend.BackendImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds Backend through NetworkModule.provideBackend. get() asks backendProvider for a
 * BackendImpl on every call, so any reuse depends on that provider.
 */
public final class BackendClientFactory implements Factory<Backend> {
  private final NetworkModule module;

  private final Provider<BackendImpl> backendProvider;

  public BackendClientFactory(NetworkModule module,
      Provider<BackendImpl> backendProvider) {
    this.module = module;
    this.backendProvider = backendProvider;
  }

  @Override
  public Backend get() {
    return provideBackendClient(module, backendProvider.get());
  }

  public static BackendClientFactory create(NetworkModule module,
      Provider<BackendImpl> backendProvider) {
    return new BackendClientFactory(module, backendProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if provideBackend returns null, so null
   * is never injected.
   */
  public static Backend provideBackendClient(NetworkModule instance, BackendImpl backend) {
    return Preconditions.checkNotNullFromProvides(instance.provideBackend(backend));
  }
}
