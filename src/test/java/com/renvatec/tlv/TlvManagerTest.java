/*
 * Tests the TLV codec through its two managers. Two test-only signal classes are registered with
 * both managers once, before any test runs. The newer manager is checked for round trips, header
 * values, rejection of damaged frames and splitting of back-to-back frames by their declared
 * length. The v1 manager is checked for its 14-byte header and for decoding a bare body from a
 * module id and message code.
 */
package com.renvatec.tlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lib.commonlib.utils.DataJsonTranslation;
import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.signal.TlvSignal;
import com.renvatec.tlv.v1.TlvManagerV1;
import com.renvatec.tlv.vl.TlvManagerVL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TlvManagerTest {

    /**
     * Element type for the list and single-object fields of Sig. Both fields are boxed, so an item
     * that was never filled carries two nulls.
     */
    public static class Item implements Tlvable {
        @TlvField(1) String name;
        @TlvField(2) Long count;
    }

    /**
     * Registered under module 900 and message code 1, which the round-trip test reads back from
     * the decoded header. sig() never assigns field 9, so that field checks that an absent tag
     * decodes to null.
     */
    @TlvMsg(moduleId = 900, msgCode = 1)
    public static class Sig extends TlvSignal {
        @TlvField(1) String text;
        @TlvField(2) int number;
        @TlvField(3) long time;
        @TlvField(4) byte type;
        @TlvField(5) byte[] body;
        @TlvField(6) List<Item> items;
        @TlvField(7) Item item;
        @TlvField(8) List<String> names;
        @TlvField(9) String unset;
    }

    /**
     * v1 signal under module 45824 and message code 2. The same pair is passed to the bare-body
     * decode in the v1 test.
     */
    @TlvMsg(moduleId = 45824, msgCode = 2)
    public static class SigV1 extends com.renvatec.tlv.v1.TlvSignal {
        @TlvField(1) String text;
        @TlvField(2) Long id;
    }

    /** Registers through the facades; the first-call-only flag is cleared around it so the program's own list still registers. */
    @BeforeClass
    public static void register() throws Exception {
        for (Object manager : new Object[]{TlvManagerVL.getInstance(), TlvManagerV1.getInstance()}) {
            // The flag is a private field, so it is reached by reflection and cleared before the
            // call. Without this, a manager that had already registered a list would skip this
            // one.
            Field flag = manager.getClass().getDeclaredField("addTypeFlag");
            flag.setAccessible(true);
            flag.set(manager, false);
            // Invoked reflectively because the loop variable is typed Object.
            manager.getClass().getMethod("addTypeMetaCache", List.class)
                    .invoke(manager, Arrays.asList(Sig.class, SigV1.class));
            flag.set(manager, false);
        }
    }

    /**
     * Gives each field type an edge value. -7 checks the sign. 1L << 40 = 1099511627776 needs more
     * than 32 bits. (byte) 200 is stored as -56. The body holds 0 and -1. The item list pairs a
     * filled item with one whose fields are null, and names is an empty list.
     */
    private static Sig sig(String text) {
        Sig s = new Sig();
        s.text = text;
        s.number = -7;
        s.time = 1L << 40;
        s.type = (byte) 200;
        s.body = new byte[]{1, 0, -1};
        Item a = new Item();
        a.name = "a";
        a.count = 3L;
        s.items = Arrays.asList(a, new Item());
        s.item = a;
        s.names = Collections.emptyList();
        return s;
    }

    @Test
    public void v2RoundTripWithHeader() {
        // The text mixes characters outside ASCII with ASCII ones, so string encoding is checked
        // in both directions.
        Sig s = sig("语音 room");
        byte[] frame = TlvManager.getInstance().encodeData(s);
        Sig back = (Sig) TlvManager.getInstance().decode(frame);
        // Comparing JSON forms checks every field, nested items included, in one assertion.
        assertEquals(DataJsonTranslation.objectToJson(s), DataJsonTranslation.objectToJson(back));
        assertEquals(900, back.getHeader().getModuleId());
        assertEquals(1, back.getMsgCode());
        assertEquals(s.getHeader().getMsgId(), back.getHeader().getMsgId());
        // The header's length counts the whole frame, header included.
        assertEquals(frame.length, back.getHeader().getLength().intValue());
        assertNull(back.unset);
    }

    @Test
    public void v1RoundTripWith14ByteHeader() {
        SigV1 s = new SigV1();
        s.text = "user";
        s.id = 123456789012L;
        TlvManagerV1 v1 = TlvManagerV1.getInstance();
        // The header is built and attached before encoding, so the frame carries this module id
        // and message code.
        s.setHeader(v1.buildHeader(s.getMsgCode(), s.getModuleId()));
        byte[] frame = v1.encodeData(s);
        SigV1 back = (SigV1) v1.decode(frame);
        assertEquals(DataJsonTranslation.objectToJson(s), DataJsonTranslation.objectToJson(back));
        // A v1 frame is a 14-byte header followed by the body encoding.
        assertEquals(14 + v1.encodeTlvSignalBody(s).length, frame.length);
        // TlvHttpSender passes the module id first: decode(moduleId, msgCode, body)
        SigV1 http = (SigV1) v1.decode(45824, 2, v1.encodeTlvSignalBody(s));
        assertEquals(s.id, http.id);
    }

    @Test
    public void badFramesAreRejected() {
        byte[] frame = TlvManager.getInstance().encodeData(sig("x"));
        byte[] longer = frame.clone();
        // The test treats bytes 0 and 1 as the declared length. Raising byte 1 claims one byte
        // more than the array holds.
        longer[1]++;
        assertNull(TlvManager.getInstance().decode(longer));
        byte[] shorter = frame.clone();
        // Bytes 0 and 9 declare a 9-byte frame, shorter than what was encoded.
        shorter[0] = 0;
        shorter[1] = 9;
        assertNull(TlvManager.getInstance().decode(shorter));
        byte[] unknown = frame.clone();
        unknown[5] = 99;
        assertNull(TlvManager.getInstance().decode(unknown));
        // Dropping the last byte and lowering the declared length by one keeps length and size
        // equal, so the rejection must come from the cut body.
        byte[] cut = Arrays.copyOf(frame, frame.length - 1);
        cut[1]--;
        assertNull(TlvManager.getInstance().decode(cut));
    }

    @Test
    public void backToBackFramesSplitByHeaderLength() {
        TlvManager tlv = TlvManager.getInstance();
        byte[] a = tlv.encodeData(sig("first"));
        byte[] b = tlv.encodeData(sig("second frame"));
        byte[] stream = new byte[a.length + b.length];
        System.arraycopy(a, 0, stream, 0, a.length);
        System.arraycopy(b, 0, stream, a.length, b.length);
        // With one byte fewer than the first frame needs, frameLength returns 0.
        assertEquals(0, tlv.frameLength(stream, a.length - 1));
        // With both frames present, frameLength returns the first frame's length alone, which is
        // the offset where the second frame starts.
        int first = tlv.frameLength(stream, stream.length);
        assertEquals(a.length, first);
        // decode reads the first frame and ignores the bytes after it.
        assertEquals("first", ((Sig) tlv.decode(stream)).text);
        byte[] rest = Arrays.copyOfRange(stream, first, stream.length);
        assertEquals(b.length, tlv.frameLength(rest, rest.length));
        assertEquals("second frame", ((Sig) tlv.decode(rest)).text);
        assertNotNull(tlv.decode(rest).getHeader());
    }
}
