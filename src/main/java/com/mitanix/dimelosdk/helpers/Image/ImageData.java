/*
 * Holds an image as a decoded bitmap, its raw bytes, or both, along with a format tag sniffed from
 * the first byte of the data. The tag drives GIF handling in compression and the MIME type and
 * compress format reported to callers.
 */
package com.mitanix.dimelosdk.helpers.Image;

import android.graphics.Bitmap;

public class ImageData {
    public Bitmap bitmap = null;
    public byte[] bytes = null;
    public ImageType type = null;

    public ImageData(Bitmap bitmap, byte[] bytes) {
        this.bitmap = bitmap;
        this.bytes  = bytes;
        if (this.bytes != null) {
            this.type = detectType(bytes);
        }

        // Fallback order: a type sniffed from bytes wins. Otherwise any bitmap is tagged jpeg, and
        // with neither known bytes nor a bitmap the type is unknown. For example, bytes starting
        // with 0x00 plus a bitmap give jpeg.
        if (this.type == null || this.type == ImageType.unknown) {
            if (this.bitmap != null) {
                this.type = ImageType.jpeg;
            } else {
                this.type = ImageType.unknown;
            }
        }
    }

    public boolean hasImage() {
        return (this.bitmap != null || this.bytes != null);
    }

    public boolean isGif() {
        return this.type == ImageType.gif;
    }

    public boolean isUnknown() {
        return type == ImageType.unknown;
    }

    public static ImageType detectType(byte[] data)
    {
        // Only data[0] is examined. An empty array gives unknown, and a null array would throw,
        // which the constructor avoids by checking first.
        if (data.length == 0) {
            return ImageType.unknown;
        }

        switch (data[0]) {
            case (byte)0xFF: // jpeg
                return ImageType.jpeg;
            case (byte)0x89: // png
                return ImageType.png;
            case (byte)0x47: // gif
                return ImageType.gif;
            default:
                return ImageType.unknown;
        }
    }

    public String getMimeType() {
        switch (type) {
            case jpeg:
                return "image/jpeg";
            case png:
                return "image/png";
            case gif:
                return "image/gif";
        }
        // Reached for unknown, so callers get null rather than a MIME type.
        return null;
    }

    public enum ImageType {
        png, jpeg, gif, unknown;

        /**
         * GIF and unknown map to null, having no matching compress format here.
         */
        public Bitmap.CompressFormat toCompressFormat() {
            switch (this) {
                case jpeg:
                    return Bitmap.CompressFormat.JPEG;
                case png:
                    return Bitmap.CompressFormat.PNG;
                default:
                    return null;
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case jpeg:
                    return "jpeg";
                case png:
                    return "png";
                case gif:
                    return "gif";
                default:
                    // Reached for unknown, which therefore prints as null.
                    return null;
            }
        }
    }
}
