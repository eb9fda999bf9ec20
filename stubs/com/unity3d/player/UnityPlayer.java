/*
 * Tests set currentActivity; in Unity, its player does.
 */
package com.unity3d.player;

import android.app.Activity;

// Stand-in for Unity's player (the host program that loads the plug-in): the game's activity, and the
// messages that Unity would receive, printed.
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
    }
}
