/*
 * Keeps the access and refresh tokens only in this instance's fields, so they are lost with it;
 * save sets both and clear nulls both.
 */
package online.renlenex.app.core.storage

class InMemoryTokenStorage : TokenStorage {
    private var access: String? = null
    private var refresh: String? = null

    override fun accessToken(): String? = access
    override fun refreshToken(): String? = refresh

    override fun save(access: String, refresh: String) {
        this.access = access
        this.refresh = refresh
    }

    override fun clear() {
        access = null
        refresh = null
    }
}
