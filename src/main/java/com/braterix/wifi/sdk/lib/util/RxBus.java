package com.braterix.wifi.sdk.lib.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * Tag-keyed event bus. Each register call gets its own processor under the tag; post hands the value
 * to every processor registered under that tag.
 */
public class RxBus {

    private static volatile RxBus instance;

    private final ConcurrentHashMap<Object, List<FlowableProcessor<Object>>> processorMap = new ConcurrentHashMap<>();

    private RxBus() {
    }

    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * The class only names what the subscriber expects; values are not filtered by it, because
     * some tags receive other types (a Boolean is posted to "update_layout", registered as List).
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> FlowableProcessor<T> register(Object tag, Class<?> clazz) {
        List<FlowableProcessor<Object>> processors = processorMap.get(tag);
        if (processors == null) {
            processors = new CopyOnWriteArrayList<>();
            List<FlowableProcessor<Object>> existing = processorMap.putIfAbsent(tag, processors);
            if (existing != null) {
                processors = existing;
            }
        }
        FlowableProcessor<Object> processor = PublishProcessor.create().toSerialized();
        processors.add(processor);
        return (FlowableProcessor<T>) (FlowableProcessor<?>) processor;
    }

    public synchronized void unregister(Object tag, FlowableProcessor<?> processor) {
        List<FlowableProcessor<Object>> processors = processorMap.get(tag);
        if (processors != null) {
            processors.remove(processor);
            if (processors.isEmpty()) {
                processorMap.remove(tag, processors);
            }
        }
    }

    public void post(Object tag, Object content) {
        List<FlowableProcessor<Object>> processors = processorMap.get(tag);
        if (processors != null) {
            for (FlowableProcessor<Object> processor : processors) {
                processor.onNext(content);
            }
        }
    }
}
