package www.yiba.com.wifimap.stats;

import com.braterix.wifi.sdk.lib.util.RxBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.FlowableProcessor;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * The tag bus of the map and location code, in RxJava 1 form. It is the SDK's {@link RxBus}
 * under another face: a value posted here reaches RxBus's subscribers of the tag, and a value
 * posted on RxBus reaches the Observables registered here.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    /** Each Observable handed out by register, with the RxBus processor behind it. */
    private final Map<Observable<?>, FlowableProcessor<?>> processors = new ConcurrentHashMap<>();

    protected EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    public <T> Observable<T> register(String tag, Class<T> clazz) {
        final FlowableProcessor<T> processor = RxBus.get().register(tag, clazz);
        Observable<T> observable = Observable.unsafeCreate(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                final Disposable disposable = processor.subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T value) {
                        subscriber.onNext(value);
                    }
                });
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        disposable.dispose();
                    }
                }));
            }
        });
        processors.put(observable, processor);
        return observable;
    }

    public void unregister(String tag, Observable<?> observable) {
        if (observable == null) {
            return;
        }
        FlowableProcessor<?> processor = processors.remove(observable);
        if (processor != null) {
            RxBus.get().unregister(tag, processor);
        }
    }

    public void post(String tag, Object content) {
        RxBus.get().post(tag, content);
    }
}
