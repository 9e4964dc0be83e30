package com.yandex.passport.internal.di.module;

import com.yandex.passport.internal.properties.LoginProperties4;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import util.OkHttpClientHolder;

/**
 * Produces OkHttpClientHolder through NetworkModule.createCookieStore. get() asks for a fresh LoginProperties4
 * from the provider on each call.
 */
public final class CookieStoreFactory implements Factory<OkHttpClientHolder> {
  private final NetworkModule module;

  private final Provider<LoginProperties4> propertiesProvider;

  public CookieStoreFactory(NetworkModule module,
      Provider<LoginProperties4> propertiesProvider) {
    this.module = module;
    this.propertiesProvider = propertiesProvider;
  }

  @Override
  public OkHttpClientHolder get() {
    return provideCookieStore(module, propertiesProvider.get());
  }

  public static CookieStoreFactory create(NetworkModule module,
      Provider<LoginProperties4> propertiesProvider) {
    return new CookieStoreFactory(module, propertiesProvider);
  }

  /**
   * A null result from createCookieStore throws NullPointerException instead of being injected.
   */
  public static OkHttpClientHolder provideCookieStore(NetworkModule instance,
      LoginProperties4 properties) {
    return Preconditions.checkNotNullFromProvides(instance.createCookieStore(properties));
  }
}
