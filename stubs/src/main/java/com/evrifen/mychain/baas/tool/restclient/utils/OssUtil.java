/*
 * STAND-IN: the object store (OSS) that RestClient.depositBigfile uploads to can't be reached from
 * this project, so this class stands in for its client. It keeps every object as a file in a local
 * folder.
 */
package com.evrifen.mychain.baas.tool.restclient.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the object store client: objects are files named by their key in a local folder.
 */
public class OssUtil {

    private final Path folder;

    public OssUtil(Path folder) {
        this.folder = folder;
    }

    /**
     * Uploads an object: stores the whole stream in a file named by the key, replacing an object of
     * the same key.
     *
     * @param key         object key
     * @param inputStream object content
     * @throws IOException when writing fails
     */
    public void upload2Oss(String key, InputStream inputStream) throws IOException {
        Files.createDirectories(folder);
        Files.copy(inputStream, folder.resolve(key), StandardCopyOption.REPLACE_EXISTING);
    }
}
