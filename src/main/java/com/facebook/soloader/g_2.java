/*
 * Exposes a file as a readable channel by opening a FileInputStream on it and delegating every
 * read, positional read, write and open check to that stream's FileChannel. The constructor opens
 * the stream at once through b(), which can be called again to reopen the file. close() closes the
 * stream, which also closes the channel taken from it.
 */
package com.facebook.soloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class g_2 implements f_2 {
    private FileChannel c;
    private FileInputStream b;
    private File a;

    public g_2(File file) throws FileNotFoundException {
        this.a = file;
        b();
    }

    @Override
    public int R(ByteBuffer byteBuffer, long position) throws IOException {
        // Positional read: fills the buffer from the given file offset without moving the
        // channel's own position.
        return this.c.read(byteBuffer, position);
    }

    public void b() throws FileNotFoundException {
        this.b = new FileInputStream(this.a);
        this.c = this.b.getChannel();
    }

    @Override
    public void close() throws IOException {
        this.b.close();
    }

    @Override
    public boolean isOpen() {
        return this.c.isOpen();
    }

    @Override
    public int read(ByteBuffer byteBuffer) throws IOException {
        return this.c.read(byteBuffer);
    }

    @Override
    public int write(ByteBuffer byteBuffer) throws IOException {
        return this.c.write(byteBuffer);
    }
}
