/*
 * Exposes two string-keyed maps: text values and files.
 */
package com.draberen.feedbackhelper.utils;

import java.io.File;
import java.util.Map;

public interface ReportAttachments {
    Map<String, String> getTexts();

    Map<String, File> getFiles();
}
