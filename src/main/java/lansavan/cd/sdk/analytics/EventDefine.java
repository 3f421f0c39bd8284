package lansavan.cd.sdk.analytics;

/**
 * One queued analytics event for EventTask; EventExtraInfo holds the property type for
 * PROPERTY_EVENT.
 */
public class EventDefine {
    public EventDefine$EventType Type;
    public String EventKey;
    public String EventValue;
    public Object EventExtraInfo;
}
