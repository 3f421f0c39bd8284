package com.unity3d.player;

/**
 * GameStartFlag is set while the game's activity is in the foreground; no local notification is
 * shown then.
 */
public class TaleFunMultiCenter {
    public static boolean GameStartFlag = false;
}
