package com.yandex.passport.internal.di.module;

import com.yandex.passport.internal.properties.LoginProperties;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import util.OkHttpClientHolder;

/**
 * Produces OkHttpClientHolder through NetworkModule.createCookieStore. get() asks for a fresh LoginProperties
 * from the provider on each call.
 */
public final class CookieStoreFactory implements Factory<OkHttpClientHolder> {
  private final NetworkModule module;

  private final Provider<LoginProperties> propertiesProvider;

  public CookieStoreFactory(NetworkModule module,
      Provider<LoginProperties> propertiesProvider) {
    this.module = module;
    this.propertiesProvider = propertiesProvider;
  }

  @Override
  public OkHttpClientHolder get() {
    return provideCookieStore(module, propertiesProvider.get());
  }

  public static CookieStoreFactory create(NetworkModule module,
      Provider<LoginProperties> propertiesProvider) {
    return new CookieStoreFactory(module, propertiesProvider);
  }

  /**
   * A null result from createCookieStore throws NullPointerException instead of being injected.
   */
  public static OkHttpClientHolder provideCookieStore(NetworkModule instance,
      LoginProperties properties) {
    return Preconditions.checkNotNullFromProvides(instance.createCookieStore(properties));
  }
}
