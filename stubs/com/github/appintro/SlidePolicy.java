/*
 * Stand-in for the AppIntro library (com.github.appintro), which is not served by the package
 * registry used for this build. Written from the app's own calls; not the library's code.
 */
package com.github.appintro;

/**
 * Implemented by a slide fragment that may refuse to be left forward. While
 * {@link #isPolicyRespected()} is false, Next and Done do not leave the slide; the intro calls
 * {@link #onUserIllegallyRequestedNextPage()} instead.
 */
public interface SlidePolicy {

    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
