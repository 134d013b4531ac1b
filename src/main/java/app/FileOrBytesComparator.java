/*
 * Orders files or byte arrays, chosen by kind: files by last-modified time, newest first, and byte
 * arrays by length, then byte by byte.
 */
package app;

import java.io.File;
import java.util.Comparator;

public final class FileOrBytesComparator implements Comparator {
    public final int kind;

    public FileOrBytesComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            case 0:
                // Newest file first.
                File file1 = (File) o1;
                File file2 = (File) o2;
                return Long.compare(file2.lastModified(), file1.lastModified());
            default:
                // Shorter arrays first, then byte by byte.
                byte[] bytes1 = (byte[]) o1;
                byte[] bytes2 = (byte[]) o2;
                if (bytes1.length != bytes2.length) {
                    // Length and byte differences are small, so the subtraction cannot overflow.
                    // Bytes compare as signed values, so 0x80 (-128) sorts before 0x7F.
                    return bytes1.length - bytes2.length;
                }
                for (int i = 0; i < bytes1.length; i++) {
                    if (bytes1[i] != bytes2[i]) {
                        return bytes1[i] - bytes2[i];
                    }
                }
                return 0;
        }
    }
}
