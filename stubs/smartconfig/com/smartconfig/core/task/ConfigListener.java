/*
 * Stand-in for the SmartConfig library, which no registry serves (see README.md):
 * told of each charger that answers.
 */
package com.smartconfig.core.task;

public interface ConfigListener {
    void onResultAdded(ConfigResult result);
}
