package io.gitee.fenghlkevin.common.pojo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 接口统一返回：code 为 0 表示成功，1 表示失败
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class R<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private int code;

    private String msg;

    private T data;

    public static <T> R<T> succeed(T data) {
        return new R<>(SUCCESS, null, data);
    }

    /**
     * 只带消息的成功返回
     */
    public static <T> R<T> succeed(String msg) {
        return new R<>(SUCCESS, msg, null);
    }

    public static <T> R<T> failed(String msg) {
        return new R<>(FAIL, msg, null);
    }
}
