/*
 * Adds nothing to the image loader's base decoder; the constructor only passes on whether the base
 * class logs.
 */
package com.mitara.notes.widget.notespic;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/** The image loader's decoder for note pictures (scaled and EXIF-rotated by the base decoder). */
public class ImageLoaderDecoder extends BaseImageDecoder {
    public ImageLoaderDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}
