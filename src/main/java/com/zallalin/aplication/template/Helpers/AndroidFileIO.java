/*
 * Maps file names to files in one folder named after the app under the shared Pictures directory,
 * and creates that folder only when a write needs it.
 */
package com.zallalin.aplication.template.Helpers;

import android.content.Context;
import android.os.Environment;

import com.zallalin.aplication.template.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * FileIO over the app's own folder in the public Pictures folder on external storage, e.g.
 * Pictures/Photo Editor. The folder is made on the first write when it is missing.
 */
public class AndroidFileIO implements FileIO {

  private File folder;

  public AndroidFileIO(Context context) {
    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        context.getString(R.string.app_name));
  }

  @Override
  public OutputStream writeFile(String name) throws IOException {
    // mkdirs also makes missing parents; its result is not checked, so a failure surfaces as the
    // FileOutputStream below throwing.
    if (!folder.exists())
      folder.mkdirs();
    return new FileOutputStream(returnFile(name));
  }

  @Override
  public File returnFile(String name) {
    return new File(folder, name);
  }
}
