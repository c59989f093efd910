package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

/**
 * A member's profile as returned by login, and the form values of the registration and member
 * details screens. agreePromo and agreeTerms are null until chosen.
 */
public class MemberData {
    private String userName;
    private String email;
    private Boolean agreePromo;
    private Boolean agreeTerms;
    private String oldPW;
    private String newPW;
    private String pwConfirm;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getAgreePromo() {
        return agreePromo;
    }

    public void setAgreePromo(Boolean agreePromo) {
        this.agreePromo = agreePromo;
    }

    public Boolean getAgreeTerms() {
        return agreeTerms;
    }

    public void setAgreeTerms(Boolean agreeTerms) {
        this.agreeTerms = agreeTerms;
    }

    public String getOldPW() {
        return oldPW;
    }

    public void setOldPW(String oldPW) {
        this.oldPW = oldPW;
    }

    public String getNewPW() {
        return newPW;
    }

    public void setNewPW(String newPW) {
        this.newPW = newPW;
    }

    public String getPwConfirm() {
        return pwConfirm;
    }

    public void setPwConfirm(String pwConfirm) {
        this.pwConfirm = pwConfirm;
    }

    /**
     * Reads the keys the register call sends: "username", "email" and "receivePromotions".
     * agreePromo stays null when "receivePromotions" is missing. Returns null only for null input.
     */
    public static MemberData parseFrom(JSONObject rootJO) {
        MemberData memberData = null;
        if (rootJO != null) {
            memberData = new MemberData();
            memberData.setUserName(rootJO.optString("username"));
            memberData.setEmail(rootJO.optString("email"));
            if (rootJO.has("receivePromotions")) {
                memberData.setAgreePromo(rootJO.optBoolean("receivePromotions"));
            }
        }
        return memberData;
    }
}
