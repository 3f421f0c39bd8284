/*
 * Names the three commit actions, each tied to an int code returned by getAction.
 */
package com.caltanix.sdk.compliancesuite.customcmp.model;

public enum CustomCMPCommitAction {
    Save (0),
    AcceptAll (1),
    RejectAll (2);

    private int action;

    CustomCMPCommitAction(int action) {
        this.action = action;
    }
    public int getAction() {
        return action;
    }

    /**
     * Inverse of getAction for 1 and 2; every other value, including 0 and unknown codes such as 5
     * or -1, falls back to Save.
     */
    public static CustomCMPCommitAction intToAction(int action){
        CustomCMPCommitAction ret;
        switch (action){
            case 1:
                ret = AcceptAll;
                break;
            case 2:
                ret = RejectAll;
                break;
            default:
                ret = Save;
                break;
        }
        return ret;
    }
}
