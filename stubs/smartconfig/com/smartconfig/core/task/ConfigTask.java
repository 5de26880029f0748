/*
 * Stand-in for the SmartConfig library, which no registry serves (see README.md): a task that
 * hands the Wi-Fi credentials to chargers.
 */
package com.smartconfig.core.task;

import java.util.List;

public interface ConfigTask {
    void setConfigListener(ConfigListener listener);

    List<ConfigResult> executeForResults(int expectedCount);

    void interrupt();
}
