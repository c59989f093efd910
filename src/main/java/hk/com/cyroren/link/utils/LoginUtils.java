/*
 * Keeps login state and consent to the registration agreement in one private SharedPreferences
 * file, and checks the format of usernames and passwords. A stored token that is not blank is what
 * counts as being logged in, and logging out stores null in its place. The agreement version the
 * user last accepted is compared with the version held in TheLinkApiConfig.globalVersionSettings.
 * When the accepted version is older, clearLoginIfAgreeRegAgreementOutdated logs the user out.
 */
package hk.com.cyroren.link.utils;

import android.content.Context;
import android.content.SharedPreferences;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUtils {
    private static final String THE_LINK_LOGIN_DATA = "THE_LINK_LOGIN_DATA";
    private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    private static final String KEY_LAST_AGREE_REG_AGREEMENT_VERSION = "KEY_LAST_AGREE_REG_AGREEMENT_VERSION";


    /**
     * commit writes synchronously, so a later getAccessToken sees the new value. Both methods lock
     * on the class. Storing null makes getString fall back to its null default.
     */
    public synchronized static void setAccessToken(Context mContext, String token) {
        SharedPreferences settings = mContext.getSharedPreferences(THE_LINK_LOGIN_DATA, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_ACCESS_TOKEN, token);
        editor.commit();
    }

    public synchronized static String getAccessToken(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(THE_LINK_LOGIN_DATA, 0);
        DebugLogger.i("LoginUtils", "getAccessToken");
        return settings.getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * A token made only of whitespace counts as logged out: "  " trims to length 0.
     */
    public static boolean isLogin(Context mContext) {
        String token = getAccessToken(mContext);
        return token != null && token.trim().length() > 0;
    }

    public static void clearToken(Context mContext) {
        setAccessToken(mContext, null);
    }

    public static boolean isValidUsername(String name) {
        // Lowercase letters and digits only, at least USERNAME_MIN_LENGTH (6) characters: "abc123"
        // passes, "Abc123" and "abc12" fail.
        String regex = "^[a-z0-9]{" + TheLinkConstant.USERNAME_MIN_LENGTH + ",}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * Rejects any password that contains a space character, though tabs are not checked. Also
     * rejects any password shorter than PASSWORD_MIN_LENGTH.
     */
    public static boolean isValidPassword(String password) {
        String pattern = " ";
        return !password.contains(pattern) && password.length() >= TheLinkConstant.PASSWORD_MIN_LENGTH;
    }




    /**
     * globalVersionSettings must be set before this call, because here it is read without the null
     * check used in isLastAgreeRegAgreementUpdated.
     */
    public static void storeAgreeCurrentRegAgreementVersion(Context mContext){
        int currentReg = TheLinkApiConfig.globalVersionSettings.getRegAgreementVersion();
        storeLastAgreeRegAgreementVersion(mContext,currentReg);
    }

    private static void storeLastAgreeRegAgreementVersion(Context mContext, int version) {
        SharedPreferences settings = mContext.getSharedPreferences(THE_LINK_LOGIN_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_LAST_AGREE_REG_AGREEMENT_VERSION, version);
        editor.commit();
    }

    private static int getLastAgreeRegAgreementVersion(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences(THE_LINK_LOGIN_DATA, Context.MODE_PRIVATE);
        // The default of -1 marks a user who never agreed, so any current version of 0 or more
        // counts as newer.
        return settings.getInt(KEY_LAST_AGREE_REG_AGREEMENT_VERSION, -1);
    }

    /**
     * Returns true only when version settings are loaded and the stored version is at least the
     * current one. Example: stored 2 and current 3 gives false; stored 3 and current 3 gives true.
     * With no settings loaded it returns false.
     */
    public static boolean isLastAgreeRegAgreementUpdated(Context context) {
        boolean isUpdated = false;
        if(TheLinkApiConfig.globalVersionSettings !=null) {
            int currentReg = TheLinkApiConfig.globalVersionSettings.getRegAgreementVersion();
            int lastReg = getLastAgreeRegAgreementVersion(context);
            if(lastReg >= currentReg){
                isUpdated = true;
            }
        }
        return isUpdated;
    }

    /**
     * Because missing version settings make the check above false, a logged-in user is also logged
     * out when globalVersionSettings is null.
     */
    public static void clearLoginIfAgreeRegAgreementOutdated(Context mContext){
        if(LoginUtils.isLogin(mContext) && !LoginUtils.isLastAgreeRegAgreementUpdated(mContext)){
            LoginUtils.clearToken(mContext);
        }
    }


}
