/*
 * Maps annotated Java classes to and from a tag-length-value byte layout using reflection.
 * addTypeMetaCache registers a message class under a 64-bit key built from its module id and
 * message code. getTlvFieldMeta builds and caches each class's tag-sorted field list. encodeBody
 * walks that list to produce bytes, while decodeSignal looks up the class by key and decodeBody
 * fills a fresh instance. A class must be registered before signals with its codes can be decoded,
 * but encoding needs only its field list. Both maps are concurrent.
 */
package com.renvatec.tlv;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 反射式 tlv 编解码，v1 和 vl 共用（两者只差消息头）。
 * <p>
 * Body = items of u8 tag | u16 length | value (big-endian), in tag order; null fields are left
 * out, unknown tags are skipped on decode. Values: String UTF-8, byte/short/int/long as 1/2/4/8
 * bytes, byte[] raw, Tlvable as a nested body, List as u16 length | value per element.
 */
public class TlvStore {

    /**
     * One tagged field; elemType is the element class of a List field, else null.
     */
    public static final class FieldMeta {
        final Field field;
        /**
         * The tag is checked to lie in 1..255 by getTlvFieldMeta, so it fits the single tag byte.
         */
        final int tag;
        final Class<?> elemType;

        FieldMeta(Field field, int tag, Class<?> elemType) {
            this.field = field;
            this.tag = tag;
            this.elemType = elemType;
        }
    }

    /**
     * Keyed by key(moduleId, msgCode); addTypeMetaCache fills this map and decodeSignal reads it.
     */
    private final Map<Long, Class<?>> types = new ConcurrentHashMap<>();
    /**
     * Lazily filled cache of tag-sorted field lists, covering registered signal classes and nested
     * Tlvable types alike.
     */
    private final Map<Class<?>, List<FieldMeta>> metas = new ConcurrentHashMap<>();

    /**
     * Registers a signal class under its @TlvMsg(moduleId, msgCode) and checks its fields.
     */
    public void addTypeMetaCache(Class<?> clazz) {
        TlvMsg msg = clazz.getAnnotation(TlvMsg.class);
        if (msg == null) throw new IllegalArgumentException("no @TlvMsg on " + clazz);
        // Field metadata is built before registration, so a class with bad tags or field types
        // throws here and is never put into types.
        getTlvFieldMeta(clazz);
        // putIfAbsent keeps the first class. Registering the same class again does nothing, but a
        // different class with the same codes throws.
        Class<?> old = types.putIfAbsent(key(msg.moduleId(), msg.msgCode()), clazz);
        if (old != null && old != clazz) {
            throw new IllegalStateException(clazz + " has the codes of " + old);
        }
    }

    /**
     * Returns the cached list when one exists; otherwise it scans the class and its superclasses.
     * Tags must be 1..255 and unique across the whole hierarchy, a List field needs a concrete
     * element class, and every type must pass checkType. Two threads may build the same list at
     * once; both lists hold the same fields, and the later put wins.
     */
    public List<FieldMeta> getTlvFieldMeta(Class<?> clazz) {
        List<FieldMeta> list = metas.get(clazz);
        if (list != null) return list;
        list = new ArrayList<>();
        // Subclass fields are visited first, so a tag duplicated between levels is reported
        // against the superclass field.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                TlvField tf = f.getAnnotation(TlvField.class);
                if (tf == null) continue;
                int tag = tf.value();
                if (tag < 1 || tag > 255) throw new IllegalArgumentException("bad tag " + f);
                for (FieldMeta m : list) {
                    if (m.tag == tag) throw new IllegalArgumentException("duplicate tag " + f);
                }
                Class<?> elemType = null;
                // Only a field declared exactly as List counts as a list. ArrayList and other
                // collection types fall through to checkType and are rejected.
                if (f.getType() == List.class) {
                    Type g = f.getGenericType();
                    // For example, List<String> yields String. A raw List has no argument, and
                    // List<T> or List<List<X>> has a non-Class argument, so all of these are
                    // rejected.
                    Type arg = g instanceof ParameterizedType ? ((ParameterizedType) g).getActualTypeArguments()[0] : null;
                    if (!(arg instanceof Class)) throw new IllegalArgumentException("list without element class " + f);
                    elemType = (Class<?>) arg;
                    checkType(elemType, f);
                } else {
                    checkType(f.getType(), f);
                }
                // Required because fields are usually private; encodeBody and decodeBody read and
                // write them through this Field.
                f.setAccessible(true);
                list.add(new FieldMeta(f, tag, elemType));
            }
        }
        // Sorting makes encodeBody emit items in ascending tag order regardless of declaration
        // order. a.tag - b.tag cannot overflow, since tags are in 1..255.
        list.sort(new Comparator<FieldMeta>() {
            @Override
            public int compare(FieldMeta a, FieldMeta b) {
                return a.tag - b.tag;
            }
        });
        metas.put(clazz, list);
        return list;
    }

    /**
     * Creates the class registered for (moduleId, msgCode) and fills it from the body.
     */
    public Object decodeSignal(int moduleId, int msgCode, byte[] body) throws Exception {
        // Throws for codes that were never registered; the whole body array, from 0 to
        // body.length, is decoded.
        Class<?> clazz = types.get(key(moduleId, msgCode));
        if (clazz == null) {
            throw new IllegalArgumentException("unknown tlv signal " + moduleId + "/" + msgCode);
        }
        return decodeBody(clazz, body, 0, body.length);
    }

    /**
     * Writes one item per non-null field, in the order of the given list. For example, an int
     * field with tag 3 and value 258 encodes as 03 00 04 00 00 01 02. A list becomes one item
     * whose value holds each element as a length and its bytes, with no tag. For example, byte
     * elements 1 and 2 under tag 5 give 05 00 06 00 01 01 00 01 02.
     */
    public byte[] encodeBody(Object obj, List<FieldMeta> fields) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (FieldMeta m : fields) {
            Object v = m.field.get(obj);
            if (v == null) continue;
            byte[] value;
            if (m.elemType == null) {
                value = encodeValue(m.field.getType(), v);
            } else {
                ByteArrayOutputStream items = new ByteArrayOutputStream();
                // Every element must be non-null, because encodeValue dereferences it and a null
                // element throws.
                for (Object e : (List<?>) v) writeItem(items, -1, encodeValue(m.elemType, e));
                value = items.toByteArray();
            }
            writeItem(out, m.tag, value);
        }
        return out.toByteArray();
    }

    /**
     * Needs a no-arg constructor, which is made accessible so a private one also works. Each
     * item's tag is matched against the field list. Items with an unknown tag are skipped by their
     * length, and a repeated tag overwrites the field with the later value. Fields whose tag never
     * appears keep the values the constructor gave them.
     */
    private <T> T decodeBody(Class<T> type, byte[] b, int off, int end) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T obj = constructor.newInstance();
        List<FieldMeta> fields = getTlvFieldMeta(type);
        while (off < end) {
            int tag = b[off] & 0xFF;
            // itemLength throws when the length bytes or the value would pass end. For example,
            // with off 0 and end 5, a length of 3 needs 1 + 2 + 3 = 6 bytes, which is more than 5,
            // so it throws.
            int len = itemLength(b, off + 1, end);
            off += 3;
            for (FieldMeta m : fields) {
                if (m.tag != tag) continue;
                m.field.set(obj, m.elemType == null
                        ? decodeValue(m.field.getType(), b, off, len)
                        : decodeList(m.elemType, b, off, off + len));
            }
            off += len;
        }
        return obj;
    }

    /**
     * Elements carry no tag: each is a u16 length followed by its value. They are read up to the
     * list item's own end, so an element cannot run past that item.
     */
    private List<Object> decodeList(Class<?> elemType, byte[] b, int off, int end) throws Exception {
        List<Object> list = new ArrayList<>();
        while (off < end) {
            int len = itemLength(b, off, end);
            // Every element is decoded as elemType, so all elements of a list share one kind and
            // width.
            list.add(decodeValue(elemType, b, off + 2, len));
            off += 2 + len;
        }
        return list;
    }

    private byte[] encodeValue(Class<?> type, Object v) throws Exception {
        // Strings and byte arrays are taken whole, so their size is limited only by writeItem's
        // 65535-byte cap.
        if (type == String.class) return ((String) v).getBytes(StandardCharsets.UTF_8);
        if (type == byte[].class) return (byte[]) v;
        int width = width(type);
        // Width 0 can only be a Tlvable here, because checkType allowed no other type for field
        // and element classes. It is encoded as a nested body with its own tagged items.
        if (width == 0) return encodeBody(v, getTlvFieldMeta(type));
        long x = ((Number) v).longValue();
        byte[] out = new byte[width];
        // Writes the lowest width bytes big-endian by shifting right. For example, width 2 and
        // value 258 give 01 02, and a short -1 gives ff ff.
        for (int i = width - 1; i >= 0; i--, x >>= 8) out[i] = (byte) x;
        return out;
    }

    private Object decodeValue(Class<?> type, byte[] b, int off, int len) throws Exception {
        if (type == String.class) return new String(b, off, len, StandardCharsets.UTF_8);
        if (type == byte[].class) return Arrays.copyOfRange(b, off, off + len);
        int width = width(type);
        if (width == 0) return decodeBody(type, b, off, off + len);
        // A fixed-width number must have exactly its width. For example, an int item of length 2
        // throws rather than being widened.
        if (len != width) throw new IllegalArgumentException("tlv item of " + len + " bytes for " + type);
        long x = 0;
        // Bytes are read big-endian, and the casts below restore the sign. For example, width 2
        // with bytes ff fe reads as 65534, which becomes -2 as a short. The boxed type matches the
        // field, so Field.set can unbox it.
        for (int i = 0; i < width; i++) x = x << 8 | (b[off + i] & 0xFF);
        if (width == 1) return (byte) x;
        if (width == 2) return (short) x;
        if (width == 4) return (int) x;
        return x;
    }

    /**
     * Reads the u16 length at pos; the value after it must end by end.
     */
    private static int itemLength(byte[] b, int pos, int end) {
        if (end - pos < 2) throw new IllegalArgumentException("truncated tlv item");
        int len = (b[pos] & 0xFF) << 8 | (b[pos + 1] & 0xFF);
        if (pos + 2 + len > end) throw new IllegalArgumentException("truncated tlv item");
        return len;
    }

    /**
     * A tag of -1 omits the tag byte and is used for list elements. OutputStream.write keeps only
     * the low 8 bits, so value.length >> 8 and value.length give the high and low length bytes.
     * For example, a length of 300 writes 01 2c. Values longer than 65535 throw instead of
     * wrapping the u16 length.
     */
    private static void writeItem(ByteArrayOutputStream out, int tag, byte[] value) {
        if (value.length > 0xFFFF) throw new IllegalArgumentException("tlv value too long");
        if (tag >= 0) out.write(tag);
        out.write(value.length >> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /**
     * Returns the byte width of a supported integer type, primitive or boxed; 0 means the type is
     * not a fixed-width number.
     */
    private static int width(Class<?> t) {
        if (t == byte.class || t == Byte.class) return 1;
        if (t == short.class || t == Short.class) return 2;
        if (t == int.class || t == Integer.class) return 4;
        if (t == long.class || t == Long.class) return 8;
        return 0;
    }

    private static void checkType(Class<?> t, Field f) {
        // Accepts String, byte[], the four integer types and Tlvable implementations. boolean,
        // char, float, double and any other type throw when the class is registered.
        if (t != String.class && t != byte[].class && width(t) == 0 && !Tlvable.class.isAssignableFrom(t)) {
            throw new IllegalArgumentException("unsupported tlv field " + f);
        }
    }

    private static long key(int moduleId, int msgCode) {
        // The module id fills the high 32 bits and msgCode the low 32. Masking msgCode stops a
        // negative code from sign-extending over the module id. For example, moduleId 1 with
        // msgCode -1 gives 0x1FFFFFFFF rather than -1.
        return ((long) moduleId << 32) | (msgCode & 0xFFFFFFFFL);
    }
}
