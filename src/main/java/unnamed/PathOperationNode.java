/*
 * Combines the paths of child path nodes into a single Path with the boolean operation chosen by
 * the shape definition's mode. collectChildren takes the PathNode contents lying before this node
 * out of a shared content list, and each getPath call rebuilds resultPath from those children. The
 * three Path fields are reused, so every getPath returns the same Path object, and the next call
 * overwrites it.
 */
package unnamed;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PathOperationNode implements PathNode, ChildPathsHolder {
    public final String name;
    public final List<PathNode> children;
    public final ShapeDefinition definition;
    public final Path tempPath = new Path();
    public final Path opPath = new Path();
    public final Path resultPath = new Path();

    public PathOperationNode(ShapeDefinition definition) {
        this.children = new ArrayList<>();
        this.name = definition.getName();

        this.definition = definition;
    }

    /**
     * Used for MERGE: appends each child's path as returned by getPath, in list order, with no
     * boolean operation.
     */
    public final void addChildPaths() {
        for (int i = 0; i < children.size(); i++) {
            PathNode node = children.get(i);
            resultPath.addPath(node.getPath());
        }
    }

    /**
     * Requires at least one child, since children.get(0) throws on an empty list. Children from
     * index 1 on are gathered into opPath from last to first, and a GroupNode contributes each
     * content path after transforming it by the group's matrix; child 0 fills tempPath the same
     * way.
     */
    public final void combineChildren(Path.Op pathOp) {
        opPath.reset();
        tempPath.reset();

        // Apply the op to the second and remaining paths
        for (int i = children.size() - 1; i >= 1; i--) {
            PathNode node = children.get(i);

            if (node instanceof GroupNode) {
                GroupNode groupNode = (GroupNode) node;
                List<?> nodes = groupNode.getContents();
                for (int j = nodes.size() - 1; j >= 0; j--) {
                    PathNode groupChildNode = (PathNode) nodes.get(j);
                    Path groupPath = groupChildNode.getPath();
                    groupPath.transform(groupNode.getTransformMatrix());
                    opPath.addPath(groupPath);
                }
            } else {
                opPath.addPath(node.getPath());
            }
        }

        // The first child is the shape on which we are operating on
        PathNode node = children.get(0);

        if (node instanceof GroupNode) {
            GroupNode groupNode = (GroupNode) node;
            List<?> nodes = groupNode.getContents();
            for (int i = 0; i < nodes.size(); i++) {
                PathNode groupItemNode = (PathNode) nodes.get(i);
                Path groupPath = groupItemNode.getPath();
                groupPath.transform(groupNode.getTransformMatrix());
                tempPath.addPath(groupPath);
            }
        } else {
            tempPath.set(node.getPath());
        }

        // resultPath becomes tempPath op opPath; with REVERSE_DIFFERENCE this subtracts child 0
        // from the combined path of the other children.
        resultPath.op(tempPath, opPath, pathOp);
    }

    @Override
    public void collectChildren(ListIterator iterator) {
        // Scans backwards to this node first, so only contents placed before it are taken; the
        // second loop then adds the PathNodes nearest-first and removes them from the list, e.g.
        // for [A, B, C, this] the children become [C, B, A].
        while (iterator.hasPrevious()) {
            Object item = iterator.previous();
            if (item == this) {
                break;
            }
        }
        while (iterator.hasPrevious()) {
            Content content = (Content) iterator.previous();
            if (content instanceof PathNode) {
                children.add((PathNode) content);
                iterator.remove();
            }
        }
    }

    @Override
    public void applyToChildren(List contentsBefore, List contentsAfter) {
        for (int i = 0; i < children.size(); i++) {
            PathNode child = children.get(i);
            child.applyToChildren(contentsBefore, contentsAfter);
        }
    }

    @Override
    public Path getPath() {
        // Reset first so a hidden definition or an unmatched mode returns an empty path rather
        // than the previous result.
        resultPath.reset();

        if (definition.isHidden()) {
            return resultPath;
        }

        switch (definition.getMode()) {
            case ADD:
                combineChildren(Path.Op.UNION);
                break;

            case SUBTRACT:
                combineChildren(Path.Op.REVERSE_DIFFERENCE);
                break;

            case INTERSECT:
                combineChildren(Path.Op.INTERSECT);
                break;

            case EXCLUDE_INTERSECTIONS:
                combineChildren(Path.Op.XOR);
                break;

            case MERGE:
                addChildPaths();
                break;
            default:
                break;
        }

        return resultPath;
    }
}
