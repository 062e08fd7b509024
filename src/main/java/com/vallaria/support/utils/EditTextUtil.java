/*
 * Checks that an EditText holds non-empty text and, when a pattern is given, that the text matches
 * it.
 */
package com.vallaria.support.utils;

import android.text.TextUtils;
import android.widget.EditText;

public class EditTextUtil {
    /**
     * 验证是否合格
     */
    public static boolean validEditText(EditText et, String regEx) {
        if (et == null || et.getText() == null) {
            return false;
        }
        String strText = et.getText().toString();
        if (TextUtils.isEmpty(strText)) {
            return false;
        }
        if (TextUtils.isEmpty(regEx)) {
            return true;
        }
        // String.matches requires the whole text to match the pattern, not just a part of it.
        return strText.matches(regEx);
    }
}
