package online.renlenex.app.core.network

// Desktop default: the server runs on this machine.
fun localApiBaseUrl(): String = "http://localhost:8080/api/v1/"
