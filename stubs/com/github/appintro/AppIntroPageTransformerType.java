/*
 * Stand-in for the AppIntro library (com.github.appintro), which is not served by the package
 * registry used for this build. Written from the app's own calls; not the library's code.
 */
package com.github.appintro;

/**
 * How {@link AppIntro} animates the change from one slide to the next. Each type is a single
 * shared instance.
 */
public abstract class AppIntroPageTransformerType {

    AppIntroPageTransformerType() {
    }

    /** Animation resource for the incoming slide, or 0 for none. */
    abstract int enterAnimation();

    /** Animation resource for the outgoing slide, or 0 for none. */
    abstract int exitAnimation();

    /** Cross-fades the outgoing and incoming slides. */
    public static final class Fade extends AppIntroPageTransformerType {
        public static final Fade INSTANCE = new Fade();

        private Fade() {
        }

        @Override
        int enterAnimation() {
            return android.R.anim.fade_in;
        }

        @Override
        int exitAnimation() {
            return android.R.anim.fade_out;
        }
    }
}
