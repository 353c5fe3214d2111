package com.ai.dalleai.Activity;

import androidx.appcompat.app.AppCompatActivity;

/** A screen that the result screens open; it is not part of this code. */
public class ResultActivity extends AppCompatActivity {
}
