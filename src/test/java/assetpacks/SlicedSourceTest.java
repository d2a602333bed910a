/*
 * Checks that SlicedSource offsets count from the start of its slice. Over the text 0123456789, a
 * slice at 2 of length 6 covers 234567, so reading 2 bytes from offset 3 within it gives 56, which
 * are bytes 5 and 6 of the whole.
 */
package assetpacks;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class SlicedSourceTest {
    @Test
    public void streamStartsAtTheOffsetInsideTheSlice() throws Exception {
        byte[] bytes = "0123456789".getBytes();
        ByteSource whole = new ByteSource() {
            public long length() {
                return bytes.length;
            }

            public InputStream openStream(long offset, long size) {
                return new ByteArrayInputStream(bytes, (int) offset, (int) size);
            }

            public void close() {
            }
        };

        InputStream stream = new SlicedSource(whole, 2, 6).openStream(3, 2);

        assertArrayEquals("56".getBytes(), stream.readAllBytes());
    }
}
