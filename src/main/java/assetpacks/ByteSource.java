/*
 * Abstract byte range that reports its length and opens a stream over size bytes starting at
 * offset.
 */
package assetpacks;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class ByteSource implements Closeable {
    public abstract long length();

    public abstract InputStream openStream(long offset, long size) throws IOException;
}
