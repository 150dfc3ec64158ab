/*
 * When log.api.enabled is true, registers a servlet filter that runs before all others and logs
 * traffic for request URIs that match any comma-separated Ant pattern in log.api.pattern. For a
 * matching URI it caches the request and response bodies, runs the rest of the chain, and writes
 * one request line and one response line to a per-URI logger obtained from DynamicLogger. It then
 * copies the cached body to the real response. Other URIs pass through unwrapped. The filter bean
 * reaches the registration bean through the "LogRequestConfig" qualifier.
 */
package io.gitee.fenghlkevin.logging.config;

import ch.qos.logback.classic.Logger;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.servlet.ServletUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;

@Configuration
@ConditionalOnProperty(prefix = "log.api", name = "enabled", havingValue = "true", matchIfMissing = false)
public class LogRequestConfig {

    /**
     * Fallback directory used when the log.api.path value is blank.
     */
    private final static String LOG_PATH = "./logs/api";

    @Value("${log.api.path:./logs/api}")
    private String logPath;

    /**
     * The empty default makes shouldFilter return false for every URI, so nothing is logged until
     * patterns are configured.
     */
    @Value("${log.api.pattern:}")
    private String dpUrlPatterns;

    @Value("${log.api.appender.max-history:3}")
    private Integer maxHistoryDay;

    @Value("${log.api.appender.max-file-size:100MB}")
    private String maxFileSize;

    @Value("${log.api.appender.max-total-size:1GB}")
    private String maxTotalSize;

    /**
     * 用于模式匹配的工具类
     */
    private final AntPathMatcher pathMatcher = new AntPathMatcher();

    @Bean
    @Qualifier("LogRequestConfig")
    public OncePerRequestFilter contentCachingRequestFilter() {
        return new OncePerRequestFilter() {

            @Override
            protected void doFilterInternal(HttpServletRequest request,
                                            HttpServletResponse response,
                                            FilterChain filterChain) throws ServletException, IOException {
                String requestURI = request.getRequestURI();
                if (shouldFilter(requestURI)) {
                    // The same id tags both log lines so a request can be paired with its
                    // response.
                    String id = IdUtil.getSnowflakeNextIdStr();
                    String ip = ServletUtil.getClientIP(request);
                    ContentCachingRequestWrapper wrappedRequest = new ContentCachingRequestWrapper(request);
                    ContentCachingResponseWrapper wrappedResponse = new ContentCachingResponseWrapper(response);

                    try {
                        // The request wrapper caches only the body bytes that downstream code
                        // reads. The response wrapper holds all output until copyBodyToResponse is
                        // called.
                        filterChain.doFilter(wrappedRequest, wrappedResponse);
                    } catch (IOException | ServletException | RuntimeException e) {
                        // 已缓存的响应内容仍写回客户端
                        wrappedResponse.copyBodyToResponse();
                        // On failure the cached output is flushed first, then the exception is
                        // rethrown, so no log lines are written for this request.
                        throw e;
                    }

                    // Slashes become dots and the leading dot is dropped, e.g. "/api/user/list"
                    // becomes "api.user.list", which gives "./logs/api/api.api.user.list.log".
                    String appenderName = requestURI.replaceAll("/", ".").substring(1);

                    // This assigns the shared field, so the fallback persists for all later
                    // requests.
                    if (StrUtil.isBlank(logPath))
                        logPath = LOG_PATH;

                    String file = logPath + "/api." + appenderName + ".log";
                    Logger logger = DynamicLogger.createLoggerFor(appenderName, file, maxHistoryDay, maxFileSize, maxTotalSize);

                    Map<String, String[]> parameterMap = wrappedRequest.getParameterMap();
                    StringBuilder sb = new StringBuilder();
                    if (ObjUtil.isNotEmpty(parameterMap)) {
                        parameterMap.forEach((key, values) -> {
                            if (ObjUtil.isNotEmpty(values)) {
                                // Only the first value of each parameter is kept, and every entry
                                // ends with a comma, e.g. "a:1,b:2,".
                                sb.append(key).append(":").append(values[0]).append(",");
                            }
                        });
                    }

                    // The bytes are decoded with the platform default charset.
                    logger.info("http request:[{}][{}][{}][{}]{}", ip, id, request.getRequestURI(), sb.toString(), new String(wrappedRequest.getContentAsByteArray()));
                    logger.info("http response:[{}][{}]{}", ip, id, new String(wrappedResponse.getContentAsByteArray()));

                    // This must come after the response bytes are read for logging; without it the
                    // client receives an empty body.
                    wrappedResponse.copyBodyToResponse();
                } else {
                    filterChain.doFilter(request, response);
                }
            }

            // 检查请求URI是否匹配任何一个模式
            private boolean shouldFilter(String requestURI) {
                if (StrUtil.isNotEmpty(dpUrlPatterns)) {
                    String[] patterns = dpUrlPatterns.split(",");
                    for (String pattern : patterns) {
                        if (pathMatcher.match(pattern, requestURI)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /**
     * 注册Filter，设定优先级
     */
    @Bean
    public FilterRegistrationBean<OncePerRequestFilter> DataPacketFilterRegistration(
            @Qualifier ("LogRequestConfig") OncePerRequestFilter oncePerRequestFilter) {
        FilterRegistrationBean<OncePerRequestFilter> registration = new FilterRegistrationBean<>();
        // Only initial requests are filtered, not forwards, includes or error dispatches.
        registration.setDispatcherTypes(DispatcherType.REQUEST);
        registration.setFilter(oncePerRequestFilter);
        registration.setName("dataPacketFilter");
        // The lowest possible order places this filter ahead of every other registered filter.
        registration.setOrder(Integer.MIN_VALUE);
        return registration;
    }
}
