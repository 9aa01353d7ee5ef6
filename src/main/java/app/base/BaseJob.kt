package app.base

import kotlinx.coroutines.CoroutineScope

/**
 * Adds no members; concrete subclasses must implement everything CoroutineScope declares.
 */
abstract class BaseJob : CoroutineScope
