/*
 * Holds a pair of password-related strings, persists them to and restores them from the private
 * "PREFS" shared preferences, and tests strings against regular expressions. SavePwd writes the
 * pair given to the constructor, LoadPwd refills the fields from preferences, and getPwdData reads
 * a field by index. An object built without values therefore needs LoadPwd before its reads return
 * stored data.
 */
package com.renmelio.acquiring.controlpass;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlRegularExpressions {

    private SharedPreferences settings;
    private SharedPreferences.Editor edit;

    private String Pwd_reg = "", Pwd_info = "";
    private String PREFS = "PREFS";
    private String pwdRegPrefs = "pwdRegPrefs", pwdInfoPrefs = "pwdInfoPrefs";

    public String regAid = "^[[:xdigit:]]{0,200}$";
    public String regAidTlv = "^[[:xdigit:]]+$";

    public ControlRegularExpressions() {
    }

    public ControlRegularExpressions(String Pwd_reg_i, String Pwd_info_i) {
        Pwd_reg = Pwd_reg_i;
        Pwd_info = Pwd_info_i;
    }

    public boolean SavePwd(Context ctx) {
        settings = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        // Nothing is written unless both values are non-empty; commit below writes synchronously.
        if ("".equals(Pwd_reg) || "".equals(Pwd_info)) {
            return false;
        }

        //создаем объект для сохранения настроек в preferences
        edit = settings.edit();
        //с помощью put...() помещаем значения в edit
        edit.putString(pwdRegPrefs, Pwd_reg);
        edit.putString(pwdInfoPrefs, Pwd_info);
        //сохраняем настройки
        edit.commit();

        return true;
    }

    public boolean LoadPwd(Context ctx) {
        settings = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        //читаем ранее сохраненные значения из preferences
        Pwd_reg = settings.getString(pwdRegPrefs, "");
        Pwd_info = settings.getString(pwdInfoPrefs, "");

        // Success depends only on the first value; the second may still be empty after a true
        // return.
        if ("".equals(Pwd_reg)) {
            return false;
        }
        return true;
    }

    /**
     * Index 0 selects the first value, 1 the second, and any other index returns an empty string.
     */
    public String getPwdData(int p_data) {
        if (0 == p_data) {
            return Pwd_reg;
        } else if (1 == p_data) {
            return Pwd_info;
        }
        return "";
    }

    public boolean getRegularExpressions(String p_reg, String p_value) {
        String _p_reg = p_reg;
        String _p_value = p_value;
        // The pattern is compiled on every call, and matches() requires the whole value to match,
        // not just a part; an invalid pattern throws PatternSyntaxException.
        Pattern pattern = Pattern.compile(_p_reg);
        Matcher matcher = pattern.matcher(_p_value);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

}
