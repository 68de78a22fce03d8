/*
 * Turns the text under a root view into a one-line screen description. The constructor walks the
 * view tree level by level, four levels deep, and records at most 60 views. It then keeps up to 20
 * non-blank TextView texts with their on-screen positions and sorts them by distance from the
 * top-left corner. buildDescription joins the sorted texts with " - " within a 500-character
 * budget and fills the result into the format string.
 */
package ai.belmetor.library.visualusersteps;

import ai.belmetor.library.interactionstracking.ContentCaptureGate;
import ai.belmetor.library.util.StringUtility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.qj0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class ScreenDescriptionBuilder {
    private final String descriptionFormat;
    /**
     * texts holds PositionedText values; views holds weak references to every visited view, in
     * visit order.
     */
    private List texts;
    private List views;
    /**
     * Queues of the ViewGroups found one, two and three levels below the root; each queue feeds
     * the scan of the next level.
     */
    private List<WeakReference<ViewGroup>> currentGroups;
    private List<WeakReference<ViewGroup>> nextGroups;
    private List<WeakReference<ViewGroup>> finalGroups;
    private StringBuilder builder;

    // Default-argument constructor: bit 2 of the mask selects the default format.
    public ScreenDescriptionBuilder(ViewGroup rootView, String descriptionFormat, int defaultsMask, DefaultConstructorMarker marker) {
        this(rootView, (defaultsMask & 2) != 0 ? "UI that contains \"%s\"" : descriptionFormat);
    }

    public ScreenDescriptionBuilder(ViewGroup rootView, String descriptionFormat) {
        this.descriptionFormat = descriptionFormat;
        this.texts = new ArrayList();
        this.views = new ArrayList();
        this.currentGroups = new ArrayList();
        this.nextGroups = new ArrayList();
        this.finalGroups = new ArrayList();
        this.builder = new StringBuilder();
        // These steps must run in this order, because collectTexts reads views and sortTexts reads
        // texts.
        collectViews(rootView);
        collectTexts();
        sortTexts();
    }

    private final void collectViews(ViewGroup rootView) {
        collectChildren(rootView, currentGroups);
        collectLevel(currentGroups, nextGroups);
        collectLevel(nextGroups, finalGroups);
        // A null target records the fourth level's children but queues none of their groups, so
        // the walk ends there.
        collectLevel(finalGroups, null);
    }

    private final void collectLevel(List<WeakReference<ViewGroup>> sourceGroups, List<WeakReference<ViewGroup>> targetGroups) {
        int index = 0;
        int size = sourceGroups.size();
        // The 60-view cap is checked here before each group and in collectChildren before each
        // child, so a level may stop part way through.
        while (index < size && views.size() < 60) {
            int currentIndex = index;
            index++;
            // A cleared weak reference yields null, and that group is skipped.
            ViewGroup group = sourceGroups.get(currentIndex).get();
            if (group != null) {
                collectChildren(group, targetGroups);
            }
        }
    }

    private final void collectChildren(ViewGroup group, List<WeakReference<ViewGroup>> targetGroups) {
        int childCount = group.getChildCount();
        int index = 0;
        while (index < childCount && views.size() < 60) {
            int currentIndex = index;
            index++;
            List list = views;
            View view = group.getChildAt(currentIndex);
            list.add(new WeakReference(view));
            if ((group.getChildAt(currentIndex) instanceof ViewGroup) && targetGroups != null) {
                View view2 = group.getChildAt(currentIndex);
                targetGroups.add(new WeakReference((ViewGroup) view2));
            }
        }
    }

    private final void collectTexts() {
        for (WeakReference weakView : (List<WeakReference>) views) {
            View view = (View) weakView.get();
            if (view instanceof TextView) {
                String text = extractText((TextView) view);
                if (text != null && text.length() != 0) {
                    int[] location = new int[2];
                    // getLocationOnScreen fills the array as [x, y], but PositionedText takes y
                    // before x.
                    view.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    texts.add(new PositionedText(text, y, x));
                }
            }
            // texts grows by one entry at a time, so this stops at exactly 20.
            if (texts.size() == 20) {
                return;
            }
        }
    }

    private final String extractText(TextView textView) {
        if (textView == null) {
            return null;
        }
        if (ContentCaptureGate.INSTANCE.isContentCaptureDisabledFor(textView)) {
            return null;
        }
        CharSequence text = textView.getText();
        if (text == null) {
            return null;
        }
        String textString = text.toString();
        // Text made only of whitespace counts as blank and is dropped, like null text.
        if (textString == null || StringsKt.isBlank(textString)) {
            return null;
        }
        return textString;
    }

    private final void sortTexts() {
        Function2 comparator = TextPositionComparator.INSTANCE;
        // The comparator returns a boxed Integer, which is unboxed for the lambda passed to qj0.z.
        qj0.z(texts, (first, second) -> ((Number) comparator.invoke(first, second)).intValue());
    }

    public final String buildDescription() {
        StringBuilder builder = this.builder;
        if (builder == null) {
            return null;
        }
        for (PositionedText positionedText : (List<PositionedText>) texts) {
            String text = positionedText.getText();
            // builder is the field and is never cleared, so a later call continues after the text
            // left by earlier calls.
            boolean hasPreviousText = builder.length() > 0;
            // Three characters are reserved for the " - " separator; with 497 characters already
            // written, the budget becomes 0 and the loop stops.
            int remainingChars = 500 - builder.length();
            if (hasPreviousText) {
                remainingChars -= 3;
            }
            if (remainingChars <= 0) {
                break;
            }
            String truncatedText = StringUtility.trimString(text, remainingChars);
            if (hasPreviousText) {
                builder.append(" - ");
            }
            builder.append(truncatedText);
        }
        // When nothing was appended, the result is null rather than an empty description.
        if (StringsKt.isBlank(builder)) {
            return null;
        }
        String descriptionFormat = this.descriptionFormat;
        Object[] args = {builder};
        // builder fills the single %s; with the default format and the texts Home and Settings,
        // this gives UI that contains "Home - Settings".
        String descriptionFormat2 = String.format(descriptionFormat, Arrays.copyOf(args, args.length));
        return descriptionFormat2;
    }
}
