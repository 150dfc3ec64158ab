/*
 * Unchecked exception for configuration and switching errors, so callers need not declare it.
 */
package io.gitee.fenghlkevin.dds.exception;

public class DynamicDataSourceException  extends RuntimeException {
    public DynamicDataSourceException(Throwable e){
        super(e);
    }

    public DynamicDataSourceException(String msg){
        super(msg);
    }

    public DynamicDataSourceException(String msg, Throwable e){
        super(msg, e);
    }

}
