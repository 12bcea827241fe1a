package cn.welsadex.course.utils;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import cn.welsadex.course.domain.entity.user.User;

import java.util.ArrayList;
import java.util.List;

public class UserUtils {

    /**
     * The phone book as users with a name and a phone number. Numbers keep only their digits,
     * and a leading China code "86" of a 13-digit number is dropped, so "+86 138-0013-8000"
     * becomes "13800138000". Entries without digits are skipped.
     */
    public static List<User> getPhoneContacts(Activity activity) {
        List<User> users = new ArrayList<User>();
        Cursor cursor = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return users;
        }
        try {
            while (cursor.moveToNext()) {
                String number = normalizePhone(cursor.getString(1));
                if (number.length() == 0) {
                    continue;
                }
                User user = new User();
                user.setName(cursor.getString(0));
                user.setPhone(number);
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    static String normalizePhone(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        if (digits.length() == 13 && digits.indexOf("86") == 0) {
            digits.delete(0, 2);
        }
        return digits.toString();
    }
}
