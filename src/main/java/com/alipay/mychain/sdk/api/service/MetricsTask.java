/*
 * Counts queries and transactions through incQpsCnt and incTpsCnt, and each run converts the
 * counts since the previous run into per-second rates and logs them. getAndSet resets each counter
 * atomically, so increments made during run fall into the next window.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.task.AbstractTask;
import com.alipay.mychain.sdk.task.TaskType;

import java.util.concurrent.atomic.AtomicLong;

public class MetricsTask extends AbstractTask {
    private final AtomicLong msgQpsCnt = new AtomicLong(0);
    private final AtomicLong msgTpsCnt = new AtomicLong(0);

    private volatile Long lastTime;

    public MetricsTask(Integer interval, TaskType type, ILogger logger)
    {
        super(interval, type, logger);
        lastTime = System.currentTimeMillis();
    }

    public void incQpsCnt() {
        msgQpsCnt.getAndIncrement();
    }

    public void incTpsCnt() {
        msgTpsCnt.getAndIncrement();
    }

    @Override
    public void run() {
        Long now = System.currentTimeMillis();
        // If no millisecond has passed, the run is skipped to avoid dividing by zero, and the
        // counts carry into the next window.
        if (now.equals(lastTime)) {
            return;
        }
        Long msgQpsLast = msgQpsCnt.getAndSet(0);
        Long msgTpsLast = msgTpsCnt.getAndSet(0);
        Long gap = now - lastTime;

        lastTime = now;
        // Multiplying by 1000 turns the per-millisecond gap into per-second rates. For example, 30
        // queries over 1500 ms gives 20.0.
        double qps = (msgQpsLast*1000 + 0.0)/gap;
        double tps = (msgTpsLast*1000 + 0.0)/gap;
        logger.info("[SDK_METRICS],[QPS],{}", qps);
        logger.info("[SDK_METRICS],TPS,{}", tps);
    }
}
