/*
 * Keeps the app's display language in a private SharedPreferences file and applies it to an
 * Activity's resources. setInitLanguage is the entry point. On first run it records the device
 * locale, maps it to simplified Chinese, traditional Chinese or English, and saves that choice.
 * Later runs reapply the saved choice without saving it again. checkDeviceIsUpdate compares the
 * recorded device locale with the current default and reruns setInitLanguage when they differ,
 * while getCurrentLanguage and getCurrentLanguageForApi map the saved value to a Locale or a short
 * code, falling back to English.
 */
package hk.com.cyroren.link.locale;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import hk.com.cyroren.link.utils.DebugLogger;

import java.util.Locale;

public class LocaleManager {
    /**
     * Name of the preferences file that every method here reads or writes; both keys below live in
     * it.
     */
    private static final String LANGUAGE_DATA = "LANGUAGE_DATA";
    /**
     * Holds the chosen locale as Locale.toString(), e.g. zh_CN, and stays empty until a choice is
     * first saved.
     */
    private static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";
    /**
     * Holds the device default locale as last recorded, so a later change of system language can
     * be detected.
     */
    private static final String DEVICE_LANGUAGE = "DEVICE_LANGUAGE";
    /**
     * Applies locale to the context's resources and, when isSetSharedPreferences is true, also
     * saves it as the chosen language.
     */
    public static void updateLanguage(Context context, Locale locale, Boolean isSetSharedPreferences) {

        // 更新Configuration
        Configuration config = new Configuration();
        config.locale = locale;
        DisplayMetrics dm = new DisplayMetrics();
        // Resources are updated only when an Activity is passed, because the display metrics come
        // from its window manager; any other context can still save the preference.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            context.getResources().updateConfiguration(config, dm);
        }
        if(isSetSharedPreferences) {
            // 保存使用者设定的语系
            SharedPreferences mySharedPreferences = context.getSharedPreferences(LANGUAGE_DATA, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString(CURRENT_LANGUAGE, locale.toString());
            // commit writes to storage before returning.
            editor.commit();
        }
    }

    public static void saveDeviceLanguage(Context context,Locale locale){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(LANGUAGE_DATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(DEVICE_LANGUAGE,locale.toString());
        editor.commit();
    }

    public static void checkDeviceIsUpdate(Context context){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(LANGUAGE_DATA, Activity.MODE_PRIVATE);
        String saveDeviceLanguage = mySharedPreferences.getString(DEVICE_LANGUAGE, "");
        // Acts only once a device locale has been recorded. For example, a stored en_US with a
        // current default of zh_HK saves zh_HK and reruns setInitLanguage, which reapplies an
        // existing user choice rather than remapping from the device.
        if(saveDeviceLanguage!="" && !Locale.getDefault().toString().equalsIgnoreCase(saveDeviceLanguage)){
            saveDeviceLanguage(context,Locale.getDefault());
            setInitLanguage(context);
        }
    }


    public static Locale getCurrentLanguage(Context context) {
        Locale curr;
        SharedPreferences mySharedPreferences= context.getSharedPreferences(LANGUAGE_DATA, Activity.MODE_PRIVATE);
        String currentLanguage = mySharedPreferences.getString(CURRENT_LANGUAGE, "");
        // Unrecognised or empty values fall through to English, e.g. a stored en_US returns
        // Locale.ENGLISH.
        if (currentLanguage.equalsIgnoreCase(Locale.CHINA.toString())) {
            curr = Locale.CHINA;
        } else if (currentLanguage.equalsIgnoreCase(Locale.TAIWAN.toString())) {
            curr = Locale.TAIWAN;
        } else {
            curr = Locale.ENGLISH;
        }
        return curr;
    }

    public static  String getCurrentLanguageForApi(Context context){
        String curr;
        SharedPreferences mySharedPreferences= context.getSharedPreferences(LANGUAGE_DATA, Activity.MODE_PRIVATE);
        String currentLanguage = mySharedPreferences.getString(CURRENT_LANGUAGE, "");
        // Same mapping as getCurrentLanguage, but it yields the codes sc, tc or en instead of a
        // Locale.
        if (currentLanguage.equalsIgnoreCase(Locale.CHINA.toString())) {
            curr = "sc";
        } else if (currentLanguage.equalsIgnoreCase(Locale.TAIWAN.toString())) {
            curr = "tc";
        } else {
            curr = "en";
        }
        return curr;
    }

    public static void setInitLanguage(Context context){
        SharedPreferences mySharedPreferences= context.getSharedPreferences(LANGUAGE_DATA, Activity.MODE_PRIVATE);
        String currentLanguage= mySharedPreferences.getString(CURRENT_LANGUAGE,"");

            // No saved choice yet, so derive one from the device and save it (true); otherwise
            // reapply the stored choice without rewriting it (false).
            if(currentLanguage=="") {
                //First in, get Language from system
                saveDeviceLanguage(context,Locale.getDefault());
                // Only Chinese for China or Singapore, with or without a script, maps to the China
                // locale. Any other locale containing "zh", such as zh_HK, maps to Taiwan.
                if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")&&(Locale.getDefault().getCountry().equalsIgnoreCase("CN")||Locale.getDefault().getCountry().equalsIgnoreCase("SG"))){
                    updateLanguage(context, Locale.CHINA,true);
                }else if(Locale.getDefault().toString().contains("zh")){
                    updateLanguage(context, Locale.TAIWAN,true);
                }else if(Locale.getDefault().toString().contains("en")){
                    updateLanguage(context, Locale.ENGLISH,true);
                }else{
                    // Every non-Chinese locale ends up as English, e.g. fr_FR as well as en_US.
                    updateLanguage(context, Locale.ENGLISH,true);
                }
            } else {
                if(currentLanguage.equalsIgnoreCase(Locale.CHINA.toString())) {
                    updateLanguage(context,Locale.CHINA,false);
                }else if(currentLanguage.equalsIgnoreCase(Locale.TAIWAN.toString())) {
                    updateLanguage(context,Locale.TAIWAN,false);
                }else{
                    updateLanguage(context,Locale.ENGLISH,false);
                }
            }
        // Logs the value read at the start, before any update, so on first run nothing follows the
        // colon.
        DebugLogger.i("init:currentLanguage"+currentLanguage);
    }
}
