// Stand-in for the licence server that com.example.license.LicenseManager posts to; the real one
// can't be had. It always refuses: it reads the JSON each request posts and answers its action
// (status, check_trial, activate, verify, deactivate, check_update) with a refusal in the JSON shape
// the app reads. It listens on this machine's loopback address on a port the system picks; tests
// start it with LicenseServerStub(), point the app at its url (LicenseConfig's "server_url"
// setting) and stop() it. Maven compiles this folder with the tests.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject

class LicenseServerStub {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}/api.php"

    init {
        server.createContext("/") { answer(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val (code, reply) = try {
            refuse(JSONObject(exchange.requestBody.bufferedReader().readText()))
        } catch (e: Exception) {
            400 to JSONObject().put("success", false).put("message", "Request body is not JSON.")
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun refuse(request: JSONObject): Pair<Int, JSONObject> {
        val reply = JSONObject().put("success", false)
        val key = request.optString("license_key")
        return when (request.optString("action")) {
            "status" -> 200 to reply.put("service", "Licence server stand-in").put("status", "REFUSING").put("version", "1")
            "check_trial" -> 403 to reply.put("trial_active", false).put("days_left", 0)
                .put("trial_expires_epoch", System.currentTimeMillis())
                .put("message", "No trial is granted to ${request.optString("app_name")}.")
            // A request without a key gets no message, as there is nothing to name.
            "activate" -> if (key.isBlank()) 400 to reply.put("status", "INVALID")
                else 403 to reply.put("status", "UNBOUND").put("message", "License key $key is not valid.")
            "verify" -> 403 to reply.put("status", "REVOKED").put("message", "License key $key is not active.")
            "deactivate" -> 404 to reply.put("message", "No device is bound to license key $key.")
            "check_update" -> 404 to reply.put("message", "No update is published for ${request.optString("app_slug")}.")
            else -> 400 to reply.put("message", "Unknown action.")
        }
    }
}
