/*
 * Keeps a line-based text session with a server over ChunkedConnection, driven entirely by
 * repeated tick calls. tick opens the connection when the reconnect timer runs out, steps the
 * handshake, checks for status 200, switches the auth cookie to a received JSESSIONID, then reads
 * lines and hands them to the Listener. Every failure or end of stream goes through reset, which
 * closes the connection and sets the timer to Float.MAX_VALUE, so nothing more happens until
 * setTimeout schedules another attempt. Outgoing lines go through send, and queued bytes are
 * flushed when the reader has no more input.
 */
package app.net.http;

import app.util.StringCodec;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 基于chunked长连接的HTTP会话，按行收发文本数据。
 */
public class HttpLogSession{

    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    private final String host;
    private final int port;
    private final String path;
    private final String clientType;
    private final String clientVersion;
    private String resourcesMd5;
    /**
     * Starts as the passport token cookie and is replaced by the session cookie once the server
     * issues one.
     */
    private String cookieHeader;
    private final Listener listener;
    private String sessionId;

    private ChunkedConnection connection;
    private ChunkLineReader reader;
    /**
     * The reconnect countdown in seconds. A value of -1 marks an attempt under way or an open
     * session, and Float.MAX_VALUE means stopped.
     */
    private float timeout;

    public HttpLogSession(String host, int port, String path, String clientType,
                          String clientVersion, String resourcesMd5, String passportToken,
                          Listener listener){
        this.host = host;
        this.port = port;
        this.path = path;
        this.clientType = StringCodec.encode(clientType);
        this.clientVersion = StringCodec.encode(clientVersion);
        this.resourcesMd5 = resourcesMd5 == null ? null : StringCodec.encode(resourcesMd5);
        this.cookieHeader = "APP_AUTHE_TOKEN=" + StringCodec.encode(passportToken);
        this.sessionId = null;
        this.listener = listener;
        this.connection = null;
        this.reader = null;
        // A zero timer makes the first tick start connecting at once.
        this.timeout = 0;
    }

    private void reset(){
        if(connection != null){
            connection.close();
            connection = null;
        }
        reader = null;
        timeout = Float.MAX_VALUE;
    }

    public static interface Listener{

        /**
         * 开始连接服务器。
         */
        void onStart();

        /**
         * HTTP连接已恢复了。
         */
        void onConnected();

        /**
         * 收到一行数据。
         *
         * @param line 一行数据文本。
         */
        void onLine(String line);

        /**
         * 因某种原因连接失败了；此时连接已被关闭。
         *
         * @param badResponse <dt>true</dt>
         *                <dd>服务器响应有误（状态码或数据格式）</dd>
         *                <dt>false</dt>
         *                <dd>读写或连接出错</dd>
         * @param cause   连接失败原因。
         */
        void onError(boolean badResponse, IOException cause);

        /**
         * 合战连接正常结束了。
         */
        void onComplete();
    }

    /**
     * 设置重连接的计时器。
     *
     * @param time 计时器。
     */
    public void setTimeout(float time){
        if(time < 0){
            throw new IllegalArgumentException("time < 0");
        }
        // While an attempt is running or the session is open (timer -1), a new delay is ignored;
        // after reset it is accepted.
        if(timeout < 0){
            return;
        }
        this.timeout = time;
    }

    public boolean isFinished(){
        return timeout == Float.MAX_VALUE;
    }

    /**
     * 发送一行文本数据。
     *
     * @param line 一行数据。
     */
    public boolean send(String line){
        if(connection == null){
            return false;
        }
        if(!connection.isConnected()){
            return false;
        }

        // Lines are sent as ISO-8859-1 with CRLF appended. The chunk goes out as far as the
        // channel takes it, and tick flushes the remainder.
        byte[] bytes = (line + "\r\n").getBytes(CHARSET);
        try{
            connection.write(bytes);
            return true;
        }catch(IOException e){
            reset();
            listener.onError(false, e);
            return false;
        }
    }

    /**
     * 关闭当前连接。
     */
    public void close(){
        reset();
    }

    /**
     * 循环过程中要进行的工作，包括接收数据、检测EOF、收发新数据等。
     *
     * @param timeDelta 流逝的多少秒数。
     */
    public void tick(float timeDelta){

        if(connection == null){
            if(timeout == Float.MAX_VALUE){
                return;
            }
            timeout -= timeDelta;
            if(timeout > 0){
                return;
            }

            // Marks the attempt as under way so that setTimeout cannot reschedule it.
            timeout = -1;
            try{
                this.listener.onStart();

                String[] headers;
                // The MD5 header is sent only when a resources hash is set.
                if(resourcesMd5 == null){
                    headers = new String[]{
                            "Game-Client-Type: " + clientType,
                            "Game-Client-Version: " + clientVersion,
                            "Cookie: " + cookieHeader};
                }else{
                    headers = new String[]{
                            "Game-Client-Type: " + clientType,
                            "Game-Client-Version: " + clientVersion,
                            "Game-Resources-MD5: " + resourcesMd5,
                            "Cookie: " + cookieHeader};
                }

                connection = new ChunkedConnection(host, port, path, headers);
            }catch(IOException e){
                reset();
                listener.onError(false, e);
                return;
            }
        }
        // Each tick advances the handshake as far as the socket allows; false means try again on
        // the next tick.
        if(!connection.isConnected()){
            boolean connected;
            try{
                connected = connection.tryConnect();
            }catch(IOException ex){
                reset();
                listener.onError(false, ex);
                return;
            }
            if(!connected){
                return;
            }

            int statusCode = connection.getStatusCode();
            if(statusCode != 200){
                reset();
                listener.onError(true, new IOException("status-code: " + statusCode));
                return;
            }
            String[] cookies = connection.getCookies();
            String jsessionid = null;
            // Only a JSESSIONID whose max age is not 0 counts, since 0 deletes the cookie; the
            // last match wins.
            for(String cks : cookies){
                Cookie cookie = Cookie.parse(cks);
                if(cookie != null){
                    if(cookie.name.equals("JSESSIONID") && cookie.maxAge != 0){
                        jsessionid = cookie.value;
                    }
                }
            }
            // Later reconnects then authenticate with the session cookie instead of the passport
            // token.
            if(jsessionid != null && !jsessionid.equals(sessionId)){
                sessionId = jsessionid;
                cookieHeader = "JSESSIONID=" + sessionId;
            }

            this.listener.onConnected();

            // A listener may close the session from inside its callback, so the connection is
            // checked again.
            if(this.connection == null){
                return;
            }
            this.reader = new ChunkLineReader(this.connection);
        }

        while(true){
            String line;
            try{
                line = reader.readLine();
            }catch(LzwException e){
                reset();
                this.listener.onError(true, e);
                return;
            }catch(IOException e){
                reset();
                this.listener.onError(false, e);
                return;
            }
            if(line == null){
                reset();
                this.listener.onComplete();
                return;
            }
            // An empty string means no complete line is available yet. Queued output is flushed,
            // and the loop yields until the next tick.
            if(line.length() == 0){
                try{
                    connection.flush();
                }catch(IOException e){
                    reset();
                    this.listener.onError(false, e);
                    return;
                }
                return;
            }

            // readLine returns each line with its CRLF, which is stripped here before delivery.
            line = line.substring(0, line.length() - 2);
            this.listener.onLine(line);

            if(this.connection == null){
                return;
            }
        }
    }

    public void setResourcesMd5(String md5){
        this.resourcesMd5 = md5 == null ? null : StringCodec.encode(md5);
    }

    /**
     * Reads a response body that starts with a three-byte tag, TXT for plain text or LZW for data
     * decoded by LzwDecoder, and splits the text into CRLF-terminated lines.
     */
    private static class ChunkLineReader{

        private final ByteSource source;
        private final byte[] chunk;
        private boolean headerPending;
        private int chunkLength;
        private boolean compressed;
        private LzwDecoder lzw;
        private String pending;

        public ChunkLineReader(ByteSource source){
            this.source = source;
            this.headerPending = true;
            this.chunk = new byte[1024];
            this.chunkLength = 0;
            this.pending = "";
        }

        public String readLine() throws IOException{
            while(true){
                if(headerPending){
                    // The tag may arrive over several reads, for example 2 bytes and then 1, so
                    // bytes accumulate in chunk until 3 are present.
                    int n = source.read(chunk, chunkLength, 3 - chunkLength);
                    if(n == -1){
                        throw new IOException("HttpGameDriver: unexpected EOF");
                    }
                    // A read of 0 before the tag is complete returns "", so the caller waits for
                    // more data.
                    if(n == 0){
                        return "";
                    }
                    chunkLength += n;
                    if(chunkLength < 3){
                        continue;
                    }

                    String encoding = new String(chunk, 0, 3, CHARSET);
                    if(encoding.equals("TXT")){
                        compressed = false;
                    }else if(encoding.equals("LZW")){
                        compressed = true;
                    }else{
                        throw new LzwException("HttpGameDriver: encode-type error: " + encoding);
                    }

                    if(compressed){
                        // The initial symbol table handed to the decoder.
                        String table = "\n\r !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
                        lzw = new LzwDecoder(table, source);
                    }

                    headerPending = false;
                    continue;
                }

                {
                    // Complete lines already buffered are returned, one per call, before any new
                    // read.
                    int index = pending.indexOf("\r\n");
                    if(index >= 0){
                        String crlf = pending.substring(0, index + 2);
                        pending = pending.substring(index + 2);
                        return crlf;
                    }
                }

                String text;
                if(!compressed){
                    int n = source.read(chunk, 0, chunk.length);
                    if(n == -1){
                        return null;
                    }
                    if(n == 0){
                        return "";
                    }
                    // Text without a CRLF stays in pending and is joined with the next read.
                    text = pending + new String(chunk, 0, n, CHARSET);
                }else{
                    text = lzw.decode();
                    // A null from the decoder means the stream has ended.
                    if(text == null){
                        return null;
                    }
                    if(text == ""){
                        return "";
                    }
                    text = pending + text;
                }
                pending = text;
            }
        }
    }
}
