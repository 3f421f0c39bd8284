/*
 * Empty marker type, passed through unchanged by initAnalyticsWithAFCallback.
 */
package lansavan.cd.sdk.analytics;

public interface AFAttributionANDDeepLinkListener {
}
