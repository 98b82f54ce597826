/*
 * Stand-in for ML Kit entity extraction (com.google.mlkit:entity-extraction), which is not served
 * by the package registry used for this build, and whose on-device model cannot run on the JVM.
 * Written from the app's own calls; not the library's code.
 */
package com.google.mlkit.nl.entityextraction;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds e-mail addresses, phone numbers and URLs with the android.util.Patterns expressions. The
 * "model" is this code, so it is available for every known model identifier. Results come as
 * already-completed tasks; their listeners still run on the main thread as usual.
 */
public class EntityExtractor {

    /** Common generic top-level domains; any two-letter one also counts (country codes). */
    private static final Set<String> COMMON_TLDS = Set.of(
            "com", "org", "net", "edu", "gov", "mil", "int", "info", "biz", "name", "pro",
            "app", "dev", "page", "blog", "shop", "store", "online", "site", "tech", "xyz",
            "cloud", "news", "live", "media", "travel", "museum", "mobi", "aero", "jobs");

    /**
     * Runs of digits the phone pattern also takes but that are not phone numbers: dates such as
     * 2024-01-15 or 15/01/2024, IPv4 addresses and decimal numbers.
     */
    private static final Pattern NOT_PHONE = Pattern.compile(
            "\\d{4}[-./]\\d{1,2}[-./]\\d{1,2}|\\d{1,2}[-./]\\d{1,2}[-./]\\d{2,4}"
                    + "|\\d{1,3}(\\.\\d{1,3}){3}|\\d+\\.\\d+");

    private static final int MIN_PHONE_DIGITS = 7;
    private static final int MAX_PHONE_DIGITS = 15;

    private final EntityExtractorOptions options;

    EntityExtractor(EntityExtractorOptions options) {
        this.options = options;
    }

    /** Succeeds at once for a known model identifier; fails for an unknown one. */
    public Task<Void> downloadModelIfNeeded() {
        if (!EntityExtractorOptions.isKnownModel(options.getModelIdentifier())) {
            return Tasks.forException(unknownModel());
        }
        return Tasks.forResult(null);
    }

    /** Annotations sorted by start index; an empty list when nothing is found. */
    public Task<List<EntityAnnotation>> annotate(EntityExtractionParams params) {
        if (!EntityExtractorOptions.isKnownModel(options.getModelIdentifier())) {
            return Tasks.forException(unknownModel());
        }
        try {
            return Tasks.forResult(extract(params.getText()));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private IllegalArgumentException unknownModel() {
        return new IllegalArgumentException("No entity extraction model: " + options.getModelIdentifier());
    }

    private static List<EntityAnnotation> extract(String text) {
        List<EntityAnnotation> found = new ArrayList<>();

        Matcher email = Patterns.EMAIL_ADDRESS.matcher(text);
        while (email.find()) {
            add(found, text, email.start(), email.end(), Entity.TYPE_EMAIL);
        }

        Matcher url = Patterns.WEB_URL.matcher(text);
        while (url.find()) {
            int start = url.start();
            int end = url.end();
            // A match right after '@' or inside an e-mail address is the address's domain part.
            boolean afterAt = start > 0 && text.charAt(start - 1) == '@';
            if (!afterAt && !overlaps(found, start, end) && looksLikeUrl(url.group())) {
                add(found, text, start, end, Entity.TYPE_URL);
            }
        }

        Matcher phone = Patterns.PHONE.matcher(text);
        while (phone.find()) {
            String match = phone.group();
            int digits = countDigits(match);
            if (digits >= MIN_PHONE_DIGITS && digits <= MAX_PHONE_DIGITS
                    && !NOT_PHONE.matcher(match).matches()
                    && !overlaps(found, phone.start(), phone.end())) {
                add(found, text, phone.start(), phone.end(), Entity.TYPE_PHONE);
            }
        }

        found.sort(Comparator.comparingInt(EntityAnnotation::getStart));
        return found;
    }

    /**
     * Keeps matches with a scheme or "www.", or whose host ends in a common or two-letter
     * top-level domain, so that file names such as "notes.txt" are not taken for links.
     */
    private static boolean looksLikeUrl(String match) {
        String lower = match.toLowerCase(Locale.ROOT);
        if (lower.contains("://") || lower.startsWith("www.")) {
            return true;
        }
        String host = lower.split("[/:?#]", 2)[0];
        String tld = host.substring(host.lastIndexOf('.') + 1);
        return COMMON_TLDS.contains(tld) || (tld.length() == 2 && Character.isLetter(tld.charAt(0)) && Character.isLetter(tld.charAt(1)));
    }

    private static boolean overlaps(List<EntityAnnotation> found, int start, int end) {
        for (EntityAnnotation annotation : found) {
            if (start < annotation.getEnd() && annotation.getStart() < end) {
                return true;
            }
        }
        return false;
    }

    private static int countDigits(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    private static void add(List<EntityAnnotation> found, String text, int start, int end, int type) {
        found.add(new EntityAnnotation(start, end, text.substring(start, end), Collections.singletonList(new Entity(type))));
    }
}
