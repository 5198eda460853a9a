/*
 * Starts the scan in its constructor and keeps nothing; the scan runs asynchronously, so it may
 * finish after the constructor returns.
 */
package com.zallalin.aplication.template.Helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to scan one file, so a saved picture shows up in the gallery.
 */
public class SingleMediaScanner {

  public SingleMediaScanner(Context context, File file) {
    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
  }
}
