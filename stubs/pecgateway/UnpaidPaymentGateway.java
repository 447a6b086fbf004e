// Stand-in for the payment gateway's server (a billing service, which can't be had): an HTTP server on this machine
// that opens a session for any token that isn't empty and answers every payment unpaid, a failed status with a
// message. Only a test's own call (payNext) makes the next payment come back paid.
package pecgateway;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import localserver.LocalServer;

public class UnpaidPaymentGateway extends LocalServer {
    public static final int TOKEN_REFUSED = 401, UNPAID = 402, SESSION_NOT_FOUND = 404;

    /** session -> the token it was opened for */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private volatile boolean payNext;

    public UnpaidPaymentGateway(int port) throws IOException {
        super(port);
        route("/token", (path, body) -> openSession(new JSONObject(body)).toString());
        route("/pay", (path, body) -> pay(new JSONObject(body)).toString());
    }

    /** Test only: the next payment comes back paid. */
    public void payNext() {
        payNext = true;
    }

    private JSONObject openSession(JSONObject request) throws JSONException {
        String token = request.optString("token");
        if (token.isEmpty()) return new JSONObject().put("status", TOKEN_REFUSED).put("message", "token refused");
        String session = UUID.randomUUID().toString();
        sessions.put(session, token);
        return new JSONObject().put("status", 0).put("sessionData", session).put("message", "session opened");
    }

    private JSONObject pay(JSONObject request) throws JSONException {
        String token = sessions.remove(request.optString("sessionData"));
        if (token == null) return new JSONObject().put("status", SESSION_NOT_FOUND).put("message", "session not found");
        if (!payNext) return new JSONObject().put("status", UNPAID).put("message", "payment declined");
        payNext = false;
        String pan = request.optString("pan");
        String receipt = new JSONObject().put("token", token).put("card", pan.substring(0, 6) + "******" + pan.substring(12))
                .put("reference", UUID.randomUUID().toString()).toString();
        return new JSONObject().put("status", 0).put("message", "paid").put("enData", receipt);
    }
}
