package app.keystore

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class InMemoryCookieJar : CookieJar {
    private val cookies = HashMap<String, List<Cookie>>()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookies[url.host] ?: ArrayList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // a new cookie replaces the stored one of the same name; the others stay
        this.cookies[url.host] = loadForRequest(url).filter { old -> cookies.none { it.name == old.name } } + cookies
    }
}
