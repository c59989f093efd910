/*
 * Outcome of a check: a pass flag and a warning message, both set by the caller. The flag is false
 * and the message null until set.
 */
package hk.com.cyroren.link.pojo;

public class ValidationResult {

    private boolean isValidate;
    private String warningMessage;

    public boolean isValidate() {
        return isValidate;
    }

    public void setValidate(boolean validate) {
        isValidate = validate;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }
}
