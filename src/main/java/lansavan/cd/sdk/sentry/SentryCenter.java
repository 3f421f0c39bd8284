package lansavan.cd.sdk.sentry;

/**
 * Crash reporting runs through Bugly, started by the activity; this center is only constructed.
 */
public class SentryCenter {
}
