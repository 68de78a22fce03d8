/*
 * Holds three MergePaths references and one ProgressType, each assigned once by the constructor
 * and exposed through public final fields.
 */
package unnamed;

public class ComponentBundle {
    public final MergePaths annotatedType;
    public final MergePaths componentType;
    public final MergePaths builderType;
    public final ProgressType creatorType;

    public ComponentBundle(MergePaths annotatedType, MergePaths componentType, MergePaths builderType, ProgressType creatorType) {
        this.annotatedType = annotatedType;
        this.componentType = componentType;
        this.builderType = builderType;
        this.creatorType = creatorType;
    }
}
