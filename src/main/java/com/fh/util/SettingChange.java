/*
 * Switches the app's display language at runtime and reports whether the device's system locale is
 * Chinese. setLanguage maps an index to a locale and calls shiftLanguage. shiftLanguage writes the
 * locale into the app's resource configuration and the system Resources configuration, then sets
 * it as the JVM default. updateConfiguration handles the API-level difference in how a locale is
 * set on a Configuration.
 */
package com.fh.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class    SettingChange {
    private Locale english=new Locale("en");
    private Locale chinese=new Locale("zh");
    private Locale German=new Locale("de");
    private Locale French=new Locale("fr");
    ContextWrapper contextWrapper;

    public SettingChange(Context context)
    {
        this.contextWrapper=new ContextWrapper(context);
    }
    public void updateConfiguration(Configuration conf, Locale locale) {
        // setLocale exists from API 17 on; older releases only offer the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            conf.setLocale(locale);

        }else{
            conf.locale = locale;
        }
    }
    /**
     * Returns true when the "language-country" string contains "CN" or "zh", so "zh-TW" and
     * "en-CN" both count. On API 24 and later it reads the first entry of the system locale list.
     */
    public boolean getCountry()
    {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale= Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale= Resources.getSystem().getConfiguration().locale;
        }
        String countryCode=locale.getLanguage() + "-" + locale.getCountry();
        return countryCode.contains("CN")||countryCode.contains("zh")?true:false;
    }
    public void setLanguage(int index)
    {
        Locale local = contextWrapper.getResources().getConfiguration().locale;
        // Index 0 picks Chinese but leaves any "zh" locale, regional ones included, untouched. 1
        // is English, 2 German, and 3 Locale.FRANCE, which is French for France. Any other index
        // changes nothing.
        if(index==0) {
            if (local.equals(Locale.SIMPLIFIED_CHINESE)||local.getLanguage().equals("zh")){

            }
            else if (!local.equals(Locale.CHINESE)) {
                shiftLanguage(Locale.CHINESE);
                local = contextWrapper.getResources().getConfiguration().locale;

            }
        }else if(index==1)
        {
            shiftLanguage(Locale.ENGLISH);
            local = contextWrapper.getResources().getConfiguration().locale;

        }
        else if(index==2)
        {
            shiftLanguage(Locale.GERMAN);
            local = contextWrapper.getResources().getConfiguration().locale;

        }else if(index==3)
        {
            shiftLanguage(Locale.FRANCE);
            local = contextWrapper.getResources().getConfiguration().locale;

        }
    }
    public void shiftLanguage(Locale locale){
        Configuration systemCon = contextWrapper.getBaseContext().getResources().getConfiguration();
        Configuration systemCon1 = Resources.getSystem().getConfiguration();
        updateConfiguration(systemCon, locale);
        contextWrapper.getBaseContext().getResources().updateConfiguration(systemCon, contextWrapper.getBaseContext().getResources().getDisplayMetrics());
        updateConfiguration(systemCon1, locale);
        Resources.getSystem().updateConfiguration(systemCon, contextWrapper.getBaseContext().getResources().getDisplayMetrics());

        // Setting the JVM default makes later Locale.getDefault() users, such as String.format,
        // follow the new language.
        Locale.setDefault(locale);
    }
}
