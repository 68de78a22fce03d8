/*
 * Orders files oldest first: a file last modified at 1000 sorts before one modified at 2000.
 */
package ai.belmetor.library.datahub

import java.io.File
import java.util.Comparator

internal class LastModifiedComparator : Comparator<File> {

    override fun compare(first: File, second: File): Int = compareValues(first.lastModified(), second.lastModified())
}
