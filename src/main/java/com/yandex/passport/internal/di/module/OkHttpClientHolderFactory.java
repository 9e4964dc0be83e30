package com.yandex.passport.internal.di.module;

import com.yandex.passport.internal.properties.LoginProperties;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import util.OkHttpClientHolder;

/**
 * Produces OkHttpClientHolder through NetworkModule.createOkHttpClientHolder. get() asks for a fresh LoginProperties
 * from the provider on each call.
 */
public final class OkHttpClientHolderFactory implements Factory<OkHttpClientHolder> {
  private final NetworkModule module;

  private final Provider<LoginProperties> propertiesProvider;

  public OkHttpClientHolderFactory(NetworkModule module,
      Provider<LoginProperties> propertiesProvider) {
    this.module = module;
    this.propertiesProvider = propertiesProvider;
  }

  @Override
  public OkHttpClientHolder get() {
    return provideOkHttpClientHolder(module, propertiesProvider.get());
  }

  public static OkHttpClientHolderFactory create(NetworkModule module,
      Provider<LoginProperties> propertiesProvider) {
    return new OkHttpClientHolderFactory(module, propertiesProvider);
  }

  /**
   * A null result from createOkHttpClientHolder throws NullPointerException instead of being injected.
   */
  public static OkHttpClientHolder provideOkHttpClientHolder(NetworkModule instance,
      LoginProperties properties) {
    return Preconditions.checkNotNullFromProvides(instance.createOkHttpClientHolder(properties));
  }
}
