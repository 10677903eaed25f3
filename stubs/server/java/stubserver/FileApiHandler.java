// Part of the stand-in for the app's servers: the file upload (/file/upload) and profile pictures.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * /file/upload takes a multipart form whose file parts are all named "files" (as FileUploadKits
 * sends it), keeps each file and answers a JSON array of their RemoteFile records, which also go
 * to the Store for the profile and certification saves. The files are served back at /file/{id},
 * and a user's profile picture at /api/base/profile/picture/{userId}.
 */
class FileApiHandler {

    private final Store mStore;
    /** File id to its bytes. */
    private final Map<String, byte[]> mData = new HashMap<>();

    FileApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
        r.auth("POST", "/file/upload", this::upload);
        r.open("GET", "/file/{id}", c -> serve(c, c.param("id")));
        r.open("GET", "/api/base/profile/picture/{userId}", this::picture);
    }

    private void upload(Call call) throws IOException {
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            call.invalid("files", "Send the files as multipart/form-data.");
            return;
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        JsonArray answer = new JsonArray();
        Map<String, byte[]> received = new HashMap<>();
        String md5 = null;
        for (byte[] part : split(call.body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
            int end = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (end < 0) {
                continue;
            }
            String headers = new String(part, 0, end, StandardCharsets.UTF_8);
            String fileName = headerParam(headers, "filename");
            byte[] data = Arrays.copyOfRange(part, end + 4, part.length - 2);
            if ("md5".equals(headerParam(headers, "name"))) {
                md5 = new String(data, StandardCharsets.UTF_8);
            }
            if (!"files".equals(headerParam(headers, "name")) || fileName == null) {
                continue;
            }
            String contentType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            String id = UUID.randomUUID().toString();
            JsonObject file = new JsonObject();
            file.addProperty("id", id);
            file.addProperty("contentLength", data.length);
            file.addProperty("contentType", contentType);
            file.addProperty("fileName", fileName);
            file.addProperty("uploadTime", Call.now());
            file.addProperty("md5", md5(data));
            file.addProperty("url", call.baseUrl() + "/file/" + id);
            file.addProperty("index", answer.size());
            received.put(id, data);
            answer.add(file);
        }
        if (answer.size() == 0) {
            call.invalid("files", "No file was sent.");
        } else if (md5 != null && !md5.equalsIgnoreCase(Call.str(answer.get(0).getAsJsonObject(), "md5"))) {
            call.invalid("md5", "The file does not match its MD5.");
        } else {
            // kept only once the upload is accepted
            mData.putAll(received);
            answer.forEach(f -> mStore.files.put(Call.str(f.getAsJsonObject(), "id"), f.getAsJsonObject()));
            call.json(200, answer);
        }
    }

    private void picture(Call call) throws IOException {
        Store.Account account = mStore.accounts.get(call.param("userId"));
        if (account == null || account.pictureId == null) {
            call.error(404, "NoPicture", "This user has no profile picture.");
        } else {
            serve(call, account.pictureId);
        }
    }

    private void serve(Call call, String id) throws IOException {
        byte[] data = mData.get(id);
        if (data == null) {
            call.error(404, "FileNotFound", "There is no file " + id + ".");
        } else {
            // the file's name for downloads, as RFC 6266's filename* form
            call.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''"
                    + java.net.URLEncoder.encode(Call.str(mStore.files.get(id), "fileName"), "UTF-8").replace("+", "%20"));
            call.send(200, Call.str(mStore.files.get(id), "contentType"), data);
        }
    }

    /** The parts between the boundaries, each without the line break that follows its boundary. */
    private static List<byte[]> split(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int from = start + boundary.length + 2;
            int next = indexOf(body, boundary, from);
            if (next < 0 || from > next) {
                break;
            }
            parts.add(Arrays.copyOfRange(body, from, next));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A quoted parameter of the Content-Disposition header, such as name="files". */
    private static String headerParam(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
