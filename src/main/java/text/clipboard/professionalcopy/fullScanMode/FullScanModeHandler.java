package text.clipboard.professionalcopy.fullScanMode;

import android.graphics.Rect;

import copy.text.clipboard.professionalcopy.CopyActivity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.text.clipboard.professionalcopy.CopyNode;
import text.clipboard.professionalcopy.percelable.SelectNode;

/**
 * Keeps SelectNodes alive from one scan to the next. Each freshly collected CopyNode is paired
 * with an earlier SelectNode by the hashes of its neighbours' text or by its top position, and a
 * new SelectNode is created when nothing matches.
 */
public class FullScanModeHandler {

    public final ArrayList<SelectNode> selectNodes;
    public int fromIndex;
    public int toIndex;
    public int itemCount;
    public int scrollDirection;

    public final ArrayList<Integer> matchedHashes;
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
        int maxOrder = 0;
        scrollDirection = direction;

        for (SelectNode node : nodes) {
            if (node.index > maxOrder) maxOrder = node.index;
        }

        SelectNode.counter = maxOrder;
        matchedHashes = new ArrayList<>(0);
    }

    /**
     * The list is sorted and pruned in place, so it must be mutable. Afterwards each remaining
     * CopyNode and its SelectNode point at each other.
     */
    public void assignNodes(List<CopyNode> list, boolean numberNodes, int screenHeight, int actionBarHeight,
                            int statusBarHeight, boolean ignoreActionBar, ScanListener listener) {
        // Releasing every link first makes each SelectNode available again, because findMatch
        // skips nodes that already have a copyNode. In each pass a SelectNode is claimed by at
        // most one CopyNode.
        for (SelectNode node : selectNodes) {
            node.copyNode = null;
        }

        // Sorting by position makes index m-1 and m+1 the nodes above and below, which the
        // neighbour hashes depend on.
        Collections.sort(list, new CopyActivity.CopyNodePositionComparator());

        // Drop nodes that are empty or lie outside the visible area
        for (int size = list.size() - 1; size >= 0; size--) {
            // Walking backwards means a removal never shifts indices that are still to be visited.
            CopyNode copyNode = list.get(size);
            Rect rect = copyNode.bounds;
            // A node is kept only if its bottom is below status bar + 10 px (plus the action bar
            // unless ignored), its top is above screenHeight - 10, and its rect is non-empty.
            // Example: status 24 and action bar 56 mean the bottom must exceed 90.
            int minBottom = statusBarHeight + 10;
            if (!ignoreActionBar) {
                minBottom += actionBarHeight;
            }

            boolean visible = false;
            if (rect.bottom > minBottom) {
                int top = rect.top;
                if (top < screenHeight - 10 && top < rect.bottom && rect.left < rect.right) {
                    visible = true;
                }
            }

            if (!visible) list.remove(copyNode);
        }

        // Texts of position matches found in this pass are added here, and hashMatches then
        // accepts them as neighbour hashes.
        matchedHashes.clear();

        // First pass: every node is matched against its raw neighbours as sorted.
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

        // Second pass, only for nodes still unmatched. A neighbour that was matched by position
        // counts as absent, and an absent (null) neighbour makes hashMatches accept any stored
        // hash.
        int index = 0;
        while (index < list.size()) {
            CopyNode copyNode2 = list.get(index);
            CopyNode copyNode3 = index > 0 ? list.get(index - 1) : null;
            CopyNode copyNode4 = index < list.size() - 1 ? list.get(index + 1) : null;
            SelectNode selectNode = copyNode2.selectNode;
            if (selectNode == null) {
                if (copyNode3 == null || (copyNode3.selectNode != null && copyNode3.selectNode.selected)) {
                    copyNode3 = null;
                }

                String nodeText = nodeText(copyNode3);

                if (copyNode4 == null || (copyNode4.selectNode != null && copyNode4.selectNode.selected)) {
                    copyNode4 = null;
                }

                String nodeText2 = nodeText(copyNode4);
                String nodeText3 = nodeText(copyNode2);
                selectNode = findMatch(nodeText, nodeText3, nodeText2, copyNode2.bounds.top);
                if (selectNode == null) {
                    int from = fromIndex;
                    int to = toIndex;
                    // A missing neighbour is stored as hash 0, which hashMatches treats as a
                    // wildcard until findMatch fills it in.
                    selectNode = new SelectNode(nodeText3, from, to, nodeText == null ? 0 : nodeText.hashCode(),
                            nodeText2 == null ? 0 : nodeText2.hashCode(), copyNode2.bounds.top, itemCount);
                    // Numbering continues from the highest order seen, so new nodes get increasing
                    // orders.
                    if (numberNodes) {
                        SelectNode.counter++;
                        selectNode.index = SelectNode.counter;
                    }

                    selectNodes.add(selectNode);
                } else {
                    selectNode.isNew = false;
                }

                copyNode2.selectNode = selectNode;
                selectNode.copyNode = copyNode2;
            }

            // The cast means any listener other than FullScanHandlerCallback fails here. Setting
            // scanComplete stops applyScanResult from finishing the scan at once.
            if (selectNode.isNew && listener != null) {
                FullScanHandlerCallback callback = (FullScanHandlerCallback) (listener);
                FullScanModeService service = callback.service;

                boolean animate = callback.animate;
                boolean stopAfterScan = callback.stopAfterScan;

                if (animate) {
                    // Highlighting is posted to the overlay view's thread rather than run inline.
                    service.overlayView.post(new HighlightNodeRunnable(service, copyNode2, stopAfterScan));
                }

                service.scanComplete = true;
            }

            index++;
        }
    }

    /**
     * Null stands for "no neighbour" throughout findMatch and hashMatches.
     */
    public final String nodeText(CopyNode copyNode) {
        if (copyNode == null) {
            return null;
        }
        return copyNode.text.toString();
    }

    /**
     * Returns the first unclaimed SelectNode that matches, or null. Neighbour hashes are checked
     * before top position.
     */
    public final SelectNode findMatch(String previousText, String currentText, String nextText, int position) {
        String text = currentText;
        Iterator<SelectNode> it = selectNodes.iterator();

        while (it.hasNext()) {
            SelectNode next = it.next();

            // Already paired in this pass.
            if (next.copyNode != null) {
                continue;
            }

            String str2 = next.text;
            if (fuzzyMatching) {
                String text1, text2;

                if (str2.length() < currentText.length()) {
                    text1 = str2;
                    text2 = text;
                } else {
                    text1 = text;
                    text2 = str2;
                }
                int length = text2.length();
                if (length != 0) {
                    int length3 = text2.length();
                    int length4 = text1.length();
                    if (length3 == 0) {
                        length3 = length4;
                    } else if (length4 != 0) {
                        // Damerau-Levenshtein (optimal string alignment) distance
                        int[][] iArr = (int[][]) Array.newInstance(Integer.TYPE, length3 + 1, length4 + 1);

                        for (int row = 0; row < length3 + 1; row++) {
                            iArr[row][0] = row;
                        }

                        for (int col = 0; col < length4 + 1; col++) {
                            iArr[0][col] = col;
                        }

                        int row = 1;
                        while (row < length3 + 1) {
                            int col = 1;

                            while (col < length4 + 1) {
                                int prevRow = row - 1;
                                int prevCol = col - 1;
                                int cost = text2.charAt(prevRow) == text1.charAt(prevCol) ? 0 : 1;
                                iArr[row][col] = Math.min(Math.min(iArr[prevRow][col] + 1,
                                        iArr[row][prevCol] + 1), iArr[prevRow][prevCol] + cost);

                                if (row > 1 && col > 1) {
                                    int beforePrevCol = col - 2;
                                    if (text2.charAt(prevRow) == text1.charAt(beforePrevCol)) {
                                        int beforePrevRow = row - 2;
                                        if (text2.charAt(beforePrevRow) == text1.charAt(prevCol)) {
                                            iArr[row][col] = Math.min(iArr[row][col],
                                                    iArr[beforePrevRow][beforePrevCol] + cost);
                                        }
                                    }
                                }

                                col++;
                            }

                            row++;
                        }

                        length3 = iArr[length3][length4];
                    }

                    double d = length - length3;
                    double d2 = length;
                    // 0.9 tells OCR noise apart from other lines: "Second line" matches
                    // "Secand line" (10/11), "Line 1" does not match "Line 2" (5/6).
                    if (d / d2 >= 0.9) {
                        return next;
                    }
                }

                continue;
            }

            // Only a stored node with the same text can be this node.
            if (currentText == null || !currentText.equals(str2)) {
                continue;
            }

            if (!fuzzyMatching && hashMatches(next.startLine, previousText) && hashMatches(next.endLine, nextText)) {
                // A wildcard hash is replaced once a real neighbour is seen, so later scans
                // compare it exactly.
                if (next.startLine == 0 && previousText != null) {
                    next.startLine = previousText.hashCode();
                }

                if (next.endLine == 0 && nextText != null) {
                    next.endLine = nextText.hashCode();
                }

                return next;
            }

            // The node is flagged as matched by position and its text hash is recorded, so
            // neighbours that compare against this text still match.
            if (position == next.startColumn) {
                next.selected = true;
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
     * Returns true when there is no neighbour text, when the stored hash is 0, when the hashes are
     * equal, or when the stored hash was recorded by a position match.
     */
    public final boolean hashMatches(int n, String str) {
        if (str != null && n != 0 && n != str.hashCode() && !matchedHashes.contains(n)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a new list on each call; null entries are skipped.
     */
    public ArrayList<SelectNode> getActiveNodes() {
        ArrayList<SelectNode> arrayList = new ArrayList<>(0);

        for (SelectNode node : selectNodes) {
            if (node != null && node.hasIndex()) {
                arrayList.add(node);
            }
        }

        return arrayList;
    }

    public interface ScanListener {
    }
}
