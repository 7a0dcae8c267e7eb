/*
 * A process-wide event bus for the meet screens, made of one static Otto Bus created with
 * ThreadEnforcer.ANY, so posting and registering are allowed from any thread. Otto delivers each
 * posted event to the registered methods that subscribe to its class. register and unregister
 * consult a list of registered objects, so repeating either call does nothing. The nested event
 * classes share an int type fixed at construction and an optional payload, and differ in the
 * public slots they carry.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;

public abstract class MeetEventBus {
    /**
     * ThreadEnforcer.ANY turns off Otto's main-thread check for this bus.
     */
    private static final Bus eventBus = new Bus(ThreadEnforcer.ANY);
    /**
     * Makes register and unregister safe to repeat. Otto throws when unregistering an object
     * that is not registered. Membership is tested with equals.
     */
    private static ArrayList registeredObjects = new ArrayList();

    private static Bus getBus() {
        return eventBus;
    }

    public static void post(Object event) {
        getBus().post(event);
    }

    public static void register(Object object) {
        if (registeredObjects.indexOf(object) == -1) {
            // Otto is called before the list is updated, so an object whose registration throws is
            // not recorded.
            getBus().register(object);
            registeredObjects.add(object);
        }

    }

    public static void unregister(Object object) {
        if (registeredObjects.indexOf(object) != -1) {
            getBus().unregister(object);
            // remove(Object) drops the first element equal to the object.
            registeredObjects.remove(object);
        }

    }

    /**
     * A private base, so subscribers declare handlers for the public subclasses. type is set once
     * by the constructor, and payload stays null until setPayload.
     */
    private abstract static class BusEvent {
        private int type;
        private Object payload;

        protected BusEvent(int type) {
            this.type = type;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public Object getPayload() {
            return this.payload;
        }

        public int getType() {
            return this.type;
        }
    }

    public static class SimpleEvent extends MeetEventBus.BusEvent {
        public SimpleEvent(int type) {
            super(type);
        }
    }

    public static class PayloadEvent extends MeetEventBus.BusEvent {
        /**
         * This public value is a separate field from the inherited payload, so setting one leaves
         * the other unchanged.
         */
        public Object value;

        public PayloadEvent(int type) {
            super(type);
        }
    }

    public static class EmptyEvent extends MeetEventBus.BusEvent {
        public EmptyEvent(int type) {
            super(type);
        }
    }

    public static class ObjectEvent extends MeetEventBus.BusEvent {
        public Object data;

        public ObjectEvent(int type) {
            super(type);
        }
    }

    public static class PairEvent extends MeetEventBus.BusEvent {
        public Object first;
        public Object second;

        /**
         * The constructor is protected, so code outside this package can create a PairEvent only
         * through a subclass.
         */
        protected PairEvent(int type) {
            super(type);
        }
    }

    public static class QuadEvent extends MeetEventBus.BusEvent {
        public Object first;
        public Object second;
        public Object third;
        public Object fourth;

        public QuadEvent(int type) {
            super(type);
        }
    }

    public static class SingleEvent extends MeetEventBus.BusEvent {
        public Object value;

        public SingleEvent(int type) {
            super(type);
        }
    }

    /**
     * roster is typed as SessionRoster, and extra can hold any object.
     */
    public static class RosterEvent extends MeetEventBus.BusEvent {
        public SessionRoster roster;
        public Object extra;

        public RosterEvent(int type) {
            super(type);
        }
    }
}
