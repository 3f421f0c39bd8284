package lansavan.cd.sdk.analytics;

/**
 * One queued analytics event for EventTask; EventExtraInfo holds the property type for
 * PROPERTY_EVENT.
 */
public class EventDefine {
    /**
     * Analytics event categories; declaration order fixes each constant's ordinal value.
     */
    public enum EventType {
        NORMAL_EVENT,
        PROPERTY_EVENT,
        LAUNCH_EVENT
    }

    public EventType Type;
    public String EventKey;
    public String EventValue;
    public Object EventExtraInfo;
}
