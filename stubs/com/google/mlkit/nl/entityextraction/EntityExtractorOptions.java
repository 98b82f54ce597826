/*
 * Stand-in for ML Kit entity extraction (com.google.mlkit:entity-extraction), which is not served
 * by the package registry used for this build, and whose on-device model cannot run on the JVM.
 * Written from the app's own calls; not the library's code.
 */
package com.google.mlkit.nl.entityextraction;

import java.util.Locale;
import java.util.Map;

/** Which language model an {@link EntityExtractor} uses. */
public class EntityExtractorOptions {

    /** Language code to model identifier, for every language that has a model. */
    private static final Map<String, String> MODELS = Map.ofEntries(
            Map.entry("ar", "arabic"),
            Map.entry("de", "german"),
            Map.entry("en", "english"),
            Map.entry("es", "spanish"),
            Map.entry("fr", "french"),
            Map.entry("it", "italian"),
            Map.entry("ja", "japanese"),
            Map.entry("ko", "korean"),
            Map.entry("nl", "dutch"),
            Map.entry("pl", "polish"),
            Map.entry("pt", "portuguese"),
            Map.entry("ru", "russian"),
            Map.entry("th", "thai"),
            Map.entry("tr", "turkish"),
            Map.entry("zh", "chinese"));

    private final String modelIdentifier;

    private EntityExtractorOptions(String modelIdentifier) {
        this.modelIdentifier = modelIdentifier;
    }

    String getModelIdentifier() {
        return modelIdentifier;
    }

    static boolean isKnownModel(String modelIdentifier) {
        return MODELS.containsValue(modelIdentifier);
    }

    /**
     * Model identifier for a BCP-47 tag such as "en" or "pt-BR", or null when the language has no
     * model (or the tag is null).
     */
    public static String fromLanguageTag(String languageTag) {
        if (languageTag == null) {
            return null;
        }
        String language = Locale.forLanguageTag(languageTag).getLanguage();
        return MODELS.get(language);
    }

    public static class Builder {
        private final String modelIdentifier;

        /** Takes a model identifier such as "english", as returned by fromLanguageTag. */
        public Builder(String modelIdentifier) {
            this.modelIdentifier = modelIdentifier;
        }

        public EntityExtractorOptions build() {
            return new EntityExtractorOptions(modelIdentifier);
        }
    }
}
