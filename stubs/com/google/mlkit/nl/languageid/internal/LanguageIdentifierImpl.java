/*
 * Stand-in for ML Kit language identification (com.google.mlkit:language-id), which is not served
 * by the package registry used for this build, and whose on-device model cannot run on the JVM.
 * Written from the app's own use; not the library's code.
 */
package com.google.mlkit.nl.languageid.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Guesses the language of a text from the Unicode script of its letters. Latin-script text is
 * told apart by a few very common words of English, French, German, Spanish, Italian,
 * Portuguese and Dutch. The answer is a BCP-47 language code, or "und" when it cannot tell (no
 * letters, an unlisted script, or Latin text without a clear word match).
 */
public class LanguageIdentifierImpl {

    private static final String UNDETERMINED = "und";

    /** Frequent words that belong (almost) only to one language each. */
    private static final Map<String, Set<String>> LATIN_WORDS = new LinkedHashMap<>();

    static {
        LATIN_WORDS.put("en", Set.of("the", "and", "is", "are", "of", "to", "that", "it", "you", "for",
                "with", "this", "was", "have", "not", "what", "be", "on"));
        LATIN_WORDS.put("fr", Set.of("le", "les", "et", "est", "une", "des", "du", "pour", "pas", "vous",
                "avec", "sur", "je", "nous", "ce", "dans", "qui", "mais"));
        LATIN_WORDS.put("de", Set.of("der", "die", "das", "und", "ist", "nicht", "ein", "eine", "ich",
                "mit", "zu", "auf", "für", "sich", "auch", "wir", "sie", "dem"));
        LATIN_WORDS.put("es", Set.of("el", "los", "las", "y", "del", "por", "para", "pero", "está",
                "muy", "yo", "lo", "como", "cuando", "hay", "también"));
        LATIN_WORDS.put("it", Set.of("il", "gli", "è", "che", "di", "per", "non", "sono", "della",
                "anche", "questo", "ma", "mi", "io", "ho", "perché"));
        LATIN_WORDS.put("pt", Set.of("os", "um", "não", "com", "em", "mas", "você", "isso", "são",
                "ele", "muito", "também", "uma", "ao"));
        LATIN_WORDS.put("nl", Set.of("het", "een", "van", "niet", "ik", "dat", "op", "zijn", "voor",
                "ook", "maar", "wij", "naar", "deze", "wat"));
    }

    public LanguageIdentifierImpl() {
    }

    /** Completes at once with the language code of the text ("und" when undetermined). */
    public Task<String> identifyLanguage(String text) {
        return Tasks.forResult(identify(text));
    }

    static String identify(String text) {
        if (text == null) {
            return UNDETERMINED;
        }
        Map<Character.UnicodeScript, Integer> letters = new EnumMap<>(Character.UnicodeScript.class);
        text.codePoints().filter(Character::isLetter)
                .forEach(cp -> letters.merge(Character.UnicodeScript.of(cp), 1, Integer::sum));
        if (letters.isEmpty()) {
            return UNDETERMINED;
        }
        // Kana marks Japanese even when Han characters outnumber it.
        if (letters.containsKey(Character.UnicodeScript.HIRAGANA) || letters.containsKey(Character.UnicodeScript.KATAKANA)) {
            return "ja";
        }
        Character.UnicodeScript dominant = null;
        for (Map.Entry<Character.UnicodeScript, Integer> entry : letters.entrySet()) {
            if (dominant == null || entry.getValue() > letters.get(dominant)) {
                dominant = entry.getKey();
            }
        }
        switch (dominant) {
            case LATIN:
                return latinLanguage(text);
            case CYRILLIC:
                // These letters are used in Ukrainian but not in Russian.
                return text.matches("(?s).*[іїєґІЇЄҐ].*") ? "uk" : "ru";
            case HAN:
                return "zh";
            case HANGUL:
                return "ko";
            case ARABIC:
                return "ar";
            case HEBREW:
                return "he";
            case DEVANAGARI:
                return "hi";
            case GREEK:
                return "el";
            case THAI:
                return "th";
            case BENGALI:
                return "bn";
            case TAMIL:
                return "ta";
            case TELUGU:
                return "te";
            case GUJARATI:
                return "gu";
            case KANNADA:
                return "kn";
            case MALAYALAM:
                return "ml";
            case GURMUKHI:
                return "pa";
            case ARMENIAN:
                return "hy";
            case GEORGIAN:
                return "ka";
            case ETHIOPIC:
                return "am";
            case KHMER:
                return "km";
            case LAO:
                return "lo";
            case MYANMAR:
                return "my";
            case SINHALA:
                return "si";
            default:
                return UNDETERMINED;
        }
    }

    /** The language with the most listed words in the text; "und" on no match or a tie. */
    private static String latinLanguage(String text) {
        String[] words = text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+");
        String best = UNDETERMINED;
        int bestScore = 0;
        boolean tie = false;
        for (Map.Entry<String, Set<String>> language : LATIN_WORDS.entrySet()) {
            int score = 0;
            for (String word : words) {
                if (language.getValue().contains(word)) {
                    score++;
                }
            }
            if (score > bestScore) {
                best = language.getKey();
                bestScore = score;
                tie = false;
            } else if (score == bestScore && score > 0) {
                tie = true;
            }
        }
        return tie ? UNDETERMINED : best;
    }
}
