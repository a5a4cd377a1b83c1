/*
 * Models one message attachment, built either from freshly supplied image data or from a stored
 * JSON object. The image path caps the pixel count, JPEG-compresses the result into data and
 * thumbnail bytes, records width and height, and then recycles the source bitmap, so the caller's
 * ImageData bitmap is unusable afterwards. The MIME type in contentType drives the category
 * checks, the icon chosen on parse and the symbol from getIconText. toJson and the JSON
 * constructor round-trip the fields with Base64 for the byte arrays, and loadBitmap rebuilds a
 * displayable bitmap from the thumbnail or the local path.
 */
package com.mitanix.dimelosdk.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.helpers.BitmapHelper;
import com.mitanix.dimelosdk.helpers.DimeLog;
import com.mitanix.dimelosdk.helpers.Image.ImageCompressor;
import com.mitanix.dimelosdk.helpers.Image.ImageData;

import java.io.FileNotFoundException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attachment {
  public long length;
  public String contentType;
  public String uuid;
  public String previewUrl;
  public String filename;
  public String dataUrl;
  public int iconResource;
  public byte[] thumbnail;
  public byte[] data;
  public String localImagePath;
  public int[] imageSize;
  public boolean syncedWithServer;
  private static class JSONField {
    static final String UUID = "uuid";
    static final String CONTENT_TYPE = "contentType";
    static final String PREVIEW_URL = "previewURL";
    static final String FILENAME = "filename";
    static final String ICON_RESOURCE = "icon";
    static final String DATA_URL = "dataURL";
    static final String IMAGE_SIZE = "imageSize";
    static final String LENGTH = "length";
    static final String LOCAL_IMAGE_PATH = "localImagePath";
    static final String DATA = "data";
    static final String THUMBNAIL = "thumbnail";
    static final String SYNCED_WITH_SERVER = "syncedWithServer";
  }

  // Scales the bitmap so that its longer side equals maxSize, keeping the aspect ratio.
  private Bitmap scaleBitmap(Bitmap b, int maxSize) {
    // Width over height: 4000x3000 gives 1.333, so the landscape branch yields 1920x1440;
    // 3000x4000 gives 0.75 and the default yields 1440x1920; a square stays 1920x1920 because the
    // check is strictly greater than 1.
    float ratio = (float) b.getWidth() / (float) b.getHeight();

    int newSizeHeight = maxSize;
    int newSizeWidth = (int) (maxSize * ratio);
    if (ratio > 1) {
      newSizeWidth = maxSize;
      newSizeHeight = (int) (newSizeWidth / ratio);
    }

    Bitmap result = Bitmap.createScaledBitmap(b, newSizeWidth, newSizeHeight, true);
    // createScaledBitmap can return the source itself when no resize is needed, so the source is
    // recycled only when a new bitmap was made; callers must use the returned bitmap, never the
    // argument.
    if (result != b) {
      b.recycle();
    }

    return result;
  }

  private Bitmap reduceBitmapSize(Bitmap b) {
    // Caps an image at 3 * 1280 * 960 = 3,686,400 pixels: a 4000x3000 image (12,000,000 pixels)
    // becomes 1920x1440, while anything at or under the cap is returned untouched.
    int surface = b.getHeight() * b.getWidth();
    final int maxsurface = 3 * 1280 * 960;

    if (surface > maxsurface) {
      DimeLog.log("Attachment Size too high " + surface + " => Reducing it to " + maxsurface);
      b = scaleBitmap(b, 1920);
    }
    return b;
  }

  /**
   * fileName must be non-null and imageData must end up with a bitmap, since both are dereferenced
   * below; length stays 0 on this path.
   */
  public Attachment(ImageData imageData, String fileName) {

    contentType = imageData.getContentType();

    uuid = UUID.randomUUID().toString();
    previewUrl = "";
    filename = "";
    dataUrl = "";
    iconResource = R.drawable.ic_file;

    if (imageData.isRaw()) {
      thumbnail = data = imageData.bytes;
    } else {
      Bitmap bitmapFile = reduceBitmapSize(imageData.bitmap);
      // Written back because reduceBitmapSize may have recycled the original, and the later size
      // read and recycle must act on the live bitmap.
      imageData.bitmap = bitmapFile;
      data = ImageCompressor.compress(bitmapFile, Bitmap.CompressFormat.JPEG, 70);
      // Encodes the same downsized bitmap again with the same format and quality, so thumbnail is
      // a separate array rather than the data array.
      thumbnail = ImageCompressor.compress(imageData.bitmap, Bitmap.CompressFormat.JPEG, 70);
    }
    // Strips every "file:" occurrence, so "file:/x/a.jpg" becomes "/x/a.jpg"; "content:" URIs stay
    // whole, which loadBitmap relies on.
    if (fileName.contains("file:")) {
      localImagePath = fileName.replace("file:", "");
    } else {
      localImagePath = fileName;
    }

    // Only the raw path arrives here without a bitmap; the bytes are decoded just to learn the
    // dimensions.
    if (imageData.bitmap == null) {
      imageData.bitmap = BitmapHelper.decodeByteArray(imageData.bytes);
    }

    imageSize = new int[] { imageData.bitmap.getWidth(), imageData.bitmap.getHeight() };

    // Frees the pixels once size and bytes are captured; the attachment keeps only compressed
    // bytes.
    imageData.bitmap.recycle();

    syncedWithServer = false;
  }

  /**
   * First match wins in the order audio, video, image, then the fallback symbol for any other
   * type; a null contentType throws.
   */
  public String getIconText() {
    if (isAudio()) {
      return "\uD83C\uDFB5";
    } else if (isVideo()) {
      return "\uD83D\uDCF9";
    } else if (isImage()) {
      return "\uD83D\uDCF7";
    } else {
      return "\uD83D\uDCC4";
    }
  }

  /**
   * Returns null when localImagePath is null, or when it is empty and there is no thumbnail;
   * otherwise a thumbnail always wins over the path.
   */
  public Bitmap loadBitmap(Context context) {
    if (localImagePath != null) {
      if (!localImagePath.isEmpty() || thumbnail != null) {
        Bitmap result;
        if (thumbnail != null) {
          result = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
          return result;
        } else if (localImagePath.startsWith("content:")) {
          try {
            result = BitmapHelper.decodeUri(context, Uri.parse(localImagePath));
          } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
          }
        } else {
          result = BitmapHelper.decodeFile(localImagePath);

          // Same 3,686,400-pixel cap as reduceBitmapSize, so a larger file is scaled until its
          // longer side is 1920.
          final int maxsurface = 3 * 1280 * 960;

          if (result != null && result.getHeight() * result.getWidth() > maxsurface) {
            result = scaleBitmap(result, 1920);
          }
        }
        return result;
      }
    }
    return null;
  }

  /**
   * The type checks compare contentType exactly, except isImage and isSpreadsheet which match
   * substrings; a null contentType throws NullPointerException.
   */
  public boolean isAudio() {
    return contentType.equals("audio/x-aac") || contentType.equals("audio/mpeg");
  }

  public boolean isDocument() {
    return contentType.equals("application/msword") || contentType.equals(
            "application/vnd.ms-word.document.macroEnabled.12") || contentType.equals(
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document") || contentType.equals(
            "application/vnd.ms-word.template.macroEnabled.12") || contentType.equals(
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template") || contentType.equals(
            "application/x-iwork-pages") || contentType.equals("application/vnd.oasis.opendocument.text") ||
        contentType.equals("application/vnd.oasis.opendocument.text-template");
  }

  public boolean isGif() {
    return (contentType.equals("image/gif"));
  }

  public boolean isLandscape() {
    // Needs imageSize set; a square image counts as not landscape because the comparison is
    // strict.
    return imageSize[0] > imageSize[1];
  }

  public boolean isImage() {
    // Substring match, so "image/gif" and "image/png" both count as images, and isGif is a
    // narrower check on top.
    return contentType.contains("image/");
  }

  public boolean isPdf() {
    return contentType.equals("application/pdf");
  }

  public boolean isPresentation() {
    return contentType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") ||
        contentType.equals("application/powerpoint") || contentType.equals("application/x-iwork-keynote");
  }

  public boolean isSpreadsheet() {
    return contentType.equals("application/excel") ||
        contentType.contains("application/vnd.openxmlformats-officedocument.spreadsheetml") || contentType.equals(
        "application/vnd.ms-excel.template.macroEnabled.12");
  }

  public boolean isText() {
    return contentType.equals("text/plain") || contentType.equals("text/comma-separated-values");
  }

  public boolean isVideo() {
    // video/x-ms-wmv is listed here, so WMV files show as video.
    return contentType.equals("video/mp4") || contentType.equals("video/x-flv") ||
        contentType.equals("video/x-m4v") || contentType.equals("video/x-matroska") ||
        contentType.equals("video/quicktime") || contentType.equals("video/mpeg") ||
        contentType.equals("video/x-ms-wmv");
  }

  /**
   * Downsizes b under the same pixel cap, recycling b when it is scaled, and encodes at JPEG
   * quality 100 instead of the constructor's 70.
   */
  public void setThumbnail(Bitmap b) {
    Bitmap thumb = reduceBitmapSize(b);
    thumbnail = ImageCompressor.compress(thumb, Bitmap.CompressFormat.JPEG, 100);
  }

  /**
   * parseJson ignores the stored icon and recomputes it from contentType. Android's JSONObject.put
   * drops a key whose value is null, so a null localImagePath or previewUrl is simply absent; a
   * JSONException returns the partly filled object.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put(JSONField.UUID, uuid);
      json.put(JSONField.CONTENT_TYPE, contentType);
      json.put(JSONField.PREVIEW_URL, previewUrl);
      json.put(JSONField.FILENAME, filename);
      json.put(JSONField.ICON_RESOURCE, iconResource);
      json.put(JSONField.DATA_URL, dataUrl);
      json.put(JSONField.LENGTH, length);
      if (imageSize != null) {
        JSONArray imgSize = new JSONArray();
        imgSize.put(imageSize[0]);
        imgSize.put(imageSize[1]);
        json.put(JSONField.IMAGE_SIZE, imgSize);
      }
      json.put(JSONField.LOCAL_IMAGE_PATH, localImagePath);
      if (data != null) {
        json.put(JSONField.DATA, Base64.encodeToString(data, Base64.DEFAULT));
      }
      if (thumbnail != null) {
        json.put(JSONField.THUMBNAIL, Base64.encodeToString(thumbnail, Base64.DEFAULT));
      }

      json.put(JSONField.SYNCED_WITH_SERVER, syncedWithServer);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return json;
  }

  /**
   * Holds only the uuid; Attachments.toJsonUuids builds its array from these.
   */
  public JSONObject toJsonUuidOnly() {
    JSONObject json = new JSONObject();
    try {
      json.put(JSONField.UUID, uuid);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return json;
  }

  public Attachment(JSONObject json) {
    parseJson(json);
  }

  /**
   * Any JSONException aborts the remaining keys, leaving them at their prior values. contentType
   * must be non-null by the icon selection, which calls the category checks on it.
   */
  private void parseJson(JSONObject json) {
    try {
      if (json.has(JSONField.UUID)) {
        uuid = json.getString(JSONField.UUID);
      }
      if (json.has(JSONField.CONTENT_TYPE)) {
        contentType = json.getString(JSONField.CONTENT_TYPE);
      }
      if (json.has(JSONField.PREVIEW_URL) && !json.isNull(JSONField.PREVIEW_URL)) {
        previewUrl = json.getString(JSONField.PREVIEW_URL);
      } else {
        previewUrl = null;
      }
      if (json.has(JSONField.FILENAME)) {
        filename = json.getString(JSONField.FILENAME);
      } else {
        filename = "";
      }
      // text/plain lands in the document branch, and images or unknown types get the generic icon;
      // for example "video/mp4" gives ic_file_video.
      if (isPdf()) {
        iconResource = R.drawable.ic_file_pdf;
      } else if (isVideo()) {
        iconResource = R.drawable.ic_file_video;
      } else if (isDocument() || isText()) {
        iconResource = R.drawable.ic_file_document;
      } else if (isAudio()) {
        iconResource = R.drawable.ic_file_audio;
      } else if (isSpreadsheet()) {
        iconResource = R.drawable.ic_file_spreadsheet;
      } else if (isPresentation()) {
        iconResource = R.drawable.ic_file_presentation;
      } else {
        iconResource = R.drawable.ic_file;
      }
      if (json.has(JSONField.DATA_URL)) {
        dataUrl = json.getString(JSONField.DATA_URL);
      } else {
        dataUrl = "";
      }

      if (json.has(JSONField.LENGTH)) {
        length = json.getLong(JSONField.LENGTH);
      }

      // Reuses an existing array. [640, 480] gives {640, 480} and [null, null] gives {0, 0}; an
      // array shorter than two throws JSONException and ends parsing.
      if (json.has(JSONField.IMAGE_SIZE)) {
        JSONArray imgSize = json.getJSONArray(JSONField.IMAGE_SIZE);
        if (imageSize == null) {
          imageSize = new int[2];
        }
        if (imgSize.get(0) == null && imgSize.get(1) == null) {
          imageSize[0] = 0;
          imageSize[1] = 0;
        } else if (!imgSize.isNull(0) || !imgSize.isNull(1)) {
          imageSize[0] = imgSize.getInt(0);
          imageSize[1] = imgSize.getInt(1);
        } else {
          imageSize[0] = 0;
          imageSize[1] = 0;
        }
      }

      // An absent path becomes the empty string, which loadBitmap treats as having no path.
      if (json.has(JSONField.LOCAL_IMAGE_PATH)) {
        localImagePath = json.getString(JSONField.LOCAL_IMAGE_PATH);
      } else {
        localImagePath = "";
      }
      if (json.has(JSONField.DATA)) {
        data = Base64.decode(json.getString(JSONField.DATA), Base64.DEFAULT);
      }
      if (json.has(JSONField.THUMBNAIL)) {
        thumbnail = Base64.decode(json.getString(JSONField.THUMBNAIL), Base64.DEFAULT);
      }

      if (json.has(JSONField.SYNCED_WITH_SERVER)) {
        syncedWithServer = json.getBoolean(JSONField.SYNCED_WITH_SERVER);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
