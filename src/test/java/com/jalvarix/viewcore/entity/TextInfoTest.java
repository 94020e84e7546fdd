/*
 * Round-trips a TextInfo through Java serialization and checks that the content and its GLColor
 * survive. The colour is built from 0–255 channels plus a float alpha and is read back as 0–1
 * floats.
 */
package com.jalvarix.viewcore.entity;

import com.jalvarix.viewcore.render.GLColor;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;

public class TextInfoTest {

    @Test
    public void textStyleSerializesWithItsColourOfByteChannels() throws Exception {
        TextInfo info = new TextInfo();
        info.setContent("确认支付");
        // Channels 255, 128 and 0 read back as 255/255 = 1, 128/255 ≈ 0.502 and 0; alpha 0.5 is
        // kept as it is.
        info.setColor(new GLColor(255, 128, 0, 0.5f));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(info);
        out.close();
        // writeObject succeeds only if TextInfo and its colour are Serializable.
        TextInfo read = (TextInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("确认支付", read.getContent());
        assertEquals(1f, read.getColor().getR(), 1e-6f);
        assertEquals(128 / 255f, read.getColor().getG(), 1e-6f);
        assertEquals(0f, read.getColor().getB(), 1e-6f);
        assertEquals(0.5f, read.getColor().getA(), 1e-6f);
    }
}
