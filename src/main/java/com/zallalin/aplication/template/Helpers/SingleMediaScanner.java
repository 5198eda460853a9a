// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Helpers;
import android.content.Context;
import java.io.File;
public class SingleMediaScanner {
  public SingleMediaScanner(Context context, File file) { }
}
