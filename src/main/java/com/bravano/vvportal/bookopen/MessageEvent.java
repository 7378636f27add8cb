/*
 * Plain mutable carrier with public fields and no constructor: the poster fills it in, and the
 * subscriber switches on requestCode.
 */
package com.bravano.vvportal.bookopen;

import java.util.Map;

/**
 * Result of a personal-page request (messages, user data); requestCode tells which request it answers.
 */
public class MessageEvent {
    public int requestCode;
    public boolean success;
    public String response;
    public Map<String, String> params;
    public String volleyTag;
    public int extraValue;
    public boolean fromMore;
}
