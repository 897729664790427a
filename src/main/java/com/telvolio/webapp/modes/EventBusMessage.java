/*
 * EventBus payload: an event name and an int, plus an optional object, map or list. The factories
 * set only the name and the int, so the other three stay null until a setter is called.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.Map;

/**
 * EventBus传递的消息: eventName 为事件名, extraInt 为附带的整数(类型、位置、开关等)
 */
public class EventBusMessage {
    public String eventName;
    public int extraInt;
    private Object object;
    private Map<String, Object> mapData;
    /**
     * A raw list with no element type, so readers must cast each element themselves.
     */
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
        public static EventBusMessage factory(String eventName) {
            EventBusMessage message = new EventBusMessage();
            message.eventName = eventName;
            return message;
        }

        public static EventBusMessage factory(String eventName, int extraInt) {
            // Reuses the one-argument factory, so both factories produce messages built the same
            // way. The single-argument one leaves extraInt at 0.
            EventBusMessage message = factory(eventName);
            message.extraInt = extraInt;
            return message;
        }
    }
}
