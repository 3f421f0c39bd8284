/*
 * Plain mutable holder for one CMP element: id, name, element type, two visibility flags, the
 * affectArray and affectedArray JSON arrays, and a selected type string.
 */
package com.caltanix.sdk.compliancesuite.customcmp.model;

import org.json.JSONArray;

public class CMPData {
    public String id;
    public String name;
    public CustomCMPElementType elementType;
    public boolean display;
    public boolean attRejectHide;
    public JSONArray affectArray;
    public JSONArray affectedArray;
    public String selectedType;
}
