package www.yiba.com.wifimap.util;

import io.reactivex.l;

import java.util.concurrent.TimeUnit;

public class Countdown {
    // 根据数量界定，返回剩余时间
    public static l<Integer> createCountdown(int duration) {
        // Negative durations are clamped to 0.
        if(duration < 0){
            duration = 0;
        }
        final int total = duration;
        l<Integer> countdown = l.b(0L, 1L, TimeUnit.SECONDS)
                .h(io.reactivex.t.b.a_2.a())
                .e(io.reactivex.t.b.a_2.a())
                .d(new io.reactivex.v.h<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) throws Exception {
                        // Maps tick n to seconds remaining. Duration 3 gives 3, 2, 1, 0 for ticks
                        // 0 through 3.
                        return total - aLong.intValue();
                    }
                }).i(duration + 1);
        return countdown;
    }

}
