/*
 * Sums the Content-Length of a list of URLs by sending a HEAD request for each one on a background
 * thread. Every result field is written only from runnables posted to the UI thread, so
 * getTotalSize, getCurrentUrl, getError and isDone are meant to be polled there. Only
 * cancelRequested is touched across threads, which is why it is volatile.
 */
package app.update;

import app.util.StringCodec;
import engine.runtime.core.thread.UiThread;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检测一组URL的下载总数据量。
 */
class UrlSizeChecker extends Thread{

    public final String baseUrl;
    public final String[] paths;

    private int totalSize = -1;
    private String currentUrl = null;
    private IOException error = null;
    private boolean done = false;
    private boolean cancelled;
    private volatile boolean cancelRequested;

    /**
     * 创建一个URL大小检测器。
     *
     * @param baseUrl 资源URL的公共部分。
     * @param paths   一组子路径。
     */
    public UrlSizeChecker(String baseUrl, String[] paths){
        if(!baseUrl.endsWith("/")){
            // Ensures a single slash between the base and each encoded path.
            baseUrl += '/';
        }
        this.baseUrl = baseUrl;
        this.paths = paths;
    }

    /**
     * 检测一个URL对应资源的大小。
     *
     * @param url URL。
     *
     * @return 目标大小。
     *
     * @throws IOException 访问目标服务器失败。
     */
    private int fetchLength(String url) throws IOException{
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)u.openConnection();
        conn.setRequestMethod("HEAD");
        // Each HEAD request waits up to 10 s to connect and 15 s for the reply, which bounds how
        // long a cancel can take to be noticed.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(15 * 1000);
        conn.connect();
        int code = conn.getResponseCode();
        // Any status outside 2xx aborts the whole check with an IOException.
        if(code < 200 || code >= 300){
            throw new IOException("HTTP " + code + ": " + url);
        }
        return conn.getContentLength();
    }

    /**
     * 查询最近检测到一批数据的总数据量（字节数）。
     *
     * @return 数据量；未检测完成返回-1。
     */
    public int getTotalSize(){
        return totalSize;
    }

    /**
     * 查询当前正在连接的URL。
     *
     * @return URL地址；没有正在连接的URL时可能为null。
     */
    public String getCurrentUrl(){
        return currentUrl;
    }

    /**
     * 查询关闭原因。
     *
     * @return 异常实例；如果正常关闭或未关闭，则返回null。
     */
    public IOException getError(){
        return error;
    }

    /**
     * 查询检测是否完成/终止了。
     *
     * @return 如果检测完成/终止了，则返回true。
     */
    public boolean isDone(){
        return done;
    }

    /**
     * 取消检测。
     * <p>要取下正在等待连接的操作，可能会有短暂的延迟。</p>
     */
    public void cancel(){
        cancelRequested = true;
    }

    /** 开始检测。 */
    @Override
    public void run(){

        try{
            // A local sum. The field is set on the UI thread only after every path succeeds, so
            // getTotalSize stays -1 after an error or a cancel.
            int totalSize = 0;

            for(final String path : paths){
                // Cancellation is checked only between requests, never during one.
                if(cancelRequested){
                    UiThread.post(new Runnable(){
                        @Override
                        public void run(){
                            cancelled = true;
                            done = true;
                        }
                    });
                    return;
                }
                final String url = baseUrl + StringCodec.encodePath(path);

                // Published before the request so the UI can show which URL is being waited on.
                UiThread.post(new Runnable(){
                    @Override
                    public void run(){
                        currentUrl = url;
                    }
                });

                totalSize += fetchLength(url);
            }

            final int finalTotalSize = totalSize;
            UiThread.post(new Runnable(){
                @Override
                public void run(){
                    UrlSizeChecker.this.totalSize = finalTotalSize;
                    currentUrl = null;
                    done = true;
                }
            });

        }catch(final IOException e){
            // The first failure stops the loop, and done is set together with error while
            // totalSize keeps its previous value.
            UiThread.post(new Runnable(){
                @Override
                public void run(){
                    UrlSizeChecker.this.error = e;
                    done = true;
                }
            });
        }
    }
}
