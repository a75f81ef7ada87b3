/*
 * Turns numeric verification result codes from Constants into Chinese user-facing messages, and
 * stores or loads UTF-8 text in the app's private internal storage. readFile and saveFile form a
 * pair: text that saveFile writes under a name is read back whole by readFile under the same name.
 */
package com.garlator.dyrz.utils;

import android.content.Context;

import com.garlator.dyrz.config.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Verify-code texts and the app-private files the face screens hand the photo through. */
public class Utils {

    /**
     * Any code outside the listed constants falls through to the generic failure message.
     */
    public static String getVerifyErrInfo(int verify) {
        switch (verify) {
            case Constants.VERIFY_OK:
                return "验证通过";
            case Constants.VERIFY_MATCH_ERR:
                return "信息不匹配";
            case Constants.VERIFY_NAME_ID_MATCH_ERR:
                return "姓名与身份证号不匹配";
            case Constants.VERIFY_NOT_FINE_DATA:
                return "查无此人";
            case Constants.VERIFY_USER_MATCH_NOT_PHOTO:
                return "身份信息匹配但无照片";
            case Constants.VERIFY_BANK_PHONE_ERR:
                return "银行卡预留手机号不一致";
            case Constants.VERIFY_BANK_INVALID:
                return "银行卡无效";
            case Constants.VERIFY_PHONE_INVALID:
                return "手机号无效";
            case Constants.VERIFY_FACE_MATCH_ERR:
                return "人脸比对不通过";
            case Constants.VERIFY_NOT_AUTH:
                return "未授权";
            default:
                return "认证失败";
        }
    }

    /** The file's text, empty when it cannot be read. */
    public static StringBuilder readFile(Context context, String name) {
        StringBuilder text = new StringBuilder();
        // Try-with-resources closes the stream even when reading fails; any IOException leaves the
        // builder empty.
        try (FileInputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; bytes are gathered first and
            // decoded once, so a multi-byte UTF-8 character split across two buffers still decodes
            // correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            text.append(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // no such file: empty
        }
        return text;
    }

    public static boolean saveFile(Context context, String text, String name) {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            // String.valueOf writes a null text as the four characters null instead of failing;
            // MODE_PRIVATE replaces any existing file of that name.
            out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
