package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.Map;

/**
 * EventBus传递的消息: flag1 为事件名, flage2 为附带的整数(类型、位置、开关等)
 */
public class EventBusMessage {
    public String flag1;
    public int flage2;
    private Object object;
    private Map<String, Object> mapData;
    private ArrayList args;

    public EventBusMessage() {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Map<String, Object> getMapData() {
        return mapData;
    }

    public void setMapData(Map<String, Object> mapData) {
        this.mapData = mapData;
    }

    public ArrayList getArgs() {
        return args;
    }

    public void setArgs(ArrayList args) {
        this.args = args;
    }

    public static class Factory {
        public static EventBusMessage factory(String flag1) {
            EventBusMessage message = new EventBusMessage();
            message.flag1 = flag1;
            return message;
        }

        public static EventBusMessage factory(String flag1, int flage2) {
            EventBusMessage message = factory(flag1);
            message.flage2 = flage2;
            return message;
        }
    }
}
