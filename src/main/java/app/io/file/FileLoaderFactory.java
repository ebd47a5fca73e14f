/*
 * Glide decoder that accepts every File source and returns it unchanged inside a FileResource; the
 * requested width, height and options play no part in the result.
 */
package app.io.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileLoaderFactory implements ResourceDecoder<File, File> {

    @Override
    public boolean handles(File source, Options options) {
        return true;
    }

    @Override
    public Resource<File> decode(File source, int width, int height, Options options) {
        return new com.bumptech.glide.load.resource.file.FileResource(source);
    }
}
