package com.elnera.protocol;

/**
 * The undefined value, written as the UNDEFINED marker alone.
 */
public class AmfUndefined {
}
