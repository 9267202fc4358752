package com.tallanor.helpeach.ott;

/**
 * The parsed content of a push message; ParseUtil picks the subclass from type.
 */
public class PushMessageBean {

    protected String type;
    protected String mId;

    /**
     * Leaves type and mId null, and isOrderMessage then returns false.
     */
    public PushMessageBean() {
    }

    public PushMessageBean(String type, String mId) {
        this.type = type;
        this.mId = mId;
    }

    public String getType() {
        return type;
    }

    /**
     * Order state messages are the types up to 10 and 14, as ChatReceiver sorts them.
     */
    public boolean isOrderMessage() {
        if (OTTConstants.TYPE_ORDER_DISAGREE.equals(type)) {
            return true;
        }
        try {
            // Negative numbers also count. A null or non-numeric type throws NumberFormatException
            // and gives false.
            return Integer.parseInt(type) <= 10;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
