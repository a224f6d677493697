/*
 * Decodes a 4-bit, 16-colour BMP from a stream into a PixelSink. It reads the 54-byte header and
 * the 16-entry palette, and checks the signature, positive size, bit depth and data offset. It
 * then calls setSize and feeds pixel rows from the bottom row up, either uncompressed or RLE4.
 * Palette entries become ints from their first three little-endian bytes.
 */
package app.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

public class BmpReader {
	private static int readUnsignedByte(InputStream in) throws IOException {
		int x=in.read();
		if(x==-1) throw new EOFException();
		return x;
	}
	private static int readLittleEndian(byte[] a,int ofs,int n) {
		int x=0;
		for(int i=0;i<n;++i) {
			// Byte i is shifted left by 8·i; e.g. the bytes 0x76, 0x00 give 118.
			x+=(a[ofs+i]&0xff)<<(i<<3);
		}
		return x;
	}
	private static void readUncompressedRows(InputStream in,int sx,int sy,int[] pal,PixelSink bmp) throws IOException {
		int y,x,col,w=sx*4; // sx*4 bits per line
		// Rows are padded to 32 bits; e.g. width 5 gives 20 bits, one unit and 4 bytes.
		int units=w+31>>5; // number of units (32 bits each) per line
		int linelen=units<<2; // number of bytes per line
		byte[] buf=new byte[linelen];
		for(y=sy-1;y>=0;--y) {
			readFully(in,buf);
			x=0;
			// Each byte holds two pixels, high nibble first; for odd widths the last low nibble is
			// skipped.
			do {
				col=buf[x>>1]&0xff;
				bmp.setPixel(x,y,pal[col>>4]);
				++x;
				if(x==sx) break;
				bmp.setPixel(x,y,pal[col&15]);
				++x;
				if(x==sx) break;
			} while(true);
		}
	}
	@SneakyThrows
	public static void readBmp(InputStream in,PixelSink bmp) {
		byte[] buf=new byte[0x36];
		readFully(in,buf);
		if(buf[0]!='B'||buf[1]!='M')
			throw new IOException("signature not 'BM'");
		int bfs=readLittleEndian(buf,2,4);
		int bfReserved1=readLittleEndian(buf,6,4);
		int dataOffset=readLittleEndian(buf,0xa,4);
		int bis=readLittleEndian(buf,0xe,4);
		int width=readLittleEndian(buf,0x12,4);
		if(width<=0)
			throw new IOException("width error "+width);
		int height=readLittleEndian(buf,0x16,4);
		if(height<=0)
			throw new IOException("height error "+height);
		int bip=readLittleEndian(buf,0x1a,2);
		int bitsPerPixel=readLittleEndian(buf,0x1c,2);
		if(bitsPerPixel!=4)
			throw new IOException("not 16-colors");
		int compression=readLittleEndian(buf,0x1e,4); // compression flag: 0=uncompressed, 2=RLE4
		int bisz=readLittleEndian(buf,0x22,4);
		int bih2pel=readLittleEndian(buf,0x26,4);
		int biv2pel=readLittleEndian(buf,0x2a,4);
		int bincol=readLittleEndian(buf,0x2e,4);
		int bincol2=readLittleEndian(buf,0x32,4);
		buf=new byte[64];
		readFully(in,buf);
		int att;
		int[] pal=new int[16];
		att=0;
		for(int i=0;i<pal.length;++i) {
			pal[i]=readLittleEndian(buf,att,3);
			att+=4;
		}
		if(dataOffset!=att+0x36) // pixel data should start at 118
			throw new IOException("data offset error");
		bmp.setSize(width,height);
		if(compression==0)
			readUncompressedRows(in,width,height,pal,bmp);
		else if(compression==2)
			readRleRows(in,width,height,pal,bmp);
		else
			throw new IOException("compression error: " + compression);
	}
    private static void readFully(InputStream in, byte[] buf) throws IOException {
		int len=buf.length;
		int ofs=0;
		// Loops because read may return fewer bytes than asked.
		while(len>0) {
			int n=in.read(buf,ofs,len);
			if(n==-1) throw new EOFException();
			ofs+=n;len-=n;
		}
	}
	private static void readRleRows(InputStream in, int sx, int sy,int[] pal,PixelSink bmp) throws IOException {
		int y,x,runlen,col1,col2,att;
		byte[] buf;
		for(y=sy-1;y>=0;--y) {
			buf=null;
			runlen=0;
			col1=-1;
			col2=-1;
			att=-1;
			x=0;
			while(true) {
				if(runlen==0) {
					// A count byte starts each run, and zero escapes to a code byte. Code 0 ends
					// the row, 1 ends the bitmap and leaves the remaining rows untouched, 2 is
					// refused, and larger codes are literal pixel counts.
					runlen=readUnsignedByte(in);
					if(runlen>0) {
						// encoded run: two alternating colors
						int pair=readUnsignedByte(in);
						buf=null;
						col2=pair&15;
						col1=pair>>4;
					} else {
						runlen=readUnsignedByte(in);
						if(runlen==0) // end of line
							break;
						if(runlen==1) // end of bitmap
							return;
						if(runlen==2)
							throw new IOException("unsupported RLE4 feature");
						// absolute run of literal pixels, padded to 16 bits
						buf=new byte[((runlen<<2)+15>>4)<<1];
						readFully(in,buf);
						col1=-1;
						col2=-1;
						att=0;
					}
				}
				// Checked before each pixel and after any escape, so a row that fills exactly sx
				// pixels and then ends is accepted.
				if(x==sx) throw new IOException("data out of bound at row "+y);
				if(buf==null) {
					bmp.setPixel(x,y,pal[col1]);
					// Swapping makes an encoded run alternate the high and low nibble colours.
					int t=col1;
					col1=col2;
					col2=t;
				} else {
					// Both values at −1 mean the last byte's nibbles are used up, so the next byte
					// is fetched; an odd run leaves its final low nibble unread.
					if(col1==-1&&col2==-1) {
						int pair=buf[att++]&0xff;
						col1=pair>>4;
						col2=pair&15;
					}
					if(col1!=-1) {
						bmp.setPixel(x,y,pal[col1]);
						col1=-1;
					} else {
						bmp.setPixel(x,y,pal[col2]);
						col2=-1;
					}
				}
				++x;
				--runlen;
			}
		}
	}
	/**
	 * setSize is called once, before any setPixel; y arrives already flipped, so rows come bottom
	 * row first.
	 */
	public interface PixelSink {
		// (0,0) is top-left
		public void setPixel(int x,int y,int value) throws IOException;
		public void setSize(int width,int height);
	}
}
