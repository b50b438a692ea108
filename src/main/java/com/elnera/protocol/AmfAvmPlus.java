package com.elnera.protocol;

/**
 * A value in AMF3 encoding, which AmfSerializer cannot write; it writes the AS_OBJECT marker alone.
 */
public class AmfAvmPlus {
}
