/*
 * Describes one file attached to a message. Built from local image data, it gets a new UUID, bytes
 * taken as they are or compressed to JPEG, a preview that is those same bytes, and the bitmap's
 * dimensions. Built from JSON, its content type picks an icon. toJson writes the keys the JSON
 * constructor reads except the raw data, so a stored attachment keeps its preview as "thumbnail"
 * but not its data. needsDownload and loadBitmap decide whether the image can be shown from the
 * device: first from the preview, then from its local file or content URI.
 */
package messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.helpers.BitmapHelper;
import com.mitanix.dimelosdk.helpers.Image.ImageCompressor;
import com.mitanix.dimelosdk.helpers.Image.ImageData;

import java.io.FileNotFoundException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file attached to a message: built from local image data (sent with the message) or from
 * server/stored JSON (url, size, dimensions). state keeps a structured item's selection.
 */
public class MessageMetadata {
    public String id;
    public String url;
    public String fileName;
    public String contentType;
    public String localUrl;
    public long size;
    public int[] dimensions;
    public int iconRes;
    public byte[] data;
    public byte[] preview;
    public boolean loaded;
    public int state;

    public MessageMetadata(ImageData imageData, String path) {
        id = UUID.randomUUID().toString();
        contentType = imageData.getMimeType() != null ? imageData.getMimeType() : "image/jpeg";
        fileName = "image." + (imageData.type.toString() != null ? imageData.type.toString() : "jpeg");
        iconRes = R.drawable.ic_file;
        if (imageData.bytes != null) {
            data = imageData.bytes;
        } else {
            // With no encoded bytes at hand, the bitmap is compressed to JPEG at quality 70.
            data = ImageCompressor.toBytes(imageData.bitmap, Bitmap.CompressFormat.JPEG, 70);
        }
        // size is the byte count of data, and preview points to the same array, not a copy.
        size = data.length;
        preview = data;
        // Removes the "file:" scheme, so "file:/cache/a.jpg" becomes "/cache/a.jpg".
        localUrl = path == null ? null : path.replace("file:", "");
        // Decodes the bytes only when no bitmap was supplied, just to read width and height.
        Bitmap bitmap = imageData.bitmap != null ? imageData.bitmap : BitmapHelper.decodeBitmapFromBytes(data);
        if (bitmap != null) {
            dimensions = new int[]{bitmap.getWidth(), bitmap.getHeight()};
        }
    }

    public MessageMetadata(JSONObject json) {
        id = json.optString("uuid", null);
        contentType = json.optString("contentType", "");
        // isNull is also true for a missing key, so both a missing URL and a JSON null URL become
        // null.
        url = json.isNull("dataURL") ? null : json.optString("dataURL", null);
        fileName = json.optString("filename", "");
        size = json.optLong("length");
        localUrl = json.isNull("localImagePath") ? null : json.optString("localImagePath", null);
        // When the flag is absent, loaded falls back to whether a URL is present.
        loaded = json.optBoolean("syncedWithServer", url != null);
        JSONArray imageSize = json.optJSONArray("imageSize");
        // Dimensions are read as [width, height] only from an array of exactly two entries.
        if (imageSize != null && imageSize.length() == 2) {
            dimensions = new int[]{imageSize.optInt(0), imageSize.optInt(1)};
        }
        if (json.has("data")) {
            data = Base64.decode(json.optString("data"), Base64.DEFAULT);
        }
        if (json.has("thumbnail")) {
            preview = Base64.decode(json.optString("thumbnail"), Base64.DEFAULT);
        }
        // A missing state reads as 0.
        state = json.optInt("state");
        // The first matching test wins: "text/csv" gets the document icon because the "text/" test
        // runs before the spreadsheet test, while "application/vnd.ms-excel" reaches the
        // spreadsheet icon.
        if (contentType.equals("application/pdf")) {
            iconRes = R.drawable.ic_file_pdf;
        } else if (contentType.startsWith("video/")) {
            iconRes = R.drawable.ic_file_video;
        } else if (contentType.startsWith("audio/")) {
            iconRes = R.drawable.ic_file_audio;
        } else if (contentType.startsWith("text/") || contentType.contains("word")) {
            iconRes = R.drawable.ic_file_document;
        } else if (contentType.contains("excel") || contentType.contains("spreadsheet")) {
            iconRes = R.drawable.ic_file_spreadsheet;
        } else if (contentType.contains("presentation") || contentType.contains("powerpoint")) {
            iconRes = R.drawable.ic_file_presentation;
        } else {
            iconRes = R.drawable.ic_file;
        }
    }

    public String getName() {
        return fileName;
    }

    public boolean isImage() {
        // Uses contains, so any content type that includes "image/" counts, for example
        // "image/png".
        return contentType != null && contentType.contains("image/");
    }

    public boolean isGif() {
        return "image/gif".equals(contentType);
    }

    /**
     * A square image is not wide; with no dimensions the answer is false.
     */
    public boolean isWide() {
        return dimensions != null && dimensions[0] > dimensions[1];
    }

    public boolean hasPreview() {
        return preview != null;
    }

    /** An image that is on the server and not held on the device. */
    public boolean needsDownload() {
        return isImage() && url != null && localUrl == null && preview == null;
    }

    /** The kept preview, else the local file the image was picked from. */
    public Bitmap loadBitmap(Context context) {
        // The preview takes priority over the local file, even when both exist.
        if (preview != null) {
            return BitmapFactory.decodeByteArray(preview, 0, preview.length);
        }
        if (localUrl == null || localUrl.isEmpty()) {
            return null;
        }
        // A content URI is opened through the helper, and a missing target gives null. Anything
        // else is decoded as a plain file path.
        if (localUrl.startsWith("content:")) {
            try {
                return BitmapHelper.decodeBitmapFromUri(context, Uri.parse(localUrl));
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return BitmapHelper.decodeBitmapFromFile(localUrl);
    }

    public void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            // Keeps the bitmap as a full-quality JPEG preview; from then on hasPreview is true and
            // needsDownload is false.
            preview = ImageCompressor.toBytes(bitmap, Bitmap.CompressFormat.JPEG, 100);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", id);
            json.put("contentType", contentType);
            json.put("dataURL", url);
            json.put("filename", fileName);
            json.put("length", size);
            json.put("localImagePath", localUrl);
            json.put("syncedWithServer", loaded);
            json.put("state", state);
            if (dimensions != null) {
                json.put("imageSize", new JSONArray().put(dimensions[0]).put(dimensions[1]));
            }
            // The preview is saved Base64-encoded under "thumbnail", which the JSON constructor
            // decodes back into preview.
            if (preview != null) {
                json.put("thumbnail", Base64.encodeToString(preview, Base64.DEFAULT));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
