/*
 * Sources of a push, with local pushes after a reboot kept apart.
 */
package lansavan.cd.sdk.push;

public class PushConst {
    public enum PushSource {
        LocalPush,
        FcmPush,
        CmsPush,
        LocalPush_Reboot
    }
}
