/*
 * Backs one row of the ID list. The name is fixed at construction, while the active and alarm
 * flags start false and are changed through their setters.
 */
package com.zallenor.rt2014.UI.Settings.SettingsItem.ID;

/**
 * One row of the ID list: the ID and its active and alarm flags.
 */
public class Model {
    private final String name;
    /**
     * The two flags are independent; setting one never changes the other.
     */
    private boolean selected_activ;
    private boolean selected_alarm;

    public Model(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected_activ() {
        return selected_activ;
    }

    public void setSelected_activ(boolean selected_activ) {
        this.selected_activ = selected_activ;
    }

    public boolean isSelected_alarm() {
        return selected_alarm;
    }

    public void setSelected_alarm(boolean selected_alarm) {
        this.selected_alarm = selected_alarm;
    }
}
