/*
 * Small text helpers: parse a string into an org.json object, make a TextView scroll as a marquee,
 * colour the first match of a keyword, and gunzip a byte array. Parsing and gunzip return null on
 * failure instead of throwing.
 */
package com.elravo.adn.huichuan.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elravo.baseutil.StringUtils;
import com.elravo.sdk.util.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TextUtil {

    /**
     * Empty input and malformed JSON both return null; the parse error is only printed.
     */
    public static JSONObject toJsonObject(String s) {
        if (!StringUtils.isEmpty(s)) {
            try {
                return new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setMarquee(TextView textView) {
        if (textView == null) {
            return;
        }

        // A marquee needs single-line text and the selected state; a repeat limit of -1 makes it
        // scroll forever.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine();
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.requestFocus();
    }

    /**
     * Only the first occurrence is coloured. For example, source "ab ab" with keyword "ab" colours
     * characters 0 to 2. A null source gives an empty span, and a null keyword gives the plain
     * text.
     */
    public static SpannableString highlightKeyword(String source, String keyword) {
        if (source == null) {
            return new SpannableString("");
        }

        SpannableString ss = new SpannableString(source);
        if (keyword == null) {
            return ss;
        }

        int index = source.indexOf(keyword);
        if (index != -1) {
            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor("noah_hc_voucher_keyword_color")), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * Inflates the whole stream into memory through a 4096-byte buffer. Any error, including input
     * that is not gzip or a null array, is swallowed and yields null. Both streams are closed in
     * finally.
     */
    public static byte[] gunzip(byte[] data) {
        ByteArrayInputStream byteArrayInputStream;
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            gzipInputStream = new GZIPInputStream(byteArrayInputStream);

            int count;
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not above 0.
            while ((count = gzipInputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, count);
            }

            // The array is built before finally closes the streams, so closing them does not
            // affect the result.
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable e) {
        } finally {
            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
