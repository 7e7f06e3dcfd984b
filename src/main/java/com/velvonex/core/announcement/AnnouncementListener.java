/*
 * Called once the announcement step is over, whether it was shown or skipped.
 */
package com.velvonex.core.announcement;

public interface AnnouncementListener {
    void announcementFinish();
}
