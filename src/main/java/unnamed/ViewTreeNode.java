package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Mutable node of a captured view tree. Every field is public and set independently, so nothing
 * here keeps parent, children and depth consistent with each other.
 */
public class ViewTreeNode {
    /**
     * Starts at 1, so a node that is never given a depth counts as the first level. setDepth
     * accepts any value and does not check it against the parent.
     */
    public int depth = 1;
    /**
     * Holds ViewTreeNode instances by convention only. The list is untyped, so readers must cast
     * each element.
     */
    public ArrayList children = new ArrayList();
    public ViewTreeNode parent;
    public Uri uri;
    public String name;

    public JSONObject metadata;
    public JSONObject json;

    public Bitmap screenshot;
    public Rect bounds;
    /**
     * Stored apart from bounds, and nothing here derives one from the other. Each must be set on
     * its own.
     */
    public Rect visibleBounds;
    public View view;

    public String url;
    public String title;

    /**
     * Both flags stay false until their setters are called.
     */
    public boolean visible;
    public boolean enabled;

    /**
     * Constructs a tree node.
     */
    public ViewTreeNode() {
    }

    /**
     * Adds a child to the children of this view.
     *
     * @param child The child to be added to this view.
     */
    public void addChild(ViewTreeNode child) {
        // Only appends. The child's parent and depth are left unchanged, so callers must set those
        // as well. Null and duplicate children are accepted.
        children.add(child);
    }

    /**
     * Gets the view bounds.
     */
    public Rect getBounds() {
        return bounds;
    }

    /**
     * Gets the snapshot of the view.
     */
    public Bitmap getScreenshot() {
        return screenshot;
    }

    /**
     * Gets the uri of the snapshot of the view.
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * Gets the title of the view.
     *
     * @return The title of the view.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the name of the view.
     *
     * @return The name of the view.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the view.
     *
     * @return The view.
     */
    public View getView(){
        return this.view;
    }

    /**
     * Gets all children for this view.
     *
     * @return the children of this view.
     */
    public ArrayList getChildren() {
        // Returns the live list rather than a copy. Changes made through it alter this node's
        // children.
        return children;
    }

    /**
     * Gets the depth of the current {@code ViewTreeNode}.
     *
     * @return the depth of the current {@code ViewTreeNode}.
     */
    public int getDepth() {
        return depth;
    }

    /**
     * Gets the parent of this view.
     *
     * @return The parent of this view.
     */
    public ViewTreeNode getParent() {
        return parent;
    }

    /**
     * Gets the metadata object.
     *
     * @return The metadata object.
     */
    public JSONObject getMetadata() {
        return metadata;
    }

    /**
     * Gets the json tree.
     *
     * @return The json tree.
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * Gets the view url.
     *
     * @return The view url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Clears the screenshot of the view.
     */
    public void clearScreenshot() {
        // Drops only the bitmap reference. The uri, bounds and every other field stay set.
        this.screenshot = null;
    }

    /**
     * Sets the depth of the current {@code ViewTreeNode}.
     *
     * @param depth The new depth of the current {@code ViewTreeNode}.
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Sets the bitmap screen shot of the view.
     *
     * @param screenshot The bitmap screen shot of the view.
     */
    public void setScreenshot(Bitmap screenshot) {
        this.screenshot = screenshot;
    }

    /**
     * Sets the view bounds.
     *
     * @param bounds The new view bounds.
     */
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    /**
     * Sets the uri of the view screenshot.
     *
     * @param uri the uri of the view screenshot.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Sets the view.
     *
     * @param view The new view.
     */
    public void setView(View view) {
        this.view = view;
    }

    /**
     * Sets the title of the view.
     *
     * @param title The new title of the view.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the name of the view.
     *
     * @param name The new name of the view.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the parent of this view.
     *
     * @param parent The new parent of this view.
     */
    public void setParent(ViewTreeNode parent) {
        this.parent = parent;
    }

    /**
     * Sets the metadata object of the view.
     *
     * @param metadata The new metadata object of the view.
     */
    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    /**
     * Sets the json tree.
     *
     * @param json The new json tree.
     */
    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Sets the url of the view.
     *
     * @param url The new url of the view.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets the view visible bounds.
     */
    public Rect getVisibleBounds() {
        return visibleBounds;
    }

    /**
     * Sets the view visible bounds.
     *
     * @param visibleBounds The new view visible bounds.
     */
    public void setVisibleBounds(Rect visibleBounds) {
        this.visibleBounds = visibleBounds;
    }

    /**
     * Gets the visibility of the view.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the visibility of the view.
     *
     * @param visibility The new visibility of the view.
     */
    public void setVisible(boolean visibility) {
        this.visible = visibility;
    }

    /**
     * Gets the "enabled" property of the view.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the "enabled" property of the view.
     *
     * @param enabled The new "enabled" property of the view.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
