/*
 * Event carrying an action name and an optional message, both starting as empty strings rather
 * than null; ACTION_REFRESH is the one predefined action.
 */
package com.tordeza.mika.driver.eventBus;

public class MsgEvent {
    public static final String ACTION_REFRESH = "REFRESH";

    private String mAction = "";
    private String msg = "";



    public MsgEvent(){ }
    public MsgEvent(String mAction){
        this.mAction = mAction;
    }



    public String getAction() {
        return mAction;
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
