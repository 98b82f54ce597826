/*
 * Keeps SelectNode records alive across repeated scans of the same screen and re-attaches each
 * freshly scanned CopyNode to the record it stands for. assignNodes sorts the scanned nodes by
 * position, drops those outside the visible area, then pairs nodes with records through findMatch
 * in two passes, creating and optionally numbering a record when nothing fits. findMatch only
 * considers records whose copyNode is null, so assignNodes must clear those links first, and a
 * record bound in a scan is skipped for the rest of that scan. matchedHashes is reset at each
 * assignNodes call and filled by findMatch's position matches, which widens what hashMatches
 * accepts. New records are reported through the listener, which flags and highlights them on the
 * service.
 */
package text.clipboard.professionalcopy.fullScanMode;

import android.graphics.Rect;

import copy.text.clipboard.professionalcopy.CopyActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.text.clipboard.professionalcopy.CopyNode;
import text.clipboard.professionalcopy.percelable.SelectNode;

public class FullScanModeHandler {

    /**
     * Records kept across scans; this is the caller's list, and assignNodes appends new records to
     * it.
     */
    public final ArrayList<SelectNode> selectNodes;
    /**
     * fromIndex, toIndex and itemCount are copied into each SelectNode that assignNodes creates;
     * applyScanResult overwrites them before every scan.
     */
    public int fromIndex;
    public int toIndex;
    public int itemCount;
    public int scrollDirection;

    /**
     * Text hashes of records matched only by position during the current assignNodes call; a
     * stored neighbour hash found here counts as a match in hashMatches.
     */
    public final ArrayList<Integer> matchedHashes;
    /**
     * When set, findMatch compares texts by edit distance and ignores neighbours and position.
     */
    public final boolean fuzzyMatching;

    /**
     * SelectNode.counter is static, so the last handler built sets it for every SelectNode. An
     * empty list resets it to 0, and later numbering in assignNodes continues from it.
     */
    public FullScanModeHandler(boolean fuzzy, ArrayList<SelectNode> nodes, int from, int to,
                               int count, int direction) {
        fromIndex = from;
        toIndex = to;
        selectNodes = nodes;
        fuzzyMatching = fuzzy;
        itemCount = count;
        // Starting at 0 means records with index 3 and 7 leave the counter at 7, so the next
        // numbered record gets 8.
        int maxOrder = 0;
        scrollDirection = direction;

        for (SelectNode node : nodes) {
            if (node.index > maxOrder) maxOrder = node.index;
        }

        SelectNode.counter = maxOrder;
        matchedHashes = new ArrayList<>(0);
    }

    public void assignNodes(List<CopyNode> list, boolean numberNodes, int screenHeight, int actionBarHeight,
                            int statusBarHeight, boolean ignoreActionBar, ScanListener listener) {
        // Unbinding every record first lets findMatch consider the whole list again for this scan.
        for (SelectNode node : selectNodes) {
            node.copyNode = null;
        }

        // Order matters because each node's previous and next entries in the sorted list serve as
        // its context for matching.
        Collections.sort(list, new CopyActivity.CopyNodePositionComparator());

        // Drop nodes that are empty or lie outside the visible area
        for (int i = list.size() - 1; i >= 0; i--) {
            CopyNode copyNode = list.get(i);
            Rect rect = copyNode.bounds;
            // Example: status bar 24 and action bar 56 with ignoreActionBar false give 90, so a
            // node whose bottom is at 90 or above on screen is dropped.
            int minBottom = statusBarHeight + 10;
            if (!ignoreActionBar) {
                minBottom += actionBarHeight;
            }

            boolean visible = false;
            if (rect.bottom > minBottom) {
                int top = rect.top;
                // The top must also sit more than 10 pixels above the screen bottom, and the
                // rectangle must have positive height and width.
                if (top < screenHeight - 10 && top < rect.bottom && rect.left < rect.right) {
                    visible = true;
                }
            }

            if (!visible) list.remove(copyNode);
        }

        // Position matches from the previous scan must not loosen neighbour checks in this one.
        matchedHashes.clear();

        // The first pass tries every node with its raw neighbours, so exact context matches claim
        // records before any fallback.
        int m = 0;
        while (m < list.size()) {
            SelectNode match = findMatch(nodeText(m > 0 ? list.get(m - 1) : null),
                    nodeText(list.get(m)), nodeText(m < list.size() - 1 ?
                            list.get(m + 1) : null), list.get(m).bounds.top);
            if (match != null) {
                match.isNew = false;
                list.get(m).selectNode = match;
                match.copyNode = list.get(m);
            }

            m++;
        }

        // The second pass handles nodes the first pass left unbound; nodes already bound only go
        // on to the new-record check.
        int index = 0;
        while (index < list.size()) {
            CopyNode copyNode = list.get(index);
            CopyNode previous = index > 0 ? list.get(index - 1) : null;
            CopyNode next = index < list.size() - 1 ? list.get(index + 1) : null;
            SelectNode selectNode = copyNode.selectNode;
            if (selectNode == null) {
                // A neighbour bound only by position is weak context, so it is dropped; its text
                // then becomes null, and hashMatches accepts any stored hash on that side.
                if (previous == null || (previous.selectNode != null && previous.selectNode.matchedByPosition)) {
                    previous = null;
                }

                String previousText = nodeText(previous);

                if (next == null || (next.selectNode != null && next.selectNode.matchedByPosition)) {
                    next = null;
                }

                String nextText = nodeText(next);
                String currentText = nodeText(copyNode);
                selectNode = findMatch(previousText, currentText, nextText, copyNode.bounds.top);
                if (selectNode == null) {
                    // A missing neighbour is stored as hash 0, which later scans treat as "accept
                    // any neighbour" until findMatch fills it in.
                    selectNode = new SelectNode(currentText, fromIndex, toIndex, previousText == null ? 0 : previousText.hashCode(),
                            nextText == null ? 0 : nextText.hashCode(), copyNode.bounds.top, itemCount);
                    // Numbering continues from the static counter, so indices stay unique across
                    // every record made since the constructor.
                    if (numberNodes) {
                        SelectNode.counter++;
                        selectNode.index = SelectNode.counter;
                    }

                    selectNodes.add(selectNode);
                } else {
                    selectNode.isNew = false;
                }

                copyNode.selectNode = selectNode;
                selectNode.copyNode = copyNode;
            }

            // The listener must be a FullScanHandlerCallback; any other ScanListener
            // implementation would fail on this cast.
            if (selectNode.isNew && listener != null) {
                FullScanHandlerCallback callback = (FullScanHandlerCallback) (listener);
                FullScanModeService service = callback.service;

                boolean highlight = callback.highlight;
                boolean stopAfterScan = callback.stopAfterScan;

                if (highlight) {
                    // The highlight work is posted to the overlay view's message queue rather than
                    // run inside this loop.
                    service.overlayView.post(new HighlightNodeRunnable(service, copyNode, stopAfterScan));
                }

                // Set whether or not highlighting is on; applyScanResult reads it to decide if it
                // finishes the scan itself.
                service.scanComplete = true;
            }

            index++;
        }
    }

    /**
     * Absent neighbours arrive here as null and come back as null, which the matching code treats
     * as "no context".
     */
    public final String nodeText(CopyNode copyNode) {
        if (copyNode == null) {
            return null;
        }
        return copyNode.text.toString();
    }

    /**
     * Returns the first unbound record, in list order, that passes the checks, or null; the
     * returned record is not bound here, so the caller must set its copyNode.
     */
    public final SelectNode findMatch(String previousText, String currentText, String nextText, int position) {
        Iterator<SelectNode> it = selectNodes.iterator();

        while (it.hasNext()) {
            SelectNode next = it.next();

            if (next.copyNode != null) {
                continue;
            }

            String storedText = next.text;
            if (fuzzyMatching) {
                String shorter, longer;

                if (storedText.length() < currentText.length()) {
                    shorter = storedText;
                    longer = currentText;
                } else {
                    shorter = currentText;
                    longer = storedText;
                }
                // Both texts empty gives a length of 0, and such a record is skipped without
                // matching.
                int longerLength = longer.length();
                if (longerLength != 0) {
                    // An empty shorter text leaves the distance at the longer length, giving a
                    // ratio of 0, so it never matches.
                    int distance = longer.length();
                    int shorterLength = shorter.length();
                    if (distance == 0) {
                        distance = shorterLength;
                    } else if (shorterLength != 0) {
                        // Damerau-Levenshtein (optimal string alignment) distance
                        int[][] distances = new int[longerLength + 1][shorterLength + 1];

                        for (int row = 0; row < longerLength + 1; row++) {
                            distances[row][0] = row;
                        }

                        for (int col = 0; col < shorterLength + 1; col++) {
                            distances[0][col] = col;
                        }

                        int row = 1;
                        while (row < longerLength + 1) {
                            int col = 1;

                            while (col < shorterLength + 1) {
                                int prevRow = row - 1;
                                int prevCol = col - 1;
                                // Cost 0 when the characters are equal, 1 for a substitution; the
                                // two other terms are deletion and insertion.
                                int cost = longer.charAt(prevRow) == shorter.charAt(prevCol) ? 0 : 1;
                                distances[row][col] = Math.min(Math.min(distances[prevRow][col] + 1,
                                        distances[row][prevCol] + 1), distances[prevRow][prevCol] + cost);

                                // Two swapped adjacent characters count as one edit, so "ab"
                                // against "ba" scores 1, not 2.
                                if (row > 1 && col > 1) {
                                    int beforePrevCol = col - 2;
                                    if (longer.charAt(prevRow) == shorter.charAt(beforePrevCol)) {
                                        int beforePrevRow = row - 2;
                                        if (longer.charAt(beforePrevRow) == shorter.charAt(prevCol)) {
                                            distances[row][col] = Math.min(distances[row][col],
                                                    distances[beforePrevRow][beforePrevCol] + cost);
                                        }
                                    }
                                }

                                col++;
                            }

                            row++;
                        }

                        distance = distances[longerLength][shorterLength];
                    }

                    // The ratio is measured against the longer text, so added or removed
                    // characters lower it as much as changed ones do.
                    double unchanged = longerLength - distance;
                    double total = longerLength;
                    // 0.9 tells OCR noise apart from other lines: "Second line" matches
                    // "Secand line" (10/11), "Line 1" does not match "Line 2" (5/6).
                    if (unchanged / total >= 0.9) {
                        return next;
                    }
                }

                // In fuzzy mode a record either passes the ratio test or is skipped; the exact
                // checks below run only when fuzzy matching is off.
                continue;
            }

            // Only a stored node with the same text can be this node.
            if (currentText == null || !currentText.equals(storedText)) {
                continue;
            }

            // Both neighbours must agree with the stored hashes, or be unknown on either side, for
            // a context match.
            if (!fuzzyMatching && hashMatches(next.previousHash, previousText) && hashMatches(next.nextHash, nextText)) {
                // Hashes unknown when the record was made are filled in now, so later scans check
                // that side too.
                if (next.previousHash == 0 && previousText != null) {
                    next.previousHash = previousText.hashCode();
                }

                if (next.nextHash == 0 && nextText != null) {
                    next.nextHash = nextText.hashCode();
                }

                return next;
            }

            // Same text at the same top coordinate is accepted even when the neighbours changed,
            // such as a line whose surroundings were edited in place.
            if (position == next.top) {
                next.matchedByPosition = true;
                if (next.text != null) {
                    matchedHashes.add(next.text.hashCode());
                }

                return next;
            }

            if (fuzzyMatching) {
                return next;
            }
        }

        return null;
    }

    /**
     * Returns false only when all four conditions hold: a known neighbour, a known stored hash, a
     * different hash, and no position match for that hash. Example: a stored hash of 0 or a null
     * neighbour always passes.
     */
    public final boolean hashMatches(int storedHash, String neighbourText) {
        if (neighbourText != null && storedHash != 0 && storedHash != neighbourText.hashCode() && !matchedHashes.contains(storedHash)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a new list of the records for which hasIndex holds; updateSelectCount shows its size
     * against the total.
     */
    public ArrayList<SelectNode> getActiveNodes() {
        ArrayList<SelectNode> activeNodes = new ArrayList<>(0);

        for (SelectNode node : selectNodes) {
            if (node != null && node.hasIndex()) {
                activeNodes.add(node);
            }
        }

        return activeNodes;
    }

    public interface ScanListener {
    }
}
