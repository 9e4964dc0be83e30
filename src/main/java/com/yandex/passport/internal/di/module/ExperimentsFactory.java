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
public final class ExperimentsFactory implements Factory<RestrictionEvaluator> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public ExperimentsFactory(AnalyticsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RestrictionEvaluator get() {
    return provideExperiments(module, contextProvider.get());
  }

  public static ExperimentsFactory create(AnalyticsModule module,
      Provider<Context> contextProvider) {
    return new ExperimentsFactory(module, contextProvider);
  }

  /**
   * checkNotNullFromProvides turns a null from the module method into NullPointerException.
   */
  public static RestrictionEvaluator provideExperiments(AnalyticsModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.createRestrictionEvaluator(context));
  }
}
