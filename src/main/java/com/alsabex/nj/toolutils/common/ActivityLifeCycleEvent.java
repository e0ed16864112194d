/*
 * Names six Activity lifecycle stages, in order from CREATE through DESTROY.
 */
package com.alsabex.nj.toolutils.common;

/**
 * Activity生命周期状态
 */
public enum ActivityLifeCycleEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
