package com.yandex.passport.internal.di.module;

import android.content.Context;

import com.yandex.passport.common.Clock;
import com.yandex.passport.internal.flags.experiments.ExperimentsConfig;
import com.yandex.passport.internal.flags.experiments.ExperimentsHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces ExperimentsHolder. commonProvider supplies the Clock and experimentsProvider the
 * ExperimentsConfig, which go with the Context to createExperimentsHolder.
 */
public final class ExperimentsConfigFactory implements Factory<ExperimentsHolder> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Clock> commonProvider;

  private final Provider<ExperimentsConfig> experimentsProvider;

  public ExperimentsConfigFactory(AnalyticsModule module,
      Provider<Context> contextProvider, Provider<Clock> commonProvider,
      Provider<ExperimentsConfig> experimentsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.commonProvider = commonProvider;
    this.experimentsProvider = experimentsProvider;
  }

  @Override
  public ExperimentsHolder get() {
    // Each call to get() queries all three providers again.
    return provideExperimentsConfig(module, contextProvider.get(), commonProvider.get(), experimentsProvider.get());
  }

  public static ExperimentsConfigFactory create(AnalyticsModule module,
      Provider<Context> contextProvider, Provider<Clock> commonProvider,
      Provider<ExperimentsConfig> experimentsProvider) {
    return new ExperimentsConfigFactory(module, contextProvider, commonProvider, experimentsProvider);
  }

  /**
   * A null result from createExperimentsHolder throws NullPointerException rather than being
   * injected.
   */
  public static ExperimentsHolder provideExperimentsConfig(AnalyticsModule instance,
      Context context, Clock common, ExperimentsConfig experiments) {
    return Preconditions.checkNotNullFromProvides(instance.createExperimentsHolder(context, common, experiments));
  }
}
