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
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the object store client: objects are files named by their key in a local folder.
 */
public class OssUtil {

    private final Path folder;

    /**
     * Stores objects in the folder named by the system property "oss.standin.dir", or in
     * "oss-standin" under the temporary directory.
     */
    public OssUtil() {
        this(Paths.get(System.getProperty("oss.standin.dir",
                Paths.get(System.getProperty("java.io.tmpdir"), "oss-standin").toString())));
    }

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
        Path target = folder.resolve(key).normalize();
        if (!target.startsWith(folder.normalize())) {
            throw new IllegalArgumentException("object key leaves the store folder: " + key);
        }
        Files.copy(inputStream, target, StandardCopyOption.REPLACE_EXISTING);
    }
}
