/*
 * Loads ProtectedMedia images for Coil through a Ktor client. The factory builds one fetcher per
 * request and reads the client and origin at that moment. fetch downloads the whole body into an
 * Okio buffer that Coil then decodes.
 */
package online.renlenex.app.ui.component

import coil3.ImageLoader
import coil3.decode.DataSource
import coil3.decode.ImageSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.SourceFetchResult
import coil3.request.Options
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import okio.Buffer

class ProtectedMediaFetcher(
    private val data: ProtectedMedia,
    private val options: Options,
    private val client: HttpClient,
    private val apiOrigin: String,
) : Fetcher {

    override suspend fun fetch(): FetchResult? {
        // The trailing slash keeps hosts that merely begin with the origin string from matching; a
        // failed check throws IllegalStateException.
        check(data.url.startsWith("$apiOrigin/")) { "Not a URL on the API's origin" }
        val response = client.get(data.url)
        // Non-2xx statuses fail the load, with the status code in the message.
        check(response.status.isSuccess()) { "HTTP ${response.status.value}" }
        val buffer = Buffer()
        return SourceFetchResult(
            source = ImageSource(buffer.write(response.readRawBytes()), options.fileSystem),
            mimeType = response.contentType()?.withoutParameters()?.toString(),
            dataSource = DataSource.NETWORK,
        )
    }

    class Factory(
        private val client: () -> HttpClient,
        private val apiOrigin: () -> String,
    ) : Fetcher.Factory<ProtectedMedia> {

        override fun create(
            data: ProtectedMedia,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher = ProtectedMediaFetcher(data, options, client(), apiOrigin())
    }
}
