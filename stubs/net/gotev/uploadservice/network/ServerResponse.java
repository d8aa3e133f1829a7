// Stand-in for gotev uploadservice 4.x ServerResponse: the HTTP status the server answered an upload with.
package net.gotev.uploadservice.network;

public class ServerResponse {
    private final int code;

    public ServerResponse(int code) { this.code = code; }

    public int getCode() { return code; }
}
