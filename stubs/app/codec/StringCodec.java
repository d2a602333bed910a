// Stand-in for app.codec.StringCodec: it decodes nothing (see the class comment below and the README).
package app.codec;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for app.codec.StringCodec, which is not in the sources. It decodes nothing: each method
 * looks its argument up in stubs/codec.properties (system property codec.settings may name another
 * file), which gives the value each hidden literal of SignatureUpdater takes on this machine, and
 * returns any other string unchanged.
 */
public class StringCodec {
    private static Properties settings;

    public static String reverse(String value) {
        return lookup(value);
    }

    public static String rotate(String value) {
        return lookup(value);
    }

    public static String shift(String value) {
        return lookup(value);
    }

    private static synchronized String lookup(String value) {
        if (settings == null) {
            settings = new Properties();
            try (Reader reader = new FileReader(System.getProperty("codec.settings", "stubs/codec.properties"))) {
                settings.load(reader);
            } catch (IOException ignored) {
            }
        }
        return settings.getProperty(value, value);
    }
}
