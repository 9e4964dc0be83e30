package com.yandex.passport.internal.di.module;

import com.yandex.passport.internal.analytics.AnalyticsTracker;
import com.yandex.passport.internal.analytics.EventReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces EventReporter. The AnalyticsTracker is only the input handed to
 * AnalyticsModule.createEventReporter.
 */
public final class AnalyticsTrackerFactory implements Factory<EventReporter> {
  private final AnalyticsModule module;

  private final Provider<AnalyticsTracker> analyticsHelperProvider;

  public AnalyticsTrackerFactory(AnalyticsModule module,
      Provider<AnalyticsTracker> analyticsHelperProvider) {
    this.module = module;
    this.analyticsHelperProvider = analyticsHelperProvider;
  }

  @Override
  public EventReporter get() {
    return provideAnalyticsTracker(module, analyticsHelperProvider.get());
  }

  public static AnalyticsTrackerFactory create(AnalyticsModule module,
      Provider<AnalyticsTracker> analyticsHelperProvider) {
    return new AnalyticsTrackerFactory(module, analyticsHelperProvider);
  }

  /**
   * A null result from createEventReporter fails here with NullPointerException rather than later
   * at the point of use.
   */
  public static EventReporter provideAnalyticsTracker(AnalyticsModule instance,
      AnalyticsTracker analyticsHelper) {
    return Preconditions.checkNotNullFromProvides(instance.createEventReporter(analyticsHelper));
  }
}
