package lansavan.cd.sdk.analytics;

/**
 * Analytics event categories; declaration order fixes each constant's ordinal value.
 */
public enum EventDefine$EventType {
    NORMAL_EVENT,
    PROPERTY_EVENT,
    LAUNCH_EVENT
}
