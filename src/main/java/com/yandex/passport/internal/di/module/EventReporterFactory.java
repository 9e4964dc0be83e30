/*
 * Produces the EventReporter for injection by passing the AnalyticsTracker from its provider to
 * AnalyticsModule.createEventReporter; get() delegates to the static provideEventReporter.
 */
package com.yandex.passport.internal.di.module;

import com.yandex.passport.internal.analytics.AnalyticsTracker;
import com.yandex.passport.internal.analytics.EventReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EventReporterFactory implements Factory<EventReporter> {
  private final AnalyticsModule module;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  public EventReporterFactory(AnalyticsModule module,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    this.module = module;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public EventReporter get() {
    // Nothing is cached here: each call fetches the tracker from the provider and invokes
    // createEventReporter again.
    return provideEventReporter(module, analyticsTrackerProvider.get());
  }

  public static EventReporterFactory create(AnalyticsModule module,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new EventReporterFactory(module, analyticsTrackerProvider);
  }

  public static EventReporter provideEventReporter(AnalyticsModule instance,
      AnalyticsTracker analyticsTracker) {
    // A null result from createEventReporter throws NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.createEventReporter(analyticsTracker));
  }
}
