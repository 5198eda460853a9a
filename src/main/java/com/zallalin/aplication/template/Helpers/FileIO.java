// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Helpers;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
public interface FileIO {
  OutputStream writeFile(String name) throws IOException;
  File returnFile(String name);
}
