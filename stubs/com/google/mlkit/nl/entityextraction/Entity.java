/*
 * Stand-in for ML Kit entity extraction (com.google.mlkit:entity-extraction), which is not served
 * by the package registry used for this build, and whose on-device model cannot run on the JVM.
 * Written from the app's own calls; not the library's code.
 */
package com.google.mlkit.nl.entityextraction;

/** The kind of one thing found in the text. */
public class Entity {

    public static final int TYPE_ADDRESS = 1;
    public static final int TYPE_DATE_TIME = 2;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_PHONE = 8;
    public static final int TYPE_URL = 10;

    private final int type;

    Entity(int type) {
        this.type = type;
    }

    /** One of the TYPE_ constants. */
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Entity{type=" + type + "}";
    }
}
