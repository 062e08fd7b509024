package com.vallaria.support.utils;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {

    @Test
    public void encryptNeverHandsBackThePlainText() {
        assertNotEquals("player secret", AesUtil.encrypt("player secret"));
    }
}
