/*
 * Static helpers that forward to a Sentry IHub and fill in the argument the caller leaves out. The
 * hint-taking capture and breadcrumb calls get a null hint, captureMessage is sent at INFO level,
 * and the string overloads wrap the message in a new Breadcrumb, optionally with a category. The
 * class keeps no state, so the calls need no particular order.
 */
package app.ui;

import io.sentry.Breadcrumb;
import io.sentry.IHub;
import io.sentry.SentryEnvelope;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.SentryId;

public final class HubDefaults {
  public static void addBreadcrumb(IHub hub, Breadcrumb crumb) {
    hub.addBreadcrumb(crumb, null);
  }

  public static SentryId captureEnvelope(IHub hub, SentryEnvelope envelope) {
    return hub.captureEnvelope(envelope, null);
  }

  public static SentryId captureEvent(IHub hub, SentryEvent event) {
    return hub.captureEvent(event, null);
  }

  public static SentryId captureException(IHub hub, Throwable throwable) {
    return hub.captureException(throwable, null);
  }

  public static SentryId captureMessage(IHub hub, String message) {
    return hub.captureMessage(message, SentryLevel.INFO);
  }

  public static void addBreadcrumb(IHub hub, String message) {
    hub.addBreadcrumb(new Breadcrumb(message));
  }

  public static void addBreadcrumb(IHub hub, String message, String category) {
    Breadcrumb crumb;

    crumb = new Breadcrumb(message);
    crumb.setCategory(category);
    hub.addBreadcrumb(crumb);
  }
}
