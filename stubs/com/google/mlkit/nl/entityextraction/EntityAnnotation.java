/*
 * Stand-in for ML Kit entity extraction (com.google.mlkit:entity-extraction), which is not served
 * by the package registry used for this build, and whose on-device model cannot run on the JVM.
 * Written from the app's own calls; not the library's code.
 */
package com.google.mlkit.nl.entityextraction;

import java.util.Collections;
import java.util.List;

/** A span of the annotated text and the entities found in it. */
public class EntityAnnotation {

    private final int start;
    private final int end;
    private final String annotatedText;
    private final List<Entity> entities;

    EntityAnnotation(int start, int end, String annotatedText, List<Entity> entities) {
        this.start = start;
        this.end = end;
        this.annotatedText = annotatedText;
        this.entities = Collections.unmodifiableList(entities);
    }

    /** Index of the first character of the span. */
    public int getStart() {
        return start;
    }

    /** Index just past the last character of the span. */
    public int getEnd() {
        return end;
    }

    public String getAnnotatedText() {
        return annotatedText;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    @Override
    public String toString() {
        return "EntityAnnotation{" + start + ".." + end + " '" + annotatedText + "' " + entities + "}";
    }
}
