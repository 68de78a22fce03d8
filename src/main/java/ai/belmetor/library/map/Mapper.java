/*
 * Converts one value of FROM into a value of TO.
 */
package ai.belmetor.library.map;

public interface Mapper<FROM, TO> {
    TO map(FROM from);
}
