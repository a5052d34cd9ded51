/*
 * Declares an empty abstract base type with no members of its own.
 */
package com.lordetor.utils.network;

public abstract class TimeoutQueue {
}
