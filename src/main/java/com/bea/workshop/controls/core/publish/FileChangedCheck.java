package com.bea.workshop.controls.core.publish;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.eclipse.core.runtime.IPath;

/**
 * Check whether a file has changed based on the timestamp and a checksum.  Use this to
 * determine whether files such as application.xml or weblogic-application.xml have changed.
 * If files have changed, the EAR will be redeployed instead of just updated.
 */
public class FileChangedCheck {

    private File file;
    private boolean exists;
    private long lastModified;
    private long checksum;

    /**
     * Records the file's state at construction; the checksum is read only if the file exists then.
     */
    public FileChangedCheck(IPath path) throws IOException {
        file = path.toFile();
        if (file.exists()) {
            exists = true;
            lastModified = file.lastModified();
            checksum = checksum();
        } else {
            exists = false;
        }
    }

    /**
     * Same timestamp means unchanged, without reading the file. A new timestamp with an equal
     * CRC32 is also unchanged. Created since construction means changed; deleted means changed
     * only if it existed before.
     */
    public boolean fileChanged() throws IOException {
        if (file.exists()) {
            if (exists) {
                if (file.lastModified() == lastModified) {
                    return false;
                }
                if (checksum == checksum()) {
                    return false;
                }
                return true;
            } else {
                return true;
            }
        }  else {
            return exists;
        }
    }

    private long checksum() throws IOException {
        Checksum checksum = new CRC32();
        BufferedInputStream inputStream = new BufferedInputStream(
                new FileInputStream(file));
        try {
            byte[] bytes = new byte[1024];
            int len = 0;
            // read returns -1 only at end of stream; a read of 0 bytes adds nothing.
            while ((len = inputStream.read(bytes)) >= 0) {
                checksum.update(bytes, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return checksum.getValue();
    }

}
