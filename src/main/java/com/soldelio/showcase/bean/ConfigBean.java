package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable setting row: type names the setting and desc holds its value as a String.
 */
public class ConfigBean extends BaseBean implements Serializable {

    /**
     * A fixed id keeps objects written before a compatible field change readable.
     */
    private static final long serialVersionUID = 6733131366023003391L;

    /**
     * The setting's name, e.g. configuration, date_format or modify_price; no values are checked
     * here.
     */
    private String type;

    /**
     * The value as given; for configuration it is a comma-separated list that readers split.
     */
    private String desc;

    /**
     * Both are stored as given; neither is parsed or checked.
     */
    private String clientId;

    private String updateDate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

}
