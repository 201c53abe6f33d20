/*
 * Builds a styled multi-line summary of related interest items, one line per section that has
 * related items. Relations are resolved to items through an ItemTree, grouped under the first
 * element of their path, and sorted by localized name. Sections keep the order of the tree's top
 * items. Each line is a colored header followed by the item names joined with commas. If either
 * input is null, the result is null.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class SectionedNameFormatter {

    //
    // public methods
    //
    public static SpannableString format(List<InterestItem> items, RelationList relations) {

        SpannableString result = null;

        if ((relations != null) && (items != null)) {
            ItemTree itemTree = new ItemTree();
            itemTree.addItems(items);

            //
            // sequentially create a set of known keywords
            //
            LinkedHashMap<InterestItem, TreeSet> knownKeywords = new LinkedHashMap<InterestItem, TreeSet>();

            // place levl-0 items in a section
            List<InterestItem> l0items = itemTree.getTopItems();
            // Pre-inserting with null fixes the section order up front; a section still null at
            // the end is skipped.
            for (InterestItem sectionKey : l0items) {
                knownKeywords.put(sectionKey, null);
            }

            // place each item into a section based on level-0 parent
            for (Relation relation : relations) {
                InterestItem key = itemTree.findItem(relation.getToId());
                if (key == null) {
                    continue;
                }

                List<InterestItem> path = itemTree.getPath(key);
                // A path shorter than two means the target is itself at the head of its path, so
                // it is not listed.
                if ((path == null) || (path.size() < 2)) {
                    continue;
                }

                InterestItem parent = path.get(0); // levl == 0
                TreeSet level = knownKeywords.get(parent);
                if (level == null) {
                    // The set keeps one entry per name, so items whose names compare equal merge.
                    level = new TreeSet<InterestItem>(new NameComparator());
                    // A path head that is not among the top items is added at the end of the
                    // order.
                    knownKeywords.put(parent, level);
                }

                level.add(key);
            }

            //
            // build styled and formatted string list
            //
            String locale = Locale.getDefault().toString();
            // Stays true until the first section is written, so a newline goes only between
            // sections.
            boolean firstDone = true;
            SpannableBuilder builder = new SpannableBuilder();

            for (InterestItem key : knownKeywords.keySet()) {
                TreeSet set = knownKeywords.get(key);
                if (set == null) {
                    continue;
                }

                if (!firstDone) {
                    builder.append("\n");
                }

                // A section Sports holding Tennis and Golf renders as "Sports: Golf, Tennis", with
                // only the header colored.
                builder.appendStyled(key.lookupValue(locale, true) + ":", new ForegroundColorSpan(Color.rgb(0, 184, 255)));
                builder.append(" ");

                TextJoiner joiner = new TextJoiner(", ");
                for (Object obj : set) {
                    InterestItem item = (InterestItem) obj;
                    joiner.append(item.lookupValue(locale, true));
                }
                builder.append(joiner.toString());

                firstDone = false;
            }

            result = builder.build();
        }

        return result;
    }

    static class NameComparator implements Comparator {
        final String locale = Locale.getDefault().toString();

        private NameComparator() {
        }

        public int compareByName(InterestItem a, InterestItem b) {
            int result = 0;

            final String nameA = a.lookupValue(locale, true);
            final String nameB = b.lookupValue(locale, true);

            // If either name is null the items compare equal, so the set holds only one of them.
            if ((nameA != null) && (nameB != null)) {
                result = nameA.compareTo(nameB);
            }
            return result;
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByName((InterestItem) object, (InterestItem) object2);
        }
    }

}
