package app.base

import g.a.x

/**
 * Adds no members; concrete subclasses must implement everything x declares.
 */
abstract class BaseJob : x
