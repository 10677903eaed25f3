// Part of the stand-in for the app's servers: the analytics server that BuryPoint posts page and click records to.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/** Keeps every record posted, in order; GET /stub/analytics lists them for a run to read. */
class AnalyticsHandler {

    private final JsonArray mRecords = new JsonArray();

    void register(Router r) {
        r.open("POST", "/api/app/behaviour/page-request", this::record);
        r.open("GET", "/stub/analytics", c -> c.json(200, mRecords));
    }

    private void record(Call call) throws IOException {
        JsonObject record = call.json();
        if (record == null) {
            call.error(400, "InvalidBody", "A record is a JSON object.");
            return;
        }
        mRecords.add(record);
        call.noContent();
    }
}
