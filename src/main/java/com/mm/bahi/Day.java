/*
 * Replaces Night's url with property bahi.day, else a fixed default, once Night's construction has
 * finished.
 */
package com.mm.bahi;

/**
 * Night's screen for the day's results: the same list, on the day feed.
 */
public class Day extends Night {
    {
        url = System.getProperty("bahi.day", "https://script.google.com/macros/s/DAY_SCRIPT_ID_PLACEHOLDER/exec");
    }
}
