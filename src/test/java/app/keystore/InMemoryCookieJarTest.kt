package app.keystore

import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test

class InMemoryCookieJarTest {
    private val url = "https://tsm.example/endpoints".toHttpUrl()

    private fun cookie(name: String, value: String) = Cookie.Builder().name(name).value(value).domain("tsm.example").build()

    @Test
    fun aResponseReplacesOnlyTheCookiesItSets() {
        val jar = InMemoryCookieJar()
        jar.saveFromResponse(url, listOf(cookie("session", "1"), cookie("route", "a")))
        jar.saveFromResponse(url, listOf(cookie("session", "2")))

        assertEquals(
            mapOf("route" to "a", "session" to "2"),
            jar.loadForRequest(url).associate { it.name to it.value }
        )
        assertEquals(emptyList<Cookie>(), jar.loadForRequest("https://other.example/".toHttpUrl()))
    }
}
