/*
 * Holds one process-wide atomic counter that starts at zero and is read through getCount.
 */
package app.aws.cognito;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestCounter {
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int getCount() {
        return counter.get();
    }
}
