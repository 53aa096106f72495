/*
 * Checks that InMemoryCookieJar stores cookies by name: a second response overwrites session but
 * keeps route, and a request to a host with no stored cookies gets an empty list.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.junit.Test;

public class InMemoryCookieJarTest {
    private final HttpUrl url = HttpUrl.get("https://tsm.example/endpoints");

    private static Cookie cookie(String name, String value) {
        // OkHttp's Cookie.Builder needs a name, a value and a domain, or build() throws.
        return new Cookie.Builder().name(name).value(value).domain("tsm.example").build();
    }

    @Test
    public void aResponseReplacesOnlyTheCookiesItSets() {
        InMemoryCookieJar jar = new InMemoryCookieJar();
        jar.saveFromResponse(url, List.of(cookie("session", "1"), cookie("route", "a")));
        jar.saveFromResponse(url, List.of(cookie("session", "2")));

        // Collectors.toMap throws on a repeated key, so this also shows that no cookie name is
        // stored twice.
        assertEquals(Map.of("route", "a", "session", "2"),
            jar.loadForRequest(url).stream().collect(Collectors.toMap(Cookie::name, Cookie::value)));
        assertEquals(List.of(), jar.loadForRequest(HttpUrl.get("https://other.example/")));
    }
}
