/*
 * Lists the two kinds of element a custom consent screen works with.
 */
package com.caltanix.sdk.compliancesuite.customcmp.model;

public enum CustomCMPElementType {
    Purpose,
    Vendor
}
