package com.alipay.mychain.sdk.task;

import com.alipay.mychain.sdk.utils.ExecutorUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The type Timer task manager.
 */
public class TimerTaskManager {
    /**
     * Read and incremented only inside synchronized(this), so concurrent registrations get
     * distinct ids.
     */
    private Long currentTaskId = 0L;
    /**
     * Each id maps to a one-entry map from TimerTaskType ordinal to the task.
     */
    private Map<Long, Map<Integer, AbstractTask>> taskMap = new ConcurrentHashMap<>();
    private ScheduledExecutorService executor = ExecutorUtils.getScheduledExecutorService("TimerTaskManager");

    /**
     * Start timer task.
     */
    public void startTimerTask() {
        // Polls every 100 ms after a 10 ms delay. Catching Throwable keeps one failed pass from
        // cancelling the periodic schedule.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    processTask();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 10, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Shutdown.
     */
    public void shutdown() {
        // Tasks are dropped first, so a pass already under way skips them through isExist.
        clearTask();
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    private void processTask() {
        Map<Long, Map<Integer, AbstractTask>> tasks;
        synchronized (this) {
            // Iterates a copy, so tasks may register or unregister, even from inside run(),
            // without disturbing this loop.
            tasks = new ConcurrentHashMap<>(taskMap);
        }

        for (Map.Entry<Long, Map<Integer, AbstractTask>> item : tasks.entrySet()) {
            Long taskId = item.getKey();
            // Skips tasks unregistered after the copy was taken.
            if (!isExist(taskId)) {
                continue;
            }

            Map<Integer, AbstractTask> abstractTaskMap = item.getValue();
            AbstractTask task = abstractTaskMap.values().iterator().next();
            // Strictly later than the deadline.
            if (System.currentTimeMillis() > task.getNextTime()) {
                // The deadline advances from the previous deadline, not from now. A late pass
                // keeps the schedule, and a task several intervals behind runs once per pass until
                // it catches up.
                task.setNextTime(task.getNextTime() + task.getInterval());
                try {
                    task.run();
                } catch (Throwable e) {
                    if (task.getLogger() != null) {
                        task.getLogger().error(e.getMessage(), e);
                    }
                }
                // ONCE tasks are removed after their first run, even when run() threw.
                if (task.getType().equals(TaskType.ONCE)) {
                    unRegisterTask(taskId);
                }
            }
        }
    }

    /**
     * The enum Timer task type.
     */
    public enum TimerTaskType {
        /**
         * System task timer task type.
         */
        SYSTEM_TASK,

        /**
         * Anchor task timer task type.
         */
        ANCHOR_TASK,
    }

    /**
     * Register task long.
     *
     * @param task          the task
     * @param timerTaskType the timer task type
     * @return the long
     */
    public long registerTask(AbstractTask task, TimerTaskType timerTaskType) {
        if (task == null) {
            return 0L;
        }

        Long taskId;
        synchronized (this) {
            taskId = currentTaskId;
            currentTaskId++;
        }

        Map<Integer, AbstractTask> taskMap = new HashMap<>();
        taskMap.put( timerTaskType.ordinal(), task);
        this.taskMap.put(taskId, taskMap);
        return taskId;
    }

    /**
     * UnRegister task.
     *
     * @param taskId        the task id
     * @param timerTaskType the timer task type
     */
    public void unRegisterTask(long taskId, TimerTaskType timerTaskType) {
        // Removal is by id alone; the type argument does not change which entry goes.
        taskMap.remove(taskId);
    }

    /**
     * Register task long.
     *
     * @param task the task
     * @return the long
     */
    public Long registerTask(AbstractTask task) {
        return registerTask(task, TimerTaskType.SYSTEM_TASK);
    }

    /**
     * Un register task.
     *
     * @param taskId the task id
     */
    public void unRegisterTask(long taskId) {
        unRegisterTask(taskId, TimerTaskType.SYSTEM_TASK);
    }

    private boolean isExist(Long taskId) {
        return taskMap.containsKey(taskId);
    }

    private void clearTask() {
        taskMap.clear();
    }

    /**
     * Gets task by type.
     *
     * @param taskType the task type
     * @return the task by type
     */
    public AbstractTask getTaskByType(int taskType) {
        Iterator<Map.Entry<Long, Map<Integer, AbstractTask>>> taskEntry = taskMap.entrySet().iterator();
        while (taskEntry.hasNext()) {
            Map.Entry<Long, Map<Integer,AbstractTask>> entry = taskEntry.next();
            // taskType is compared against TimerTaskType ordinals. With several matching tasks,
            // the first in the map's unspecified iteration order wins.
            if (entry.getValue().keySet().contains(taskType)) {
                return entry.getValue().get(taskType);
            }
        }
        return null;
    }

}
