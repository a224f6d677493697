/*
 * Streams a log file from an HTTP server and returns it line by line without blocking. The
 * constructor checks the URL, picks plain or LZW-compressed reading from the .log or .clog
 * extension, and opens an HttpConnection. readLine then polls that connection until a response is
 * ready, requires status 200, and reads lines through LogLineReader, returning "" whenever data is
 * not yet available.
 */
package app.net.http;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * 从HTTP日志服务器上读取日志记录的工具。
 */
public class LogReader{

    private final HttpConnection connection;
    private LogLineReader reader;
    private final boolean compressed;
    private boolean closed;

    /**
     * 连接到某个日志文件。
     *
     * @param url 日志文件URL；URL必须为HTTP协议，路径必须以".clog"或".log"结尾。
     *
     * @throws IOException URL格式不正确；不是HTTP协议；HTTP状态码不是200。
     */
    public LogReader(String url) throws IOException{
        this(url, null);
    }

    /**
     * 连接到某个日志文件。
     *
     * @param url       日志文件URL；URL必须为HTTP协议，路径必须以".clog"或".log"结尾。
     * @param sessionId 会话ID。
     *
     * @throws IOException URL格式不正确；不是HTTP协议；HTTP状态码不是200。
     */
    public LogReader(String url, String sessionId) throws IOException{
        URL u = new URL(url);
        String protocol = u.getProtocol();
        String host = u.getHost();
        int port = u.getPort();
        String path = u.getPath();
        // getFile keeps any query string, so it is used as the request target, while the extension
        // test below uses the path alone.
        String file = u.getFile();

        if(!"http".equalsIgnoreCase(protocol)){
            throw new IOException("url not http protocol");
        }
        if(host == null){
            throw new IOException("url lack host");
        }

        {
            if(path.endsWith(".clog")){
                compressed = true;
            }else if(path.endsWith(".log")){
                compressed = false;
            }else{
                throw new IOException("url path must end with '.clog' or '.log'");
            }
        }

        // A null or empty session ID means no cookie is sent.
        String cookie = sessionId != null && sessionId.length() > 0 ? "JSESSIONID=" + sessionId : null;

        // A URL with no explicit port gives -1, which is mapped to 80.
        connection = new HttpConnection(host, (port == -1 ? 80 : port), file, cookie);
        // If the response is not ready yet, construction ends here, and readLine creates the line
        // reader after a later poll.
        if(!connection.poll()){
            return;
        }
        int status = connection.getStatusCode();
        if(status != 200){
            connection.close();
            throw new IOException("http-status-code: " + status);
        }

        reader = new LogLineReader(connection, compressed);

        closed = false;
    }

    /**
     * 关闭当前连接，结束后续读取指令。
     */
    public void close(){
        if(closed){
            return;
        }
        connection.close();
        reader = null;
        closed = true;
    }

    /**
     * 判断是否已关闭。
     *
     * @return 是否已关闭。
     */
    public boolean isClosed(){
        return closed;
    }

    /**
     * 从日志文件中读取一行日志记录。
     *
     * @return 一行日志记录，以“\r\n”结尾；数据暂时不够时返回空串；日志结束时返回null。
     *
     * @throws IOException 已关闭；HTTP状态码不是200；读取失败。
     */
    public String readLine() throws IOException{
        if(closed){
            throw new IOException("closed");
        }
        // Until the connection reports ready, each call polls once and returns "" if there is
        // still no response.
        if(!connection.isReady()){
            if(!connection.poll()){
                return "";
            }
            int status = connection.getStatusCode();
            if(status != 200){
                throw new IOException("http-status-code: " + status);
            }

            reader = new LogLineReader(connection, compressed);
        }

        return reader.readLine();
    }

    /**
     * 日志行读取帮助器。
     */
    private static class LogLineReader{

        private static final Charset CHARSET = Charset.forName("ISO-8859-1");

        private final ByteSource source;
        private final byte[] buffer;
        private final boolean compressed;
        private final LzwDecoder lzw;
        private String pending;

        public LogLineReader(ByteSource source, boolean compressed){
            this.source = source;

            this.compressed = compressed;
            if(compressed){
                String table = "\n\r !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
                lzw = new LzwDecoder(table, source);
            }else{
                this.lzw = null;
            }

            buffer = new byte[1024];
            pending = "";
        }

        public String readLine() throws IOException{
            while(true){
                {
                    // A buffered CRLF-terminated line is returned first, with its CRLF, before
                    // anything more is read.
                    int index = pending.indexOf("\r\n");
                    if(index >= 0){
                        String crlf = pending.substring(0, index + 2);
                        pending = pending.substring(index + 2);
                        return crlf;
                    }
                }

                String text;
                if(!compressed){
                    int n = source.read(buffer, 0, buffer.length);
                    // A read of -1 ends the log with null. A read of 0 returns "" so the caller
                    // can retry later without losing pending text.
                    if(n == -1){
                        return null;
                    }
                    if(n == 0){
                        return "";
                    }
                    text = pending + new String(buffer, 0, n, CHARSET);
                }else{
                    // The decoder was given the source in the constructor; null from it ends the
                    // log.
                    text = lzw.decode();
                    if(text == null){
                        return null;
                    }
                    if(text == ""){
                        return "";
                    }
                    text = pending + text;
                }
                // Leftover text without a CRLF waits in pending for the next pass.
                pending = text;
            }
        }
    }
}
