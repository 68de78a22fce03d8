package unnamed;

/**
 * What a genre filter chip stands for: a tag to filter by, or the edit-tags and add-tag entries.
 */
public enum FilterKind {
    tag,
    editTags,
    addNewTag
}
