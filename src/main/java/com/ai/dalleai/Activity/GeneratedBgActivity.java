package com.ai.dalleai.Activity;

/** A screen that the result screens open; it is not part of this code. */
public class GeneratedBgActivity extends h.j {
}
