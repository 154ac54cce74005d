// Stand-in for the SDK's response cypher (its cipher and key are not part of this project):
// returns the bytes as UTF-8 text.
package net.garrimex.core.net.http.util.cypher;

import java.nio.charset.StandardCharsets;

public class a {
    public static String b(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
