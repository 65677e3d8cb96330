/*
 * Event reporting through one eagerly created instance. When Util.isReportEnabled is true, each
 * event is written as one space-separated line through LogUtil. The single-book variant inserts
 * the word "single" after "report".
 */
package com.analytics;

import com.utils.LogUtil;
import com.utils.Util;

/** Usage events (install, open, button taps, durations); written to the app's log while reporting is on. */
public class LogReport {

    private static final LogReport instance = new LogReport();

    public static LogReport getInstance() {
        return instance;
    }

    /** An event of the platform app: type ("action", "install", "duration", "regist"), source, name, value. */
    public void reportEvent(String type, String from, String name, long value) {
        // With reporting off, the event is dropped entirely; nothing is queued for later.
        if (Util.isReportEnabled()) {
            LogUtil.log("report " + type + " " + from + " " + name + " " + value);
        }
    }

    /** The same for the single-book builds. */
    public void reportSingleEvent(String type, String from, String name, long value) {
        if (Util.isReportEnabled()) {
            LogUtil.log("report single " + type + " " + from + " " + name + " " + value);
        }
    }
}
