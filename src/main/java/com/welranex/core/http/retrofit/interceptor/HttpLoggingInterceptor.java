/*
 * Logs each HTTP exchange through HttpLogger when debugging is on; otherwise it only passes the
 * request on. One entry holds the request line, headers and body and is printed before the call. A
 * second holds the status, final URL, time taken, headers and body. A failed call is logged and
 * its exception rethrown unchanged.
 */
package com.welranex.core.http.retrofit.interceptor;

import com.welranex.core.Constants;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Http-Debug Log：把每个请求与响应（行、头、文本体）通过 HttpLogger 打印出来，只在 Constants.IS_DEBUG 时工作。
 * Bodies that are not text, such as uploaded files, are shown by their size only.
 */
public class HttpLoggingInterceptor implements Interceptor {

    /**
     * Text bodies longer than this are cut in the log; the request and response are not changed.
     */
    private static final long MAX_BODY_LOG_LENGTH = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!Constants.IS_DEBUG) {
            return chain.proceed(request);
        }

        StringBuilder requestLog = new StringBuilder();
        requestLog.append("--> ").append(request.method()).append(' ').append(request.url()).append('\n');
        appendHeaders(requestLog, request.headers());
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            MediaType contentType = requestBody.contentType();
            if (isText(contentType)) {
                // The request body is written into a separate buffer just for the log, in full;
                // chain.proceed still sends the request as it was.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                requestLog.append(buffer.readString(charsetOf(contentType)));
            } else {
                // contentLength is -1 when the length is not known.
                requestLog.append("(").append(contentType).append(", ").append(requestBody.contentLength()).append(" bytes)");
            }
        }
        HttpLogger.print(requestLog.toString());

        // The time spans only proceed, up to the response headers; the caller reads most of the
        // body later.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            HttpLogger.print("<-- HTTP FAILED " + request.url() + ": " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        StringBuilder responseLog = new StringBuilder();
        responseLog.append("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append(" (").append(tookMs).append("ms)\n");
        appendHeaders(responseLog, response.headers());
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            MediaType contentType = responseBody.contentType();
            if (isText(contentType)) {
                // Reads into the body's own buffer, so the caller can still read the whole body.
                BufferedSource source = responseBody.source();
                // request loads up to 64 KiB, or the whole body if shorter; the buffer can end up
                // holding more than that, since data arrives in chunks.
                source.request(MAX_BODY_LOG_LENGTH);
                // The clone is what gets read for the log, so the body's own buffered bytes stay
                // unconsumed.
                Buffer buffer = source.buffer().clone();
                // For example, a 200 KiB body may leave 70 KiB buffered; only the first 65536
                // bytes are moved into head and logged.
                if (buffer.size() > MAX_BODY_LOG_LENGTH) {
                    Buffer head = new Buffer();
                    buffer.read(head, MAX_BODY_LOG_LENGTH);
                    buffer = head;
                }
                responseLog.append(buffer.readString(charsetOf(contentType)));
            } else {
                responseLog.append("(").append(contentType).append(", ").append(responseBody.contentLength()).append(" bytes)");
            }
        }
        HttpLogger.print(responseLog.toString());
        return response;
    }

    private static void appendHeaders(StringBuilder builder, Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            builder.append(headers.name(i)).append(": ").append(headers.value(i)).append('\n');
        }
    }

    private static boolean isText(MediaType contentType) {
        if (contentType == null) {
            return false;
        }
        // Matches on the subtype, so application/json and application/x-www-form-urlencoded count
        // as text while multipart/form-data and image/png do not.
        String subtype = contentType.subtype().toLowerCase();
        return "text".equals(contentType.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }

    private static Charset charsetOf(MediaType contentType) {
        // A missing Content-Type or one without a charset parameter falls back to UTF-8.
        Charset charset = contentType == null ? null : contentType.charset();
        return charset == null ? StandardCharsets.UTF_8 : charset;
    }
}
