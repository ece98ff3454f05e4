/*
 * Runs registered AbstractTasks on one scheduled thread that polls every 100 ms, after a 10 ms
 * initial delay. On each poll it copies the task map, runs each task whose next time has passed,
 * and moves that time forward by the task's interval. ONCE tasks are removed after their first
 * run, and shutdown clears all tasks and stops the executor.
 */
package com.evrifen.mychain.baas.tool.restclient.task;

import com.alipay.mychain.sdk.task.AbstractTask;
import com.alipay.mychain.sdk.task.TaskType;
import com.alipay.mychain.sdk.utils.ExecutorUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务管理器
 *
 */
public class TimerTaskManager {
    private static final Logger logger = LoggerFactory.getLogger(TimerTaskManager.class);

    /**
     * This is the next ID to hand out. It starts at 0 and changes only under the lock on this.
     */
    private Long currentTaskId = 0L;
    private Map<Long, AbstractTask> taskMap = new ConcurrentHashMap();
    private ScheduledExecutorService executor = ExecutorUtils.getScheduledExecutorService("TimerTaskManager");
    /**
     * 定时任务定时器
     */
    public void startTimerTask() {
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    // Catching Throwable here matters, because scheduleAtFixedRate stops all later
                    // runs once a run throws.
                    processTask();
                } catch (Throwable e) {
                    logger.warn("startTimerTask exception:",e);
                }
            }
        },10,100, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        // The executor is shut down rather than paused, so calling startTimerTask again afterwards
        // will be rejected.
        clearTask();
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * 定时处理任务
     */
    private void processTask() {
        final Map<Long, AbstractTask> tasks;
        // copy current tasks
        synchronized (this) {
            // A snapshot is taken so that tasks registered during this pass wait for the next
            // tick.
            tasks = new ConcurrentHashMap(taskMap);
        }
        // execute task
        for (Map.Entry<Long, AbstractTask> item : tasks.entrySet()) {
            final Long taskId = item.getKey();
            // A task removed after the snapshot was taken is skipped here, so it will not run
            // again.
            if (!isExist(taskId)) {
                continue;
            }
            AbstractTask task = item.getValue();
            // 到达执行时间
            if (System.currentTimeMillis() > task.getNextTime()) {
                // The next time moves forward from the old nextTime, not from now. For example,
                // with nextTime 1000, interval 50 and now 1200, it becomes 1050, so a late task
                // fires on the following ticks until it catches up.
                task.setNextTime(task.getNextTime() + task.getInterval());
                try {
                    task.run();
                } catch (Throwable e) {
                    logger.error(e.getMessage(), e);
                }

                // 一次性任务直接删除
                if (task.getType().equals(TaskType.ONCE)) {
                    // A ONCE task is removed even when its run threw.
                    unRegisterTask(taskId);
                }
            }
        }
    }

    public Long registerTask(AbstractTask task) {
        if (task == null) {
            // A null task is not stored, and 0 is returned for it.
            return 0L;
        }

        Long taskId;

        synchronized (this) {
            // Reading and incrementing under one lock means concurrent callers never get the same
            // ID.
            taskId = currentTaskId;
            currentTaskId++;
        }
        taskMap.put(taskId, task);

        return taskId;
    }

    public void unRegisterTask(long taskId) {
        taskMap.remove(taskId);
    }

    private boolean isExist(Long taskId) {
        return taskMap.containsKey(taskId);
    }

    private void clearTask() {
        taskMap.clear();
    }
}
