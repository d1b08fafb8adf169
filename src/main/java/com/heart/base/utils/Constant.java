package com.heart.base.utils;

/**
 * Static and not final, so any code may replace the token at runtime.
 */
public class Constant {
    // The push service's token for this phone; empty until one arrives.
    public static String PUSH_TOKEN = "";
}
