/*
 * Runs registered tasks from one scheduled thread that polls every 100 ms after a 10 ms start
 * delay. Tasks sit in a concurrent map keyed by an increasing id. Each poll copies the map and
 * runs any task whose next time has passed, first advancing that time by the task's interval, and
 * drops ONCE tasks after their run. Nothing runs until startTimerTask is called, and shutdown
 * clears all tasks before stopping the executor.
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

public class TimerTaskManager {
    private final static Logger logger = LoggerFactory.getLogger(TimerTaskManager.class);
    private Long currentTaskId = 0l;
    private Map<Long, AbstractTask> taskMap = new ConcurrentHashMap<Long, AbstractTask>();
    private ScheduledExecutorService executor = ExecutorUtils.getScheduledExecutorService("TimerTaskManager");

    public void startTimerTask() {
        executor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {
                    processTask();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 10, 100, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        clearTask();
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    private void processTask() {
        Map<Long, AbstractTask> tmpTasks = null;
        synchronized (this) {
            // Works on a copy so tasks may register or unregister during the loop; the isExist
            // check below skips any removed since the copy.
            tmpTasks = new ConcurrentHashMap<Long, AbstractTask>(taskMap);
        }
        for (Map.Entry<Long, AbstractTask> item : tmpTasks.entrySet()) {
            Long taskId = item.getKey();
            if (!isExist(taskId)) {
                continue;
            }
            AbstractTask task = item.getValue();
            if ((System.currentTimeMillis() > task.getNextTime())) {
                // The next time grows from the old one, not from now, so a late task runs once per
                // poll until caught up: with nextTime 1000 and interval 500, polls at 2300, 2400,
                // 2500 and 2600 each run it, leaving nextTime 3000.
                task.setNextTime(task.getNextTime() + task.getInterval().intValue());
                try {
                    task.run();
                } catch (Throwable e) {
                    logger.error(e.getMessage(), e);
                }
                if (task.getType().equals(TaskType.ONCE)) {
                    unRegisterTask(taskId);
                }
            }
        }
    }


    /**
     * 注册定时任务
     */
    public Long registerTask(AbstractTask task) {
        // A null task is not stored and yields 0.
        if (task == null) {
            return 0l;
        }
        Long taskId = 0l;
        // The lock makes reading and incrementing the id one step, so each stored task gets a
        // distinct id, starting at 0.
        synchronized (this) {
            taskId = this.currentTaskId;
            this.currentTaskId = this.currentTaskId + 1;
        }

        taskMap.put(taskId, task);
        return taskId;
    }

    /**
     * 注销定时任务
     */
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
