/*
 * Adapts a readable channel to ByteSource through a 2048-byte staging buffer that both read
 * methods drain before reading the channel again. The pending count and the buffer's mode are
 * shared state: pending is zero exactly when the buffer is cleared and ready to be filled.
 */
package app.net.http;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public class ChannelByteSource implements ByteSource{

    private final ReadableByteChannel channel;
    private final ByteBuffer buffer;
    private int pending;

    public ChannelByteSource(ReadableByteChannel channel){
        this.channel = channel;
        this.buffer = ByteBuffer.allocate(2048);
        buffer.clear();
        this.pending = 0;
    }

    @Override
    public int read() throws IOException{
        // Only an empty buffer is refilled. A channel read of 0 bytes means nothing is available
        // yet, and it is reported as -2 instead of blocking.
        if(pending == 0){
            int n = channel.read(buffer);
            if(n == -1){
                return -1;
            }
            if(n == 0){
                return -2;
            }
            buffer.flip();
            pending = n;
        }

        int value = buffer.get() & 0xff;

        pending -= 1;
        if(pending == 0){
            buffer.clear();
        }
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException{
        int result = 0;

        while(true){
            if(pending == 0){
                int n = channel.read(this.buffer);
                if(n == -1){
                    // Bytes already copied in this call take precedence over end of stream, so EOF
                    // is reported as -1 only on the next call.
                    return result > 0 ? result : -1;
                }
                if(n == 0){
                    return result;
                }
                this.buffer.flip();
                pending = n;
            }

            if(length < pending){
                this.buffer.get(buffer, offset, length);
                pending -= length;
                return result + length;
            }

            if(length == pending){
                this.buffer.get(buffer, offset, length);
                pending = 0;
                this.buffer.clear();
                return result + length;
            }

            // The request is larger than what is buffered, so everything buffered is copied and
            // the loop refills. For example, pending 100 and length 300 copies 100 bytes, and if
            // the channel then has nothing, the call returns 100.
            this.buffer.get(buffer, offset, pending);

            offset += pending;
            length -= pending;
            int n = pending;
            pending = 0;
            result += n;

            this.buffer.clear();
        }
    }
}
