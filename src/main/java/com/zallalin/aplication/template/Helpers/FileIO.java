/*
 * Lets the code that saves pictures open an output by name and later find the same file, without
 * knowing which folder backs them.
 */
package com.zallalin.aplication.template.Helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files by name in one folder: writeFile opens the named file for writing, returnFile gives the
 * file that name stands for, written or not.
 */
public interface FileIO {

  OutputStream writeFile(String name) throws IOException;

  File returnFile(String name);
}
