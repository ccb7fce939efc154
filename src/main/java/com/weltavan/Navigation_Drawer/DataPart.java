/*
 * Carries one file for a multipart upload: the name to send, the raw bytes and the content type,
 * all set by the constructor and only read afterwards.
 */
package com.weltavan.Navigation_Drawer;

// A file part of a multipart request (see Network_Volley.Multipart_Volley)
public class DataPart {

    private String fileName;
    private byte[] content;
    private String type;

    public DataPart(String fileName, byte[] content, String type) {
        this.fileName = fileName;
        this.content = content;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
