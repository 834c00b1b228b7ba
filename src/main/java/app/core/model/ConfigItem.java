/*
 * Plain holder for one set of config texts, filled through setters and read through getters; each
 * field stays null until it is set. PrivacyPolicyActivity shows getPrivacyPolicy of the first item
 * of AdLoaderActivity.beatItems.
 */
package app.core.model;

/**
 * The config's "beatpop" texts: the server alert (title, link, message), the rate banner flag,
 * the privacy policy and the two terms pages.
 */
public class ConfigItem {
    /**
     * The rate banner flag is kept as text, not parsed to a boolean.
     */
    private String alertTitle, rateHomeFlag, alertUrl, alertMessage;
    private String privacyPolicy, termsPage, termsIndex, drects;

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getRateHomeFlag() {
        return rateHomeFlag;
    }

    public void setRateHomeFlag(String rateHomeFlag) {
        this.rateHomeFlag = rateHomeFlag;
    }

    public String getAlertUrl() {
        return alertUrl;
    }

    public void setAlertUrl(String alertUrl) {
        this.alertUrl = alertUrl;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    /**
     * Holds markup: PrivacyPolicyActivity wraps it in an HTML body and renders it in a WebView.
     */
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getTermsPage() {
        return termsPage;
    }

    public void setTermsPage(String termsPage) {
        this.termsPage = termsPage;
    }

    public String getTermsIndex() {
        return termsIndex;
    }

    public void setTermsIndex(String termsIndex) {
        this.termsIndex = termsIndex;
    }

    public void setDrects(String drects) {
        this.drects = drects;
    }
}
