/*
 * Runs one HTTP/1.1 POST whose request body is sent with chunked transfer encoding while the
 * response body is read through HttpResponse over the same socket channel. The state field steps
 * through 0 (connect pending), 1 (request header being sent), 2 (response headers being read), 3
 * (open) and 4 (closed). tryConnect advances the state, and it must return true before chunks can
 * be written or the response read. A single 16 KiB array serves as the send queue, with unsent
 * bytes between the ByteBuffer's position and limit, and it is shared by the request header,
 * writeChunk and flush.
 */
package app.net.http;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

/**
 * 使用chunked编码、持续连接模式，主机-客户机双方并行互相发送数据。
 */
public class ChunkedConnection implements ByteSource{

    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    private final byte[] buffer;
    private final ByteBuffer byteBuffer;
    private final SocketChannel channel;
    private int state;
    private HttpResponse responseParser;

    public ChunkedConnection(String host, int port, String path, String[] headers) throws IOException{

        buffer = new byte[16 * 1024];
        byteBuffer = ByteBuffer.wrap(buffer);

        // Each header line ends in CRLF. The Host line gets its CRLF below, and the extra CRLF
        // added when buffering ends the header block. The port is written only when it is not 80.
        String req = "POST " + path + " HTTP/1.1\r\n" +
                     "Transfer-Encoding: chunked\r\n" +
                     "Connection: close\r\n";
        for(String header : headers){
            req += header + "\r\n";
        }
        if(port != 80){
            req += "Host: " + host + ":" + port;
        }else{
            req += "Host: " + host;
        }
        req += "\r\n";

        // The request header is only queued here; tryConnect sends it once the socket has
        // connected.
        byteBuffer.put((req + "\r\n").getBytes(CHARSET));
        byteBuffer.flip();

        channel = HttpConnection.openChannel(host, port);

        this.state = 0;
    }

    private void writeChunk(byte[] buffer, int offset, int length) throws IOException{
        if(state != 3){
            throw new IOException("HTTP connect not open");
        }

        final byte[] buf = this.buffer;
        final int capacity = buf.length;
        int limit = byteBuffer.limit();
        final int remaining = byteBuffer.remaining();

        // A chunk is framed as the hex length, CRLF, the data, then CRLF. For example, length 300
        // gives the header "12c\r\n", so m = 5 and n = 307.
        byte[] headerBytes = (Integer.toHexString(length) + "\r\n").getBytes(CHARSET);
        int m = headerBytes.length;
        int n = m + length + 2;

        // The queue never grows, so unsent bytes plus the new frame must fit in 16384 bytes.
        if(remaining + n > capacity){
            throw new IOException("buffer overflow");
        }

        // There is no room after the limit, so unsent bytes are moved to the start of the array
        // before the frame is appended.
        if(limit + n > capacity){
            int position = byteBuffer.position();
            System.arraycopy(buf, position, buf, 0, remaining);
            byteBuffer.position(0);
            limit = remaining;
        }

        System.arraycopy(headerBytes, 0, buf, limit, m);
        System.arraycopy(buffer, offset, buf, limit + m, length);
        buf[limit + n - 2] = '\r';
        buf[limit + n - 1] = '\n';

        byteBuffer.limit(limit + n);
        // Sends whatever the channel accepts now; the rest stays queued for flush.
        channel.write(byteBuffer);

        if(byteBuffer.remaining() == 0){
            byteBuffer.position(0);
            byteBuffer.limit(0);
        }
    }

    @Override
    public int read() throws IOException{
        if(state != 3){
            throw new IOException("HTTP connect not open");
        }

        return responseParser.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException{
        if(state != 3){
            throw new IOException("HTTP connect not open");
        }

        return responseParser.read(buffer, offset, length);
    }

    public void write(byte[] buffer) throws IOException{
        write(buffer, 0, buffer.length);
    }

    public void close(){
        if(state == 4){
            return;
        }
        if(state == 3){
            try{
                // A zero-length chunk, "0\r\n\r\n", ends the chunked body before the socket is
                // closed. Failures are ignored because the connection is being dropped.
                writeChunk(new byte[0], 0, 0);
                flush();
            }catch(IOException ignored){
            }
        }
        try{
            channel.close();
        }catch(IOException ignored){
        }
        this.responseParser = null;
        byteBuffer.clear();
        this.state = 4;
    }

    public void write(byte[] buffer, int offset, int length) throws IOException{
        // Skipped because a zero-length chunk would tell the server that the body has ended.
        if(length == 0){
            return;
        }

        writeChunk(buffer, offset, length);
    }

    /**
     * 如果HTTP尚处于未连接状态，试着连接上。
     *
     * @return 如果连接上了，则返回true。
     *
     * @throws IOException 连接失败。
     */
    public boolean tryConnect() throws IOException{
        if(state == 4){
            throw new IOException("no connect or closed");
        }
        if(state == 3){
            return true;
        }

        if(state == 0){
            if(!channel.finishConnect()){
                return false;
            }
            this.state = 1;
        }

        if(state == 1){
            channel.write(byteBuffer);
            if(byteBuffer.remaining() > 0){
                return false;
            }
            // An empty queue is kept at position 0, limit 0, so that writeChunk appends from the
            // start of the array.
            byteBuffer.position(0);
            byteBuffer.limit(0);

            // The response is parsed from the same channel, wrapped as a ByteSource.
            this.responseParser = new HttpResponse(new ChannelByteSource(channel));
            this.state = 2;
        }

        if(state == 2){
            if(!responseParser.readHeaders()){
                return false;
            }
            this.state = 3;
        }

        return true;
    }

    /**
     * 将发送缓冲区的数据内容冲到服务器端。
     *
     * @return 是否全部冲出去了。
     *
     * @throws IOException 出错了。
     */
    public boolean flush() throws IOException{

        if(byteBuffer.remaining() == 0){
            return true;
        }

        channel.write(byteBuffer);

        if(byteBuffer.remaining() == 0){
            byteBuffer.position(0);
            byteBuffer.limit(0);
            return true;
        }

        return false;
    }

    /**
     * 获取HTTP响应中的Cookie列表。
     *
     * @return Cookie列表；无响应返回null。
     */
    public String[] getCookies(){
        if(responseParser == null){
            return null;
        }
        return responseParser.getCookies();
    }

    /**
     * 获取HTTP响应码。
     *
     * @return HTTP响应码；无响应返回-1。
     */
    public int getStatusCode(){
        if(responseParser == null){
            return -1;
        }
        return responseParser.getStatusCode();
    }

    public boolean isConnected(){
        return state == 3;
    }
}
