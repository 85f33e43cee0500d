// Stand-in for UpdateAppUtils 2.x (com.github.teprinciple:UpdateAppUtils) model.UiConfig: the look of the update dialog.
package model;

public class UiConfig {

    private String uiType = "SIMPLE";
    private String cancelBtnText = "暂不更新";

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public String getCancelBtnText() {
        return cancelBtnText;
    }

    public void setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
    }
}
