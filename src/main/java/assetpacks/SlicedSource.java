/*
 * View of a window inside another ByteSource. Bounds are clamped to [0, source length], so a
 * source of length 100 with offset 90 and size 20 gives start 90, end 100 and length 10.
 */
package assetpacks;

import java.io.IOException;
import java.io.InputStream;

public final class SlicedSource extends ByteSource {
    public final ByteSource source;
    public final long start;
    public final long end;

    public SlicedSource(ByteSource byteSource, long offset, long size) {
        this.source = byteSource;
        this.start = clamp(offset);
        this.end = clamp(this.start + size);
    }

    public final long clamp(long value) {
        return value < 0 ? 0 : value > this.source.length() ? this.source.length() : value;
    }

    /**
     * Closing the slice leaves the wrapped source open.
     */
    @Override
    public final void close() {
    }

    @Override
    public final long length() {
        return this.end - this.start;
    }

    /**
     * Offsets are relative to start; with start 90, openStream(5, 10) reads from 95, and
     * clamp(105)=100 trims the size to 5.
     */
    @Override
    public final InputStream openStream(long offset, long size) throws IOException {
        offset = clamp(this.start + offset);
        return this.source.openStream(offset, clamp(size + offset) - offset);
    }
}
