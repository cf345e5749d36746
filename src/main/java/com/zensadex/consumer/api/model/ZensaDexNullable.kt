package com.zensadex.consumer.api.model

/**
 * A value that may stand for null in a response and can be turned into a non-nullable object.
 */
abstract class ZensaDexNullable<T> {
    /**
     * The result is nullable, so callers must handle null from this call.
     */
    abstract fun toNonNullableObject(): T?
    abstract val isZensaDexNull: Boolean
}
