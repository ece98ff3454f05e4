package com.alipay.mychain.sdk.task;

import com.alipay.mychain.sdk.api.logging.ILogger;

import java.io.Serializable;

/**
 * The type Abstract task.
 */
public abstract class AbstractTask implements Serializable {
    protected TaskType type = TaskType.ALWAYS;
    protected ILogger logger;
    private Integer interval = 1000;
    /**
     * Field initialisers run before the constructor body, so this first deadline uses the 1000 ms
     * default and is then replaced.
     */
    private Long nextTime = interval + System.currentTimeMillis();

    /**
     * Instantiates a new Abstract task.
     *
     * @param interval the interval
     * @param type     the type
     * @param logger   the logger
     */
    public AbstractTask(Integer interval, TaskType type, ILogger logger) {
        this.interval = interval;
        this.type = type;

        // First run is due one interval after construction: interval 500 created at time T is due
        // after T+500. A null interval throws NullPointerException on unboxing.
        this.nextTime = interval + System.currentTimeMillis();
        this.logger = logger;
    }

    /**
     * Run.
     */
    public abstract void run();

    /**
     * Gets next time.
     *
     * @return the next time
     */
    public Long getNextTime() {
        return nextTime;
    }

    /**
     * Sets next time.
     *
     * @param nextTime the next time
     */
    public void setNextTime(Long nextTime) {
        this.nextTime = nextTime;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public TaskType getType() {
        return type;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(TaskType type) {
        this.type = type;
    }

    /**
     * Gets interval.
     *
     * @return the interval
     */
    public Integer getInterval() {
        return interval;
    }

    /**
     * Sets interval.
     *
     * @param interval the interval
     */
    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    /**
     * Gets logger.
     *
     * @return the logger
     */
    public ILogger getLogger() {
        return logger;
    }

    /**
     * Sets logger.
     *
     * @param logger the logger
     */
    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}
