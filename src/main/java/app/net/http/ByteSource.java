package app.net.http;

import java.io.IOException;

/**
 * Non-blocking byte input. "No data yet" is -2 for the single-byte read and 0 for the bulk read.
 */
public interface ByteSource{

    /**
     * 读取单个字节数据。
     *
     * @return 字节数据；如果结束，返回-1；如果暂时不够，则返回-2。
     *
     * @throws IOException 连接断开。
     */
    int read() throws IOException;

    /**
     * 一次性读取多个字节数据。
     *
     * @param buffer 目标缓冲区。
     * @param offset 目标偏移量。
     * @param length 目标长度
     *
     * @return 读取到的字节数；暂时没有数据返回0；如果结束，返回-1。
     *
     * @throws IOException 连接断开。
     */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
