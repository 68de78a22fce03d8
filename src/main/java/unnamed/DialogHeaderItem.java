/*
 * A TreeItem that also carries a badge count, read and set through plain accessors.
 */
package unnamed;

public class DialogHeaderItem extends TreeItem {
    public int badgeCount;

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
