package app.core

import java.io.File
import kotlin.io.FileWalkDirection
import kotlin.io.walk as kotlinIoWalk

/**
 * Walks this directory tree in the given [direction].
 *
 * @see [FileTreeWalk]
 */
fun File.walk(direction: FileWalkDirection): FileTreeWalk {
    // The direction is passed through unchanged; FileTreeWalk performs the traversal.
    return kotlinIoWalk(direction)
}

/**
 * Walks this directory tree bottom-up.
 *
 * @see [FileTreeWalk]
 */
fun File.walkBottomUp(): FileTreeWalk {
    return walk(FileWalkDirection.BOTTOM_UP)
}
