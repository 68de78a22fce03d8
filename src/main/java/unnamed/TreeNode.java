/*
 * Interface exposing a readable and writable Node reference and int index.
 */
package unnamed;

public interface TreeNode {
    public Node getNode();
    public void setNode(Node node);
    public int getIndex();
    public void setIndex(int index);
}
