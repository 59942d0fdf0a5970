/*
 * Serves the bytes of buffer from offset to offset+length as an InputStream. position is an
 * absolute index into the array, so the end test is position >= offset+length. mark and reset save
 * and restore that index, and close drops the array.
 */
package com.solviza.packaging.platform.common;

import java.io.IOException;
import java.io.InputStream;

public class ByteArrayStream extends InputStream {
    byte[] buffer;
    int offset;
    int length;
    int position;
    int markPosition;

    public int available() throws IOException {
	// Bytes left are length minus bytes consumed; e.g. offset 4, length 10 and position 7 give 7.
	return length-(position-offset);
    }

    public void close() throws IOException {
	buffer = null;
	System.gc();
    }

    public synchronized void mark(int readLimit) {
	if (readLimit>length)
	    readLimit = length;
	markPosition = position;
    }

    public boolean markSupported() {
	return true;
    }

    public int read() throws IOException {
	int value;
	if (!isAtEnd())
	    value = buffer[position++] & 0xff;
	else
	    value = -1;
	return value;
    }

    public int read(byte[] b, int offset, int len) throws IOException {
	int n, i;
	for (i=0,n=0; i<len && !isAtEnd(); i++) {
	    b[offset+i] = buffer[position++];
	    n++;
	}
	// Returns -1 only when nothing was copied and the slice is exhausted, which includes a zero
	// len at the end.
	if (isAtEnd() && n==0)
	    return -1;
	return n;
    }

    public int read(byte[] b) throws IOException {
	return read(b, 0, b.length);
    }

    public synchronized void reset() throws IOException {
	position = markPosition;
    }

    public long skip(long n) throws IOException {
	// Clamps to the bytes left: with 3 remaining, skip(10) advances 3 and returns 3.
	if (position + n > offset + length) {
	    n = offset + length - position;
	}
	position += n;
	return n;
    }

    private boolean isAtEnd() {
	return position>=offset+length;
    }

    public ByteArrayStream(byte[] buffer) {
	this(buffer, 0, buffer.length);
    }

    public ByteArrayStream(byte[] buffer, int offset, int length) {
	this.buffer = buffer;
	this.offset = offset;
	this.length = length;
	position = offset;
	markPosition = offset;
    }
}
