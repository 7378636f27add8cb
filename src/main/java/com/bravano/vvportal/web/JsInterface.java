/*
 * Base object that a WebView exposes to web pages. It has one method per page call, and each
 * method only logs the call's name. Screens subclass it and override the calls they act on.
 */
package com.bravano.vvportal.web;

import android.webkit.JavascriptInterface;

import com.bravano.vvportal.logs.LogFiles;

/**
 * The "CourseWebInterface" object that the app's web pages call. Each screen overrides the
 * calls it handles; a call the screen does not handle is only written to the log.
 */
public class JsInterface {

    private static void unhandled(String call) {
        LogFiles.logInfo("web page call not handled here: " + call);
    }

    @JavascriptInterface
    public void closeWebPage() {
        unhandled("closeWebPage");
    }

    @JavascriptInterface
    public void onFormCommit() {
        unhandled("onFormCommit");
    }

    @JavascriptInterface
    public void onShowAgreement() {
        unhandled("onShowAgreement");
    }

    @JavascriptInterface
    public void onShowPrivacy() {
        unhandled("onShowPrivacy");
    }

    @JavascriptInterface
    public void onSwitchMainPage() {
        unhandled("onSwitchMainPage");
    }

    @JavascriptInterface
    public void onWebPageLogin() {
        unhandled("onWebPageLogin");
    }

    /**
     * Arguments are ignored here. WebView calls these methods on its own background thread, so an
     * override that touches views must post its work to the main thread.
     */
    @JavascriptInterface
    public void openSpdPage(String model) {
        unhandled("openSpdPage");
    }

    @JavascriptInterface
    public void onNextLesson() {
        unhandled("onNextLesson");
    }

    @JavascriptInterface
    public void onLessonProgressChange(int currentSeek, int offset, int duration) {
        unhandled("onLessonProgressChange");
    }

    @JavascriptInterface
    public void onLessonStarChange(int status) {
        unhandled("onLessonStarChange");
    }
}
