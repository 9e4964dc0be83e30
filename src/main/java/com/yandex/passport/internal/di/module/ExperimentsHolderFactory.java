/*
 * Dagger factory for ExperimentsHolder. get() fetches a Context, Clock and ExperimentsConfig and
 * passes them, with the AnalyticsModule, to the static provideExperimentsHolder. That method calls
 * AnalyticsModule.createExperimentsHolder and throws NullPointerException on a null result.
 * Nothing is cached here, so every get() constructs a new holder, and any sharing must come from
 * whoever calls this factory. create() and the constructor only store the module and the
 * providers.
 */
package com.yandex.passport.internal.di.module;

import android.content.Context;

import com.yandex.passport.common.Clock;
import com.yandex.passport.internal.flags.experiments.ExperimentsConfig;
import com.yandex.passport.internal.flags.experiments.ExperimentsHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces ExperimentsHolder. clockProvider supplies the Clock and experimentsProvider the
 * ExperimentsConfig, which go with the Context to createExperimentsHolder.
 */
public final class ExperimentsHolderFactory implements Factory<ExperimentsHolder> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<ExperimentsConfig> experimentsProvider;

  public ExperimentsHolderFactory(AnalyticsModule module,
      Provider<Context> contextProvider, Provider<Clock> clockProvider,
      Provider<ExperimentsConfig> experimentsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.clockProvider = clockProvider;
    this.experimentsProvider = experimentsProvider;
  }

  @Override
  public ExperimentsHolder get() {
    // Each call to get() queries all three providers again.
    return provideExperimentsHolder(module, contextProvider.get(), clockProvider.get(), experimentsProvider.get());
  }

  public static ExperimentsHolderFactory create(AnalyticsModule module,
      Provider<Context> contextProvider, Provider<Clock> clockProvider,
      Provider<ExperimentsConfig> experimentsProvider) {
    return new ExperimentsHolderFactory(module, contextProvider, clockProvider, experimentsProvider);
  }

  /**
   * A null result from createExperimentsHolder throws NullPointerException rather than being
   * injected.
   */
  public static ExperimentsHolder provideExperimentsHolder(AnalyticsModule instance,
      Context context, Clock clock, ExperimentsConfig experiments) {
    // The arguments go through as context, clock, experiments, matching the parameter order of
    // createExperimentsHolder.
    return Preconditions.checkNotNullFromProvides(instance.createExperimentsHolder(context, clock, experiments));
  }
}
