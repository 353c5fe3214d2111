package com.ai.dalleai.Activity;

/** The start screen; it is not part of this code. Sign-in is not rebuilt, so userToken stays unset. */
public class SplashActivity extends h.j {
    public static String userToken;
}
