package unnamed;

/**
 * Kinds of rows in a Podchaser list.
 */
public enum ListItemType { heading, podcast, episode }
