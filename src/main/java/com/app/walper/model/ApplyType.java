/*
 * Where a wallpaper is applied: the home screen, the lock screen or both.
 */
package com.app.walper.model;

public enum ApplyType {
    HOME, LOCK, BOTH
}
