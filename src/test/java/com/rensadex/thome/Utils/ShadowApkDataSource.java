package com.rensadex.thome.Utils;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Robolectric host fix: Android reads an APK's bytes for its signature check through a memory map
 * built on a constructor the JVM does not have (java.nio.DirectByteBuffer). This reads the same
 * bytes with a positional FileChannel read, so PackageManager.getPackageArchiveInfo(GET_SIGNATURES)
 * works on this host.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowApkDataSource {
    @RealObject
    private Object realObject;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object md, long offset, int size) throws Exception {
        FileDescriptor fd = (FileDescriptor) field("mFd");
        long position = (Long) field("mFilePosition") + offset;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // not closed: closing the stream would close the verifier's file descriptor
        FileChannel channel = new FileInputStream(fd).getChannel();
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new EOFException();
            }
        }
        buffer.flip();
        Method consume = Class.forName("android.util.apk.DataDigester", true, realObject.getClass().getClassLoader())
                .getDeclaredMethod("consume", ByteBuffer.class);
        consume.setAccessible(true);
        consume.invoke(md, buffer);
    }

    private Object field(String name) throws Exception {
        Field field = realObject.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(realObject);
    }
}
