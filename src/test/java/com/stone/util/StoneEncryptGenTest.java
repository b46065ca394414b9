/*
 * Checks MD5 as lowercase hex: the standard values for "abc" and the empty string, and a Chinese
 * string hashed from its UTF-8 bytes.
 */
package com.stone.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoneEncryptGenTest {

    @Test
    public void md5IsLowercaseHexOfTheUtf8Bytes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StoneEncryptGen.getMD5String("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StoneEncryptGen.getMD5String(""));
        assertEquals("86c931cb137ce967bcdc23569a60f09c", StoneEncryptGen.getMD5String("图纸"));
    }
}
