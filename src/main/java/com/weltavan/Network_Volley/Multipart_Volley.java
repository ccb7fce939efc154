/*
 * Builds a multipart/form-data body by hand for Volley. getBody writes one text part per entry
 * from getParams, then one file part per entry from getByteData, then the closing boundary, all as
 * UTF-8 bytes. Subclasses supply the file parts by overriding getByteData, as Json_Response does
 * with an anonymous subclass; the base returns null, which gives a text-only body. The raw
 * NetworkResponse goes unparsed to the listener, so callers decode the bytes themselves.
 */
package com.weltavan.Network_Volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weltavan.Navigation_Drawer.DataPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

// multipart/form-data POST: the text parts from getParams(), then the file parts from getByteData()
public class Multipart_Volley extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * The boundary is set once per request object from the creation time in milliseconds;
     * getBodyContentType and getBody must use the same value so the server can split the parts.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;
    private Response.ErrorListener mErrorListener;

    public Multipart_Volley(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    // the file parts, by part name
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buildTextPart(bos, entry.getKey(), entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    buildDataPart(bos, entry.getKey(), entry.getValue());
                }
            }
            // The closing delimiter is the boundary with two hyphens on each side, e.g.
            // --apiclient-123-- for a boundary made at time 123.
            write(bos, twoHyphens + boundary + twoHyphens + lineEnd);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException while writing gives a null body.
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on unchanged, with cache headers parsed from it; no body decoding
        // happens here.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }

    /**
     * A text part is the delimiter line, a Content-Disposition header naming the field, a blank
     * line, then the value followed by CRLF.
     */
    private void buildTextPart(ByteArrayOutputStream bos, String parameterName, String parameterValue) throws IOException {
        write(bos, twoHyphens + boundary + lineEnd);
        write(bos, "Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd);
        write(bos, lineEnd);
        write(bos, parameterValue + lineEnd);
    }

    /**
     * File parts also carry filename and Content-Type headers. The content is written as raw
     * bytes, not through a string, so binary data is not changed by charset encoding.
     */
    private void buildDataPart(ByteArrayOutputStream bos, String inputName, DataPart dataFile) throws IOException {
        write(bos, twoHyphens + boundary + lineEnd);
        write(bos, "Content-Disposition: form-data; name=\"" + inputName + "\"; filename=\""
                + dataFile.getFileName() + "\"" + lineEnd);
        write(bos, "Content-Type: " + dataFile.getType() + lineEnd);
        write(bos, lineEnd);
        bos.write(dataFile.getContent());
        write(bos, lineEnd);
    }

    private void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
