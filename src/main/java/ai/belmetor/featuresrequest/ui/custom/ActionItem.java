/*
 * Holds one entry built by the fragments: an icon resource, a title resource, the callback run
 * when the entry is chosen, and a type tag. The constructor sets all four, and they are also open
 * as public fields.
 */
package ai.belmetor.featuresrequest.ui.custom;

public class ActionItem {

    public int iconRes;
    public int titleRes;
    public ActionCallback action;
    public ItemType type;

    public interface ActionCallback {
        void execute();
    }

    public enum ItemType {
        ICON(0x0),
        TEXT(0x1),
        VOTE(0x2);

        public int value;
        private ItemType(int id) {this.value = id;}

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static ItemType[] getAll() {
            return new ItemType[] {ICON, TEXT, VOTE};
        }
    }

    public ActionItem(int iconRes, int titleRes,ActionCallback action, ItemType type) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.action = action;
        this.type = type;
    }

    public ActionCallback getAction() {
        return action;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public ItemType getType() {
        return type;
    }
}
