/*
 * Creates, or returns, a logback logger that writes only to its own size-and-time rolling file, at
 * INFO level. The method is synchronized so two callers asking for the same name cannot both build
 * and attach an appender.
 */
package io.gitee.fenghlkevin.logging.config;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import org.slf4j.LoggerFactory;

/**
 * 按名称创建写入独立滚动文件的 logback Logger，同名返回同一个 Logger
 */
public class DynamicLogger {

    public static synchronized Logger createLoggerFor(String name, String file, Integer maxHistory, String maxFileSize, String maxTotalSize) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = context.getLogger(name);
        // The appender carries the logger's name, so finding it marks the logger as already
        // configured. In that case the file and size arguments of this call are ignored.
        if (logger.getAppender(name) != null) {
            return logger;
        }

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %msg%n");
        encoder.start();

        RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(context);
        appender.setName(name);
        appender.setFile(file);
        appender.setEncoder(encoder);

        SizeAndTimeBasedRollingPolicy<ILoggingEvent> policy = new SizeAndTimeBasedRollingPolicy<>();
        policy.setContext(context);
        policy.setParent(appender);
        // Files roll daily, and also within a day whenever a file passes maxFileSize. For example,
        // "api.log" rolls to "api.log.<date>.0", then ".1", and so on.
        policy.setFileNamePattern(file + ".%d{yyyy-MM-dd}.%i");
        policy.setMaxHistory(maxHistory);
        policy.setMaxFileSize(FileSize.valueOf(maxFileSize));
        policy.setTotalSizeCap(FileSize.valueOf(maxTotalSize));
        // The encoder and the policy are started before the appender, because the appender needs
        // both to be running when it starts.
        policy.start();

        appender.setRollingPolicy(policy);
        appender.start();

        logger.addAppender(appender);
        logger.setLevel(Level.INFO);
        // Turning off additivity keeps these events out of the parent and root appenders, so they
        // appear only in this file.
        logger.setAdditive(false);
        return logger;
    }
}
