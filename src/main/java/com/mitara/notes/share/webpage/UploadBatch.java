/*
 * Bundles a note's text, formatting options and QR flag with its image paths, and at construction
 * splits the paths into groups of at most 100. WebpageUploader checks these groups with the server
 * one after another through getBatches.
 */
package com.mitara.notes.share.webpage;

import java.util.ArrayList;
import java.util.List;

public class UploadBatch {
    private String title;
    private String content;
    private String rtfStyle;
    private int formatMode = 0;
    private boolean longPage = false;
    private ArrayList<String> imagePaths;
    private ArrayList<ArrayList<String>> batches = new ArrayList<>();
    private int containsQrCode = 0;

    public UploadBatch(String title, String content, String rtfStyle, int formatMode, boolean longPage,
                       int containsQrCode, ArrayList<String> imagePaths) {
        this.title = title;
        this.content = content;
        this.rtfStyle = rtfStyle;
        this.formatMode = formatMode;
        this.longPage = longPage;
        this.imagePaths = imagePaths;
        this.containsQrCode = containsQrCode;

        // Split the image paths into batches of at most 100
        if (imagePaths.size() <= 100) {
            batches.add(imagePaths);
            return;
        } else {
            // count is the number of full groups: for 250 paths, (250 - 50) / 100 = 2, covering
            // 0-99 and 100-199.
            int count = (imagePaths.size() - imagePaths.size() % 100) / 100;
            int end = 0;
            for (int i = 0; i < count; i++) {
                int begin = i * 100;
                end = (i + 1) * 100;
                List<String> subList = imagePaths.subList(begin, end);
                // subList is only a view of imagePaths, so each group is copied into its own list.
                batches.add(new ArrayList<>(subList));
            }
            // The leftover paths, 200-249 in the example, form a last smaller batch; at an exact
            // multiple of 100, end equals the size and nothing is added.
            if (end < imagePaths.size()) {
                List<String> subList = imagePaths.subList(end, imagePaths.size());
                batches.add(new ArrayList<>(subList));
            }
        }
    }

    public String getRtfStyle() {
        return rtfStyle;
    }

    public int getFormatMode() {
        return formatMode;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLongPage() {
        return longPage;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<ArrayList<String>> getBatches() {
        return batches;
    }

    public int getContainsQrCode() {
        return containsQrCode;
    }
}
