/*
 * Stand-in for ML Kit entity extraction (com.google.mlkit:entity-extraction), which is not served
 * by the package registry used for this build, and whose on-device model cannot run on the JVM.
 * Written from the app's own calls; not the library's code.
 */
package com.google.mlkit.nl.entityextraction;

/** What to annotate. */
public class EntityExtractionParams {

    private final String text;

    private EntityExtractionParams(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }

    public static class Builder {
        private final String text;

        /** A null text is annotated as empty text. */
        public Builder(String text) {
            this.text = text == null ? "" : text;
        }

        public EntityExtractionParams build() {
            return new EntityExtractionParams(text);
        }
    }
}
