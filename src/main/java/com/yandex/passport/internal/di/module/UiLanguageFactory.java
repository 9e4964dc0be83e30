/*
 * Supplies UiLanguage to Dagger by resolving a UiLanguageProvider and passing it to
 * CommonModule.createUiLanguage. Each get resolves the provider again, and a null result from the
 * module becomes a NullPointerException.
 */
package com.yandex.passport.internal.di.module;

import com.yandex.passport.common.ui.lang.UiLanguage;
import com.yandex.passport.internal.ui.lang.UiLanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UiLanguageFactory implements Factory<UiLanguage> {
  private final CommonModule module;

  private final Provider<UiLanguageProvider> languageProvider;

  public UiLanguageFactory(CommonModule module,
      Provider<UiLanguageProvider> languageProvider) {
    this.module = module;
    this.languageProvider = languageProvider;
  }

  @Override
  public UiLanguage get() {
    return provideUiLanguage(module, languageProvider.get());
  }

  public static UiLanguageFactory create(CommonModule module,
      Provider<UiLanguageProvider> languageProvider) {
    return new UiLanguageFactory(module, languageProvider);
  }

  /**
   * Callable directly with a ready UiLanguageProvider, skipping the provider indirection.
   */
  public static UiLanguage provideUiLanguage(CommonModule instance, UiLanguageProvider language) {
    return Preconditions.checkNotNullFromProvides(instance.createUiLanguage(language));
  }
}
