package app.io.file;

import h6.g_2;
import h6.i_2;

import app.holder.c_2;

import java.io.File;

/**
 * Handles every File regardless of options. Width, height and options never affect the
 * FileDataFetcher created.
 */
public class FileLoaderFactory implements i_2<File, File> {

    @Override
    public boolean b(File source, g_2 options) {
        return true;
    }

    @Override
    public c_2<File> a(File source, int width, int height, g_2 options) {
        return new FileDataFetcher(source);
    }
}
