/*
 * Stand-in for ML Kit entity extraction (com.google.mlkit:entity-extraction), which is not served
 * by the package registry used for this build, and whose on-device model cannot run on the JVM.
 * Written from the app's own calls; not the library's code.
 */
package com.google.mlkit.nl.entityextraction;

/** Entry point for getting an {@link EntityExtractor}. */
public final class EntityExtraction {

    private EntityExtraction() {
    }

    public static EntityExtractor getClient(EntityExtractorOptions options) {
        return new EntityExtractor(options);
    }
}
