package com.ai.dalleai.Activity;

import androidx.appcompat.app.AppCompatActivity;

/** The start screen; it is not part of this code. Sign-in is not rebuilt, so userToken stays unset. */
public class SplashActivity extends AppCompatActivity {
    public static String userToken;
}
