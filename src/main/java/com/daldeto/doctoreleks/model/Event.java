/*
 * Immutable message carrying a sender name, an EventType and an optional payload; the two-argument
 * constructor leaves the payload null.
 */
package com.daldeto.doctoreleks.model;

public class Event {
    private final String mSender;
    private final EventType mEventType;
    private final Object mData;

    public Event(String sender, EventType eventType) {
        mSender = sender;
        mEventType = eventType;
        mData = null;
    }

    public Event(String sender, EventType eventType, Object data){
        mSender = sender;
        mEventType = eventType;
        mData = data;
    }

    public String getSender() {
        return mSender;
    }

    public Object getData() {
        return mData;
    }

    public EventType getEventType() {
        return mEventType;
    }
}
