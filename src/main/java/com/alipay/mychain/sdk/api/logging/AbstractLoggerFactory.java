package com.alipay.mychain.sdk.api.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out the SDK's loggers. Each logger writes through the slf4j logger of the same name, so
 * the application's slf4j binding decides where the lines go.
 */
public abstract class AbstractLoggerFactory {

    /**
     * Private, so despite abstract the class is used only through its static methods.
     */
    private AbstractLoggerFactory() {
    }

    /**
     * Gets the logger of the given name.
     *
     * @param name the logger name
     * @return the logger
     */
    public static ILogger getInstance(String name) {
        // Each call wraps a new Slf4jLogger. slf4j looks the logger up by name, so two calls with
        // one name write to the same slf4j logger.
        return new Slf4jLogger(LoggerFactory.getLogger(name));
    }

    /**
     * Gets the logger named after the given class.
     *
     * @param clazz the class
     * @return the logger
     */
    public static ILogger getInstance(Class<?> clazz) {
        return new Slf4jLogger(LoggerFactory.getLogger(clazz));
    }

    /**
     * ILogger over an slf4j Logger.
     */
    private static final class Slf4jLogger implements ILogger {

        private final Logger logger;

        private Slf4jLogger(Logger logger) {
            this.logger = logger;
        }

        @Override
        public boolean isDebugEnabled() {
            return logger.isDebugEnabled();
        }

        @Override
        public void debug(String format, Object... args) {
            // args go on as slf4j's varargs; slf4j takes a Throwable in the last place as the
            // exception and prints its stack trace.
            logger.debug(format, args);
        }

        @Override
        public void info(String format, Object... args) {
            logger.info(format, args);
        }

        @Override
        public void warn(String format, Object... args) {
            logger.warn(format, args);
        }

        @Override
        public void warn(String msg, Throwable t) {
            logger.warn(msg, t);
        }

        @Override
        public void error(String format, Object... args) {
            logger.error(format, args);
        }

        @Override
        public void error(String msg, Throwable t) {
            logger.error(msg, t);
        }
    }
}
