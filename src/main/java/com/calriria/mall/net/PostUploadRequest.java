/*
 * Volley request that sends a multipart form of text fields plus one file and delivers the reply
 * text. The constructor copies the fields into an ordered map and turns off caching; getBody
 * builds the whole body in memory on first use and keeps it. getBodyContentType must name the same
 * boundary the body uses. parseNetworkResponse decodes the reply and deliverResponse hands it to
 * the listener.
 */
package com.calriria.mall.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文件上传请求：multipart/form-data POST，params里每一项是一个表单字段，文件是名为fileFieldName的一段
 */
public class PostUploadRequest extends Request<String> {
    /**
     * Fixed once per class load and shared by every upload, so the header and the body always
     * agree.
     */
    private static final String BOUNDARY = "----MallFormBoundary" + Long.toHexString(System.currentTimeMillis());
    /**
     * Multipart headers and delimiters are separated by CRLF.
     */
    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> mListener;
    private final String mFileFieldName;
    private final File mFile;
    /**
     * A LinkedHashMap keeps the caller's iteration order in the body.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private byte[] mBody;

    /**
     * params is copied here: callers reuse one map for several uploads and change "id" between
     * them.
     */
    public PostUploadRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                             String fileFieldName, File file, Map<?, ?> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFileFieldName = fileFieldName;
        mFile = file;
        // An upload reply is never served from Volley's cache.
        setShouldCache(false);
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                // A null value is sent as an empty field; a null key becomes the text "null"
                // through String.valueOf.
                mParams.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /**
     * Built once, on the network thread, and kept for a retry. A file that cannot be read ends the
     * request through the error listener.
     */
    @Override
    public byte[] getBody() {
        if (mBody == null) {
            try {
                mBody = buildBody();
            } catch (IOException e) {
                // The cause is kept so the error shows which IO failure occurred.
                throw new RuntimeException("cannot read upload file " + mFile, e);
            }
        }
        return mBody;
    }

    private byte[] buildBody() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            // Each field part is a delimiter line, its headers, a blank line and the value.
            write(bos, "--" + BOUNDARY + LINE_END);
            write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
            write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
            write(bos, entry.getValue() + LINE_END);
        }
        // Guessed from the file extension only; an unknown extension falls back to
        // application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(mFile.getName());
        write(bos, "--" + BOUNDARY + LINE_END);
        write(bos, "Content-Disposition: form-data; name=\"" + mFileFieldName + "\"; filename=\""
                + mFile.getName() + "\"" + LINE_END);
        write(bos, "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType)
                + LINE_END + LINE_END);
        // The file is copied in 8 KB chunks, but the whole body ends up in memory, so the request
        // size is bounded by heap.
        InputStream is = new FileInputStream(mFile);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            is.close();
        }
        // The CRLF ends the file data, and the trailing "--" marks the last delimiter of the form.
        write(bos, LINE_END + "--" + BOUNDARY + "--" + LINE_END);
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String s) throws UnsupportedEncodingException {
        byte[] bytes = s.getBytes("UTF-8");
        bos.write(bytes, 0, bytes.length);
    }

    /**
     * The reply is the JSON text; without a charset in the headers it is read as UTF-8.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset in Content-Type if present; if it is not supported, the platform
            // default decodes the bytes.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on its delivery thread, the main thread for a default queue; a null
        // listener drops the reply.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
