/*
 * Static helpers for date arithmetic and formatting, for trimming HTML text to a short preview,
 * and for building a time-stamped, hashed request path. shortedString is the only caller of
 * removeTagHtml, and generateMaterialURL the only caller of SHA256.
 */
package org.telvatix.mobile.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class Libs {
    public static Date addDay(Date d, int day){
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DATE, day);

        // Calendar.add has already rolled month and year over; rebuilding the text from year,
        // month plus one (Calendar months start at 0) and day, then reparsing it, drops the time
        // of day, so the result is midnight. A failed parse returns d unchanged.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        Date newDate = d;
        String t = String.valueOf(cal.get(Calendar.YEAR)) + "-" +
                String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" +
                String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        try {
            newDate = format1.parse(t);
        }
        catch (ParseException ex){ }

        return newDate;
    }

    public static Date getCurrentDateTime(String pattern){
        SimpleDateFormat df = new SimpleDateFormat(pattern);

        return new Date();
    }

    public static String dateToString(Date date, String pattern){
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }

    public static Date stringToDate(String dateString, String pattern) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.parse(dateString);
    }

    public static String shortedString(String string){
        StringBuffer buff = new StringBuffer();
        if (string != null){
            string = removeTagHtml(string);
            String[] split = string.split(" ");

            // Keeps at most the first 10 space-separated tokens, and runs of spaces yield empty
            // tokens that still count. Null input gives an empty string.
            for (int i=0; i < split.length && i < 10;i++){
                buff.append(split[i]);
                buff.append(" ");
            }
            
        }

        return buff.toString().trim();
    }

    private static String removeTagHtml(String content){
        // Tags turn into spaces, a tag cut off by a line break is removed up to that break, the
        // first leftover text ending in a closing bracket is dropped, and the nbsp and amp
        // entities become spaces.
        return content.replaceAll("<(.*?)\\>"," ")
                .replaceAll("<(.*?)\\\n"," ")
                .replaceFirst("(.*?)\\>", " ")
                .replaceAll("&nbsp;"," ")
                .replaceAll("&amp;"," ");
    }

    private static String SHA256(String inp) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(inp.getBytes());

        byte[] hash = digest.digest();
        StringBuilder hexString = new StringBuilder();

        for (byte h : hash) {
            // Each byte becomes two lowercase hex digits, giving a 64-character string.
            String hex = String.format("%02x", h);
            hexString.append(hex);
        }

        return hexString.toString();
    }

    public static String generateMaterialURL(String action, String filename, String email) {
        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        if (email == null) email = "user@mail.example";

        try {
            // Seconds since the epoch; the same value goes into the path and into the hash, so the
            // token changes every second.
            int epoch = (int) (stamp.getTime() / 1000);
            filename = URLEncoder.encode(filename, StandardCharsets.UTF_8.toString());
            String token = SHA256("YOUR_SECRET_SALT_" + epoch);
            return "/" + action + "/" + filename + "/" + email
                    + "/" +  epoch + "/" +  token;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }

        // Reached only when SHA-256 or UTF-8 is unavailable, so callers must handle null.
        return null;
    }
}
