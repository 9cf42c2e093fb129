package com.facebook.soloader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * Stand-in for SoLoader's channel over a library file (part of React Native's host, no JVM build):
 * a byte channel that also reads at a given position, as g_2 implements it.
 */
public interface f_2 extends ByteChannel {
    int R(ByteBuffer byteBuffer, long position) throws IOException;
}
