package www.yiba.com.wifimap.util;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Emits a countdown once per second on the Android main thread, from duration down to 0. A
 * negative duration is clamped to 0. take(duration + 1) ends the stream after the zero tick, so 3
 * yields 3, 2, 1, 0.
 */
public class Countdown {
    // 根据数量界定，返回剩余时间
    public static Observable<Integer> createCountdown(int duration) {
        if(duration < 0){
            duration = 0;
        }
        final int total = duration;
        Observable<Integer> countdown = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new io.reactivex.functions.Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) throws Exception {
                        return total - aLong.intValue();
                    }
                }).take(duration + 1);
        return countdown;
    }

}
