/*
 * Dagger factory for RestrictionEvaluator. get() takes a Context from its provider and passes it
 * to AnalyticsModule.createRestrictionEvaluator. That method reads the app's own version code and
 * package name through the PackageManager. A new evaluator is built on every get(), and a null
 * result fails with NullPointerException.
 */
package com.yandex.passport.internal.di.module;

import android.content.Context;

import com.yandex.passport.internal.flags.experiments.RestrictionEvaluator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The produced type is RestrictionEvaluator, built by AnalyticsModule.createRestrictionEvaluator
 * from the injected Context.
 */
public final class RestrictionEvaluatorFactory implements Factory<RestrictionEvaluator> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public RestrictionEvaluatorFactory(AnalyticsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RestrictionEvaluator get() {
    // The Context is fetched afresh each time, and only its packageManager and packageName are
    // used.
    return provideRestrictionEvaluator(module, contextProvider.get());
  }

  public static RestrictionEvaluatorFactory create(AnalyticsModule module,
      Provider<Context> contextProvider) {
    return new RestrictionEvaluatorFactory(module, contextProvider);
  }

  /**
   * checkNotNullFromProvides turns a null from the module method into NullPointerException.
   */
  public static RestrictionEvaluator provideRestrictionEvaluator(AnalyticsModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.createRestrictionEvaluator(context));
  }
}
