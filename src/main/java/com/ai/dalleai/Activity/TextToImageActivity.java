package com.ai.dalleai.Activity;

/** A screen that the result screens open; it is not part of this code. */
public class TextToImageActivity extends h.j {
}
