package com.renvatec.tlv.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * tlv 字段的 tag (1..255, unique per class incl. superclasses). Untagged fields are not encoded.
 * Types: String, byte/short/int/long (boxed too), byte[], a Tlvable class, List of those.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TlvField {
    int value();
}
