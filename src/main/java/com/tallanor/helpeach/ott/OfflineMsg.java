/*
 * Parses an offline-message response into a result code and a list of PushMessage; all parsing
 * happens in the constructor, and the getters only return what it produced.
 */
package com.tallanor.helpeach.ott;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMsg {

    private int ret;
    /**
     * Never null; it stays empty when there is no data or when parsing stops early.
     */
    private ArrayList<PushMessage> msgs;
    private JSONObject jsonObject;

    public OfflineMsg(JSONObject jsonObject){
        this.jsonObject = jsonObject;
        msgs = new ArrayList<>();
        parseJson();
    }

    /**
     * Reads "ret", then each entry of data.msgs; every item needs msg, mid and gid. A
     * JSONException stops parsing but keeps the messages already added. If "ret" is missing, ret
     * stays 0, which callers read as success. A null object leaves ret at 0 and the list empty.
     */
    private void parseJson(){
        if(jsonObject!=null){
            try {
                ret = jsonObject.getInt("ret");
                if(jsonObject.has("data")){
                    JSONObject data = jsonObject.getJSONObject("data");
                    if(data!=null){
                        JSONArray array = data.getJSONArray("msgs");
                        for(int i=0; i<array.length(); i++){
                            JSONObject item = array.getJSONObject(i);
                            PushMessage msg = new PushMessage(item.getString(OTTConstants.KS_NET_JSON_KEY_MESSAGE_MSG), item.getLong(OTTConstants.KS_NET_JSON_KEY_MESSAGE_MID),item.getLong(OTTConstants.KS_NET_JSON_KEY_MESSAGE_GID));
                            msgs.add(msg);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getRet(){
        return ret;
    }

    public ArrayList<PushMessage> getMsgs(){
        return msgs;
    }
}
