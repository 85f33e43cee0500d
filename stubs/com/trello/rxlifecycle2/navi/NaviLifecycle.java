// Stand-in for rxlifecycle-navi 2.x (com.trello.rxlifecycle2:rxlifecycle-navi): lifecycle providers fed by Navi 2.0 events.
package com.trello.rxlifecycle2.navi;

import com.trello.navi2.Event;
import com.trello.navi2.Listener;
import com.trello.navi2.NaviComponent;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Each provider forwards its component's Navi events into a BehaviorSubject, so a late subscriber
 * to lifecycle() first gets the latest event, and events outside the activity or fragment set are
 * dropped.
 */
public final class NaviLifecycle {

    private NaviLifecycle() {
    }

    public static LifecycleProvider<ActivityEvent> createActivityLifecycleProvider(NaviComponent source) {
        if (!source.handlesEvents(Event.CREATE, Event.START, Event.RESUME, Event.PAUSE, Event.STOP, Event.DESTROY)) {
            throw new IllegalArgumentException("NaviComponent does not handle all required activity events");
        }
        final BehaviorSubject<ActivityEvent> subject = BehaviorSubject.create();
        source.addListener(Event.ALL, new Listener<Event.Type>() {
            @Override
            public void call(Event.Type type) {
                ActivityEvent event = toActivityEvent(type);
                if (event != null) {
                    subject.onNext(event);
                }
            }
        });
        return new Provider<ActivityEvent>(subject) {
            @Override
            public <T> LifecycleTransformer<T> bindToLifecycle() {
                return RxLifecycleAndroid.bindActivity(subject);
            }
        };
    }

    public static LifecycleProvider<FragmentEvent> createFragmentLifecycleProvider(NaviComponent source) {
        if (!source.handlesEvents(Event.ATTACH, Event.CREATE, Event.CREATE_VIEW, Event.START, Event.RESUME,
                Event.PAUSE, Event.STOP, Event.DESTROY_VIEW, Event.DESTROY, Event.DETACH)) {
            throw new IllegalArgumentException("NaviComponent does not handle all required fragment events");
        }
        final BehaviorSubject<FragmentEvent> subject = BehaviorSubject.create();
        source.addListener(Event.ALL, new Listener<Event.Type>() {
            @Override
            public void call(Event.Type type) {
                FragmentEvent event = toFragmentEvent(type);
                if (event != null) {
                    subject.onNext(event);
                }
            }
        });
        return new Provider<FragmentEvent>(subject) {
            @Override
            public <T> LifecycleTransformer<T> bindToLifecycle() {
                return RxLifecycleAndroid.bindFragment(subject);
            }
        };
    }

    private static ActivityEvent toActivityEvent(Event.Type type) {
        switch (type) {
            case CREATE: return ActivityEvent.CREATE;
            case START: return ActivityEvent.START;
            case RESUME: return ActivityEvent.RESUME;
            case PAUSE: return ActivityEvent.PAUSE;
            case STOP: return ActivityEvent.STOP;
            case DESTROY: return ActivityEvent.DESTROY;
            default: return null;
        }
    }

    private static FragmentEvent toFragmentEvent(Event.Type type) {
        switch (type) {
            case ATTACH: return FragmentEvent.ATTACH;
            case CREATE: return FragmentEvent.CREATE;
            case CREATE_VIEW: return FragmentEvent.CREATE_VIEW;
            case START: return FragmentEvent.START;
            case RESUME: return FragmentEvent.RESUME;
            case PAUSE: return FragmentEvent.PAUSE;
            case STOP: return FragmentEvent.STOP;
            case DESTROY_VIEW: return FragmentEvent.DESTROY_VIEW;
            case DESTROY: return FragmentEvent.DESTROY;
            case DETACH: return FragmentEvent.DETACH;
            default: return null;
        }
    }

    private abstract static class Provider<E> implements LifecycleProvider<E> {
        private final BehaviorSubject<E> subject;

        Provider(BehaviorSubject<E> subject) {
            this.subject = subject;
        }

        @Override
        public Observable<E> lifecycle() {
            return subject.hide();
        }

        @Override
        public <T> LifecycleTransformer<T> bindUntilEvent(E event) {
            return RxLifecycle.bindUntilEvent(subject, event);
        }
    }
}
