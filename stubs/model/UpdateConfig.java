// Stand-in for UpdateAppUtils 2.x (com.github.teprinciple:UpdateAppUtils) model.UpdateConfig: how an update is offered.
package model;

public class UpdateConfig {

    private boolean force = false;
    private boolean checkWifi = false;
    private boolean showNotification = true;

    public boolean getForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean getCheckWifi() {
        return checkWifi;
    }

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }
}
